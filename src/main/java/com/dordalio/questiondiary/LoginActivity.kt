/*
 * Sets up a login screen whose button validates the typed email and password, shows any validation
 * message in tvError, then calls login and closes the screen on success. A reset-password link
 * opens a dialog, reads the email typed there and posts it to the forgot-password endpoint,
 * turning the JSON status into a toast. The layout comes from getLayoutResId and the views are
 * wired in initialize, both overridden from SettingActivity.
 */
package com.dordalio.questiondiary

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams

import cz.msebera.android.httpclient.Header

import org.json.JSONObject

open class LoginActivity : SettingActivity() {
    /**
     * Assigned in initialize; since it is lateinit, reading it before then throws.
     */
    lateinit var tvError: TextView

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initialize() {
        val activity = this

        val etEmail = findViewById<EditText>(R.id.etEmail)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val rlLogin = findViewById<RelativeLayout>(R.id.rlLogin)
        tvError = findViewById(R.id.tvError)

        rlLogin.setOnClickListener {
            val email = etEmail.text.toString()
            val password = etPassword.text.toString()

            // Cleared on each tap so an old error does not stay visible when this attempt passes
            // or fails with a new message.
            tvError.text = ""

            // checkLogin reports a problem through the lambda, which writes it into tvError; only
            // a true result goes on to hide the keyboard and log in.
            if (checkLogin(email, password) { errorMessage ->
                    tvError.text = errorMessage
                }) {
                hideKeyboard()
                login(email, password, object : OnComplete() {
                    override fun complete() {
                        finish()
                    }

                    // On failure the screen stays open so the user can try again.
                    override fun fail() {
                        tvError.text = getString(R.string.fail_login)
                    }
                })
            }
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvResetPassword).setOnClickListener {
            showDialog(R.layout.dialog_forgot_password) { dialogInterface, which ->
                val alertDialog = dialogInterface as AlertDialog
                dialogInterface.dismiss()

                val etEmail = alertDialog.findViewById<EditText>(R.id.etEmail)!!
                val email = etEmail.text.toString()

                // An empty field sends no request and shows the input_email_msg toast instead.
                if ("" != email) {
                    val params = RequestParams()
                    params.put("user_email", email)
                    getCommonModel().post(
                        "https://app-server.example/api/forgot_password.php",
                        params,
                        object : JsonHttpResponseHandler() {
                            override fun onSuccess(
                                statusCode: Int,
                                headers: Array<Header>,
                                response: JSONObject
                            ) {
                                super.onSuccess(statusCode, headers, response)

                                try {
                                    // A status of 200 gives forgot_password_ok_msg, 204 gives
                                    // forgot_password_no_email_msg, and any other value gives
                                    // check_network; if status is missing or not an integer,
                                    // getInt throws and no toast appears.
                                    val message = when (response.getInt("status")) {
                                        200 -> getString(R.string.forgot_password_ok_msg)
                                        204 -> getString(R.string.forgot_password_no_email_msg)
                                        else -> getString(R.string.check_network)
                                    }

                                    Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()
                                } catch (e: Exception) {
                                }
                            }
                        })
                } else {
                    Toast.makeText(activity.baseContext, R.string.input_email_msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun updateView() {

    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = currentFocus
        // With nothing focused, a new View stands in so hideSoftInputFromWindow still gets a
        // non-null view to take a window token from.
        if (view == null) view = View(this)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
