/*
 * Hosts a QuestionDetailDialogFragment for the question index taken from the question_idx extra,
 * and keeps that index across recreation through the saved state.
 */
package com.dordalio.questiondiary

import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import com.dordalio.questiondiary.fragments.QuestionDetailDialogFragment

class QuestionDetailActivity : AppCompatActivity() {
    var questionIdx = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_question_detail)

        // First creation reads the extra, defaulting to 0; recreation reads the value saved in
        // onSaveInstanceState.
        questionIdx = if (null == savedInstanceState) {
            intent.getIntExtra("question_idx", 0)
        } else {
            savedInstanceState.getInt("question_idx")
        }

        // The fragment is added only on first creation, because the fragment manager restores it
        // on recreation.
        if (null == savedInstanceState) {
            val fragment = QuestionDetailDialogFragment()
            val bundle = Bundle()
            bundle.putInt(QuestionDetailDialogFragment.KEY_QUESTION_IDX, questionIdx)
            fragment.arguments = bundle

            supportFragmentManager.beginTransaction()
                .replace(R.id.fcView, fragment)
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("question_idx", questionIdx)
        super.onSaveInstanceState(outState)
    }
}
