/*
 * Lets the signed-in user change their password by reusing the validation and request helpers it
 * inherits from LoginActivity. The class supplies its own layout and sets up its views in
 * initialize. Tapping the button validates the fields, then sends the change and closes the screen
 * on success.
 */
package com.dordalio.questiondiary

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordalio.questiondiary.models.UserInfo

class ChangePasswordActivity : LoginActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_change_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initialize() {
        val activity = this
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val etPasswordChk = findViewById<EditText>(R.id.etPasswordChk)
        val etPrevPassword = findViewById<EditText>(R.id.etPrevPassword)
        val tvError = findViewById<TextView>(R.id.tvError)
        // The title shows the account e-mail, and the same e-mail is read again from UserInfo on
        // each click.
        findViewById<TextView>(R.id.tvTitle).text = UserInfo.getEmail(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity.finish()
        }

        findViewById<RelativeLayout>(R.id.rlChangePassword).setOnClickListener {
            tvError.text = ""
            // Problems found by checkChangePassword are written into tvError through the lambda.
            // The change request is sent only when the check returns true, and the fields are
            // re-read when it is built.
            if (checkChangePassword(UserInfo.getEmail(activity), etPassword.text.toString(), etPasswordChk.text.toString(), etPrevPassword.text.toString(), { msg -> tvError.text = msg })) {
                changePassword(UserInfo.getEmail(activity), etPassword.text.toString(), etPrevPassword.text.toString(), object : OnComplete() {
                    override fun complete() {
                        activity.finish()
                    }

                    // Any failed change shows the "not equal" password message, whatever the
                    // cause.
                    override fun fail() {
                        tvError.text = getString(R.string.password_not_equal_msg)
                    }
                })
            }
        }
    }
}
