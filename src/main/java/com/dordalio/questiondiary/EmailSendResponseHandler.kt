/*
 * Handles the reply to the send-verification-email request started by EmailVerificationActivity,
 * writing straight into that activity's public views. Either outcome shows the send button again
 * and hides the progress bar that the click handler showed, so the user can retry. A success whose
 * JSON status is 200 also reveals the code entry area, and a 409 failure shows the
 * already-registered message.
 */
package com.dordalio.questiondiary

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class EmailSendResponseHandler(private val activity: EmailVerificationActivity, private val progressBar:ProgressBar) : JsonHttpResponseHandler() {

        override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                activity.rlEmail.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                super.onSuccess(statusCode, headers, response)

                // A success with no body leaves the code entry hidden, since the click handler hid
                // it before sending.
                if(response != null){
                        val status = response.getInt("status")

                        when(status){
                                200 -> {
                                        activity.llConfirmCode.visibility = View.VISIBLE
                                }
                        }
                }
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                activity.rlEmail.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                when(statusCode){
                        409 -> {
                                activity.tvEmailError.text = activity.getString(R.string.already_email)
                        }
                }

                super.onFailure(statusCode, headers, responseString, throwable)
                Log.i("##", "mbs_error : " + responseString)
        }

        /**
         * The JSON failure variant forwards to the string variant, so both share the view restore
         * and the 409 message.
         */
        override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                onFailure(statusCode, headers, errorResponse?.toString(), throwable)
        }
}
