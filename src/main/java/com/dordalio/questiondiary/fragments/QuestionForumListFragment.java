/*
 * Forum variant of the question list. It supplies four tabs, each a ModelInfo pairing a label with
 * a question list model constructed with 1. It also supplies a forum-specific adapter and a click
 * handler that opens the detail screen for the tapped question.
 */
package com.dordalio.questiondiary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordalio.questiondiary.QuestionDetailActivity;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.adapters.ForumQuestionListAdapter;
import com.dordalio.questiondiary.adapters.QuestionListAdapter;
import com.dordalio.questiondiary.models.BestQuestionListModel;
import com.dordalio.questiondiary.models.LatelyQuestionListModel;
import com.dordalio.questiondiary.models.MyQuestionListModel;
import com.dordalio.questiondiary.models.PopularityQuestionListModel;
import com.dordalio.questiondiary.models.datas.QuestionData;

public class QuestionForumListFragment extends QuestionListFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ModelInfo[] createModelInfo() {
        // Entries are in the order lately, popularity, best questions and my questions, each label
        // taken from string resources.
        return new ModelInfo[]{
                new ModelInfo(getString(R.string.lately), new LatelyQuestionListModel(1)),
                new ModelInfo(getString(R.string.popularity), new PopularityQuestionListModel(1)),
                new ModelInfo(getString(R.string.best_questions), new BestQuestionListModel(1)),
                new ModelInfo(getString(R.string.my_questions), new MyQuestionListModel(1))
        };
    }

    @Override
    public QuestionListAdapter createQuestionListAdapter(Activity context) {
        return new ForumQuestionListAdapter(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item at the tapped position is ignored; otherwise its index is passed as
        // question_idx to QuestionDetailActivity.
        QuestionData data = questionListAdapter.getItem(position);
        if (null != data) {
            Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
            intent.putExtra("question_idx", data.idx);
            startActivity(intent);
        }
    }
}
