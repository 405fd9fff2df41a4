/*
 * Reuses the question list screen for a forum: the base onCreate builds its layout and fragment
 * through the overridden getLayoutResId and createQuestionListFragment, so a
 * QuestionForumListFragment fills activity_questions_forum. Tapping a question does nothing, so no
 * result is returned; editing passes owner flag 1 to the dialog, and request parameters gain
 * forum_only set to 1. A user button opens UserActivity.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.fragments.QuestionForumListFragment;
import com.dordalio.questiondiary.fragments.QuestionListFragment;
import com.dordalio.questiondiary.models.datas.QuestionData;

public class QuestionsForumActivity extends QuestionsActivity {

    private ImageView ivUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ivUser = (ImageView) findViewById(R.id.ivUser);

        // Runs after super.onCreate because ivUser can only be found once the base has set the
        // content view.
        initialize();
    }

    @Override
    protected RequestParams makeRequestParams(int question_idx, String content) {
        RequestParams params = super.makeRequestParams(question_idx, content);

        // Adds forum_only on top of whatever parameters the base builds for the question and
        // content.
        params.put("forum_only", 1);

        return params;
    }

    @Override
    public int getDiaryTheme() {
        return R.style.ForumTheme;
    }

    @Override
    protected QuestionListFragment createQuestionListFragment() {
        QuestionListFragment questionListFragment = new QuestionForumListFragment();

        questionListFragment.setOnItemListener(new QuestionListFragment.OnItemListener() {
            @Override
            public void onEdit(final QuestionData data) {
                showQuestionDialog(data.idx, data.content, isOwnerOnly());
            }

            // Left empty, so a tap neither posts to the server nor sets a result and finishes the
            // screen.
            @Override
            public void onClick(final QuestionData data) {
            }
        });

        return questionListFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_questions_forum;
    }

    @Override
    protected int isOwnerOnly() {
        return 1;
    }

    private void initialize() {
        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), UserActivity.class);
                startActivity(intent);
            }
        });
    }

}
