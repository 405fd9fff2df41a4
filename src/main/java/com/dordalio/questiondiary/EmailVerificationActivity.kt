/*
 * Drives the email verification screen. On start it asks the server for the current verification
 * state and reveals the matching views, then lets the user send a verification email and submit
 * the code they receive. Every request goes through getCommonModel().post. The send and code
 * replies are handled by EmailSendResponseHandler and VerifyCodeResponseHandler, which write into
 * this activity's public views and call showVerifyView. All views are looked up in initialize, so
 * those handlers depend on it having run before any click can start a request.
 */
package com.dordalio.questiondiary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class EmailVerificationActivity : LoginActivity() {
        private lateinit var rlVerificationCode: RelativeLayout
        private lateinit var etEmail: EditText
        private lateinit var etVerificationCode: EditText
        /**
         * The next four views are public because the two response handlers write to them directly.
         */
        lateinit var llConfirmCode: LinearLayout
        lateinit var rlEmail: RelativeLayout
        lateinit var tvEmailError: TextView
        lateinit var tvVeriError: TextView

        override fun getLayoutResId(): Int {
                return R.layout.activity_email_verification
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
        }

        /**
         * The lateinit view fields above are assigned only here, and must be assigned before any
         * listener below can fire.
         */
        override fun initialize() {
                rlEmail = findViewById(R.id.rlEmail)
                etEmail = findViewById(R.id.etEmail)
                llConfirmCode = findViewById(R.id.llConfirmCode)
                rlVerificationCode = findViewById(R.id.rlVerificationCode)
                etVerificationCode = findViewById(R.id.etVerificationCode)
                tvVeriError = findViewById(R.id.tvError)
                tvEmailError = findViewById(R.id.tvEmailError)

                findViewById<ImageView>(R.id.ivBack).setOnClickListener{ onBackPressedDispatcher.onBackPressed() }

                // Both action areas start hidden and stay hidden until the status reply arrives.
                // A failed request shows the network message and closes the screen.
                rlEmail.visibility = View.GONE
                llConfirmCode.visibility = View.GONE
                tvEmailError.text = ""
                // The status request is sent with empty params, and its reply must carry both
                // "verify" and "email".
                getCommonModel().post("https://app-backend.example/api/app/fetch_verify_email_status.php", RequestParams(), object : AsyncHttpResponseHandler(){
                        override fun onSuccess(statusCode:Int, headers:Array<Header>?, responseBody:ByteArray?) {
                                if(responseBody != null){
                                        val objJson = JSONObject(String(responseBody))
                                        // Reading the value through toString before parsing
                                        // accepts "verify" as a JSON number or as a numeric
                                        // string, so 2 and "2" both become 2. A value outside -1
                                        // to 2 matches no branch, which leaves both action areas
                                        // hidden.
                                        val verify = Integer.parseInt(objJson.get("verify").toString())
                                        val email = objJson.get("email").toString()

                                        // Show the views that match the server's verification state
                                        when(verify){
                                                -1 -> {
                                                        // Finishing this activity removes it from the back
                                                        // stack, so leaving JoinActivity does not come back
                                                        // here.
                                                        finish()
                                                        startActivity(Intent(baseContext, JoinActivity::class.java))
                                                }
                                                0 -> {
                                                        // Email entry is shown and editable while the code
                                                        // area stays hidden, so a code can only be entered
                                                        // after a send succeeds.
                                                        rlEmail.visibility = View.VISIBLE
                                                        etEmail.isEnabled = true
                                                }
                                                1 -> {
                                                        // The email is filled in but locked, and both areas
                                                        // stay hidden, so this screen offers no action.
                                                        showVerifyView(email)
                                                }
                                                2 -> {
                                                        // The email is prefilled and both the send button
                                                        // and code entry are shown, so the user can resend
                                                        // or enter a code.
                                                        etEmail.setText(email)
                                                        rlEmail.visibility = View.VISIBLE
                                                        llConfirmCode.visibility = View.VISIBLE
                                                }
                                        }
                                }
                        }

                        override fun onFailure(statusCode:Int, headers:Array<Header>?, responseBody:ByteArray?, error:Throwable?) {
                                Toast.makeText(baseContext, R.string.check_network, Toast.LENGTH_SHORT).show()
                                finish()
                        }
                })

                // A tap with an empty email does nothing and shows no message.
                rlEmail.setOnClickListener{
                        val email = etEmail.text.toString()

                        if(email != "") {
                                val params = RequestParams()
                                params.add("veri_email", email)
                                // The code area is hidden again for each new send and reappears
                                // only on a 200 status in EmailSendResponseHandler.
                                llConfirmCode.visibility = View.GONE

                                tvEmailError.text = ""
                                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                                // Hiding the send button during the request blocks repeat taps.
                                // EmailSendResponseHandler makes it visible again on success or
                                // failure.
                                rlEmail.visibility = View.GONE
                                progressBar.visibility = View.VISIBLE
                                getCommonModel().post("https://app-backend.example/api/app/send_verification_email.php", params, EmailSendResponseHandler(this, progressBar))
                        }
                }

                rlVerificationCode.setOnClickListener{
                        val verificationCode = etVerificationCode.text.toString()

                        // An empty code is caught here and never reaches the server. Non-empty
                        // codes are sent exactly as typed, without trimming.
                        if(verificationCode == ""){
                                tvVeriError.text = getString(R.string.enter_verification_code)
                        }
                        else {
                                // Clearing the message before sending means only a message that
                                // VerifyCodeResponseHandler sets for this attempt stays visible.
                                tvVeriError.text = ""

                                val params = RequestParams()
                                params.put("veri_code", verificationCode)
                                getCommonModel().post("https://app-backend.example/api/app/verify_email_code.php", params,
                                        VerifyCodeResponseHandler(this))
                        }
                }
        }

        /**
         * Locks the email field and hides both action areas. It is used for the verify value 1 and
         * after a code is accepted.
         */
        fun showVerifyView(email:String){
                etEmail.setText(email)
                etEmail.isEnabled = false
                rlEmail.visibility = View.GONE
                llConfirmCode.visibility = View.GONE
        }
}
