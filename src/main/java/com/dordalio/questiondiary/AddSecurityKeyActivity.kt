/*
 * Checks a typed security key against a remote service and, if the service accepts it, saves it on
 * the device and closes the screen. Tapping OK validates the key length locally, then posts it and
 * shows a spinner until one of the response callbacks runs. A success reply is read for its status
 * and data. A key is stored through SecurityKeyUtil only when the server returns it without a
 * linked e-mail. Network or parse failures show a network message instead. The views found in
 * onCreate are captured by the click and response closures, which update them directly.
 */
package com.dordalio.questiondiary

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.dordalio.questiondiary.models.HttpModel
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class AddSecurityKeyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_security_key)

        val activity = this
        val etSecurityKey = findViewById<EditText>(R.id.etSecurityKey)
        val okRlayout = findViewById<RelativeLayout>(R.id.rlOk)
        val pbCheck = findViewById<ProgressBar>(R.id.pbCheck)
        val tvError = findViewById<TextView>(R.id.tvError)

        // The spinner starts hidden and is shown only while a check request is in flight.
        pbCheck.visibility = View.GONE

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity.finish()
        }

        okRlayout.setOnClickListener {
            val securityKey = etSecurityKey.text.toString().trim()
            // Clearing the error first stops a message from an earlier attempt from staying on
            // screen.
            tvError.text = ""
            // Input is trimmed before the check, so " abc " becomes "abc" (3 characters) and is
            // rejected here without any request being sent.
            if (securityKey == "" || securityKey.length < 5) {
                tvError.text = getString(R.string.enter_security_key)
            } else {
                val params = RequestParams()
                params.put("android_id", securityKey)
                pbCheck.visibility = View.VISIBLE
                // The typed key is posted as "android_id". The spinner stays visible until
                // onSuccess or onFailure hides it.
                HttpModel.post(activity, "https://api.example/api/app/check_android_id.php", params, object : JsonHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                        pbCheck.visibility = View.GONE
                        super.onSuccess(statusCode, headers, response)
                        response?.run {
                            // Only statuses 200 and 400 change the screen; any other status leaves
                            // the error empty and the activity open.
                            when (getInt("status")) {
                                200 -> {
                                    val data = getJSONObject("data")
                                    val email = data.getString("email")
                                    val androidId = data.getString("android_id")
                                    // Only a key not yet linked to an e-mail account can be added
                                    if ((email == "" || email == "null") && androidId != "") {
                                        // The stored key is the android_id returned by the server,
                                        // not the typed text, and it is stamped with the current
                                        // time in milliseconds.
                                        val securityKeyObj = SecurityKeyUtil.SecurityKey(androidId, System.currentTimeMillis())
                                        SecurityKeyUtil.addSecurityKey(baseContext, securityKeyObj)
                                        this@AddSecurityKeyActivity.finish()
                                    } else {
                                        tvError.text = getString(R.string.no_data_security_key)
                                    }
                                }
                                400 -> {
                                    tvError.text = getString(R.string.no_data_security_key)
                                }
                            }
                        } ?: run { tvError.text = getString(R.string.no_data_security_key) }
                    }

                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                        pbCheck.visibility = View.GONE
                        tvError.text = getString(R.string.check_network)
                    }

                    // A failure with a plain-text body is passed to the JSON overload, so both
                    // failure paths hide the spinner and show the same network message.
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                        onFailure(statusCode, headers, throwable, null as JSONObject?)
                    }
                })
            }
        }
    }
}
