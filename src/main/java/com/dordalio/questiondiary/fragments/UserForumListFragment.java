/*
 * Shows a single list of one user's questions, using the forum adapter and hiding the
 * list-switching bar because there is only one list. The user index travels in the fragment
 * arguments and is read back in onCreateView before the inherited setup runs.
 */
package com.dordalio.questiondiary.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.adapters.ForumQuestionListAdapter;
import com.dordalio.questiondiary.adapters.QuestionListAdapter;
import com.dordalio.questiondiary.models.UserQuestionListModel;

public class UserForumListFragment extends QuestionForumListFragment {
    /**
     * Bundle key for the user index in the fragment arguments.
     */
    public static final String KEY_USER_IDX = "user_idx";

    public int userIdx;
    public UserForumListFragment() {
    }

    /**
     * Stores the index in the arguments as well as in the field, so a fragment recreated by the
     * system through the empty constructor can read it back.
     */
    public UserForumListFragment(int userIdx) {
        this.userIdx = userIdx;
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_USER_IDX, userIdx);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView so that createModelInfo, called later, builds its model
        // for this user.
        userIdx = getArguments().getInt(KEY_USER_IDX);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(rlSubTitle != null) {
            rlSubTitle.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected ModelInfo[] createModelInfo() {
        // Holds one entry only, so prev and next cycle back to the same list.
        return new ModelInfo[]{
                new ModelInfo(getString(R.string.my_questions), new UserQuestionListModel(1, userIdx))
        };
    }

    @Override
    public QuestionListAdapter createQuestionListAdapter(Activity activity) {
        return new ForumQuestionListAdapter(activity);
    }
}
