/*
 * Sign-up screen that gathers email, password and confirmation, checks them, calls join, and on
 * success replaces itself with EmailVerificationActivity. The checks and the registration itself
 * are delegated to checkJoin and join, and this class only enforces the terms checkbox and routes
 * messages into tvError. The checkbox state set in initialize decides whether the terms test can
 * ever block sign-up.
 */
package com.dordalio.questiondiary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class JoinActivity : LoginActivity() {
        override fun getLayoutResId(): Int {
                return R.layout.activity_join
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
        }

        override fun initialize() {
                findViewById<ImageView>(R.id.ivBack).setOnClickListener{ finish() }
                val rlJoin = findViewById<RelativeLayout>(R.id.rlJoin)
                val etEmail = findViewById<EditText>(R.id.etEmail)
                val etPassword = findViewById<EditText>(R.id.etPassword)
                val etPasswordChk = findViewById<EditText>(R.id.etPasswordChk)
                val cbCheck = findViewById<CheckBox>(R.id.cbCheck)
                val llCheck = findViewById<LinearLayout>(R.id.llCheck)
                val tvError = findViewById<TextView>(R.id.tvError)
                val tvTerm = findViewById<TextView>(R.id.tvTerms)

                // Opens the terms page through ACTION_VIEW, leaving it to whatever app handles the
                // link.
                tvTerm.setOnClickListener{
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://terms-host.example/mobileappterms.html"))
                        startActivity(intent)
                }

                // The box is pre-ticked so that, outside the branch below, the terms test in the
                // join handler always passes.
                cbCheck.isChecked = true

                // The terms checkbox must be ticked by hand only in the Korean locale
                if("ko" == getString(R.string.language)){
                        llCheck.visibility = View.VISIBLE
                        cbCheck.isChecked = false

                        // Tapping anywhere on the row also flips the box.
                        llCheck.setOnClickListener{
                                cbCheck.isChecked = !cbCheck.isChecked
                        }
                }

                rlJoin.setOnClickListener{
                        val email = etEmail.text.toString()
                        val password = etPassword.text.toString()
                        val passwordChk = etPasswordChk.text.toString()

                        // The message is cleared on every tap so a stale message from an earlier
                        // attempt does not linger when this attempt passes.
                        tvError.text = ""

                        if(!cbCheck.isChecked){
                                tvError.text = getString(R.string.not_msg_terms)
                        }
                        else if(checkJoin(email, password, passwordChk, { s -> tvError.text = s })) {
                                join(email, password, object : OnComplete() {
                                        override fun complete() {
                                                // After a successful join the user moves on to email
                                                // verification and this screen is closed, so
                                                // pressing back does not return to the form.
                                                startActivity(Intent(baseContext, EmailVerificationActivity::class.java))
                                                finish()
                                        }

                                        override fun fail() {
                                                // Every failure from join is shown as the
                                                // email-already-exists message.
                                                tvError.text = getString(R.string.exists_email)
                                        }
                                })
                        }
                }
        }
}
