/*
 * Lets the user write a new question or edit an existing one, and delete an existing one, through
 * the inherited writeQuestion and deleteQuestion. onCreate first restores the index, forum flag,
 * language code and order number from the saved bundle, or from Intent extras when there is no
 * bundle, and then binds views that depend on them. The getLanguageCode, getOrderNum and
 * makeRequestParams overrides hand those fields to the base class. A successful save or delete
 * sets RESULT_OK and closes the screen.
 */
package com.dordalio.questiondiary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.loopj.android.http.RequestParams

class WriteQuestionActivity : BaseQuestionActivity() {

    lateinit var etQuestion: EditText
    /**
     * -1 marks a new question and keeps the delete button hidden. Any index from 0 up shows the
     * button and is passed to writeQuestion and deleteQuestion.
     */
    var questionIdx = -1
    var languageCodeStr =""
    lateinit var tvLanguage: TextView
    var orderNumValue =0
    /**
     * Defaults to 1 when no extra is given. It is stored under KEY_OWNER_ONLY and sent as the
     * forum_only request parameter.
     */
    var forumOnly =1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The saved bundle takes priority over the Intent. If a bundle exists but lacks the key,
        // getInt returns 0 and does not fall back to the Intent extra.
        questionIdx= savedInstanceState?.getInt(KEY_QUESTION_IDX) ?: intent.getIntExtra(KEY_QUESTION_IDX,-1)
        forumOnly= savedInstanceState?.getInt(KEY_OWNER_ONLY) ?: intent.getIntExtra(KEY_OWNER_ONLY,1)
        languageCodeStr=savedInstanceState?.getString(KEY_LANGUAGE_CODE) ?: intent.getStringExtra(
            KEY_LANGUAGE_CODE) ?: ""
        orderNumValue=savedInstanceState?.getInt(KEY_ORDER_NUM) ?: intent.getIntExtra(KEY_ORDER_NUM,0)

        // The fields above are read before the views are bound, so getLanguageCode already has a
        // value when tvLanguage is filled.
        setContentView(R.layout.activity_write_question)

        tvLanguage=findViewById(R.id.tvLanguage)
        etQuestion=findViewById(R.id.etQuestion)
        tvLanguage.text=getLanguageCode()

        // Restores the draft text after recreation, and a null result leaves the field empty.
        etQuestion.setText(savedInstanceState?.getString(KEY_CONTENT) ?: intent.getStringExtra(
            KEY_CONTENT))


        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<TextView>(R.id.tvTerms).setOnClickListener{
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/mobileappterms.html"))
            startActivity(browserIntent)
        }

        val cbTerms = findViewById<CheckBox>(R.id.cbTerms)

        Log.i("##","mbs_8")

        // Blankness is checked on the trimmed text, but the untrimmed text is sent: "  hi " passes
        // and goes out as "  hi ". All-whitespace text does nothing and shows no message.
        findViewById<RelativeLayout>(R.id.rlSave).setOnClickListener{
            val content=etQuestion.text.toString()
            val trimmedContent=content.trim()
            if(cbTerms.isChecked) {
                if(""!=trimmedContent) {
                    writeQuestion(questionIdx, content, object : CallbackComplete{
                        override fun onSuccess(statusCode: Int, body: String?) {
                            // RESULT_OK tells the calling screen that the question changed.
                            setResult(RESULT_OK)
                            finish()
                        }

                        override fun onFailure(statusCode: Int) {
                            // 403: the account's e-mail address is not verified yet
                            if(403==statusCode) {
                                startActivity(Intent(baseContext, EmailVerificationActivity::class.java))
                            }
                        }


                    })
                }
            }else {
                Toast.makeText(baseContext,getString(R.string.not_msg_terms), Toast.LENGTH_SHORT).show()
            }
        }

        val rlDelete=findViewById<RelativeLayout>(R.id.rlDelete)
        // Hidden by default and shown only when questionIdx is above -1, so a new draft has no
        // delete action.
        rlDelete.visibility=View.GONE
        if(questionIdx > -1) {
            rlDelete.visibility=View.VISIBLE

            rlDelete.setOnClickListener {
                deleteQuestion(questionIdx, object :CallbackComplete{
                    override fun onSuccess(statusCode: Int, body: String?) {
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onFailure(statusCode: Int) {

                    }


                })


            }
        }



    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys onCreate reads, so recreation restores exactly these five values.
        outState.putInt(KEY_QUESTION_IDX,questionIdx)
        outState.putString(KEY_CONTENT,etQuestion.text.toString())
        outState.putInt(KEY_OWNER_ONLY,forumOnly)
        outState.putString(KEY_LANGUAGE_CODE,languageCodeStr)
        outState.putInt(KEY_ORDER_NUM,orderNumValue)
        super.onSaveInstanceState(outState)
    }

    override fun getLanguageCode():String {
        return languageCodeStr
    }

    companion object {
        const val KEY_QUESTION_IDX = "key_question_idx"
        const val KEY_CONTENT = "key_content"
        const val KEY_OWNER_ONLY = "key_owner_only"
        const val KEY_LANGUAGE_CODE = "key_language_code"
        const val KEY_ORDER_NUM = "key_order_num"

    }

    override fun getOrderNum(): Int {
        return orderNumValue
    }

    /**
     * Adds forum_only to the parameters the base class builds from questionIdx and content.
     */
    override fun makeRequestParams(questionIdx: Int, content: String?): RequestParams {
        val param=super.makeRequestParams(questionIdx, content)
        param.put("forum_only",forumOnly)

        return param
    }
}
