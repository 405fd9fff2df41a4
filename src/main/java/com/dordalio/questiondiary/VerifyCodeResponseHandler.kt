/*
 * Handles the reply to a verification code sent from EmailVerificationActivity. A success with a
 * body locks the returned email in the activity, shows a confirmation toast and triggers back
 * navigation. A failure maps the status code to a message in the activity's tvVeriError.
 */
package com.dordalio.questiondiary

import android.widget.Toast
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class VerifyCodeResponseHandler(private val activity: EmailVerificationActivity) : AsyncHttpResponseHandler() {
        override fun onSuccess(statusCode:Int, headers:Array<Header>?, responseBody:ByteArray?) {
                // A success with no body does nothing, leaving the form as it was.
                if(responseBody != null){
                        val objJson = JSONObject(String(responseBody))
                        val email = objJson.get("email").toString()

                        activity.showVerifyView(email)

                        Toast.makeText(activity.baseContext, activity.getString(R.string.complete_verification_code), Toast.LENGTH_SHORT).show()

                        activity.onBackPressedDispatcher.onBackPressed()
                }
        }

        override fun onFailure(statusCode:Int, headers:Array<Header>?, responseBody:ByteArray?, error:Throwable?) {
                // Status codes other than these three leave tvVeriError empty, because the click
                // handler cleared it before sending.
                when(statusCode){
                        404 -> {
                                activity.tvVeriError.text = activity.getString(R.string.no_verifying_email)
                        }
                        409 -> {
                                activity.tvVeriError.text =activity.getString(R.string.already_email)
                        }
                        422 -> {
                                activity.tvVeriError.text = activity.getString(R.string.not_same_code)
                        }
                }
        }
}
