/*
 * Adds the author's nickname and comment count to the question rows by inflating a forum layout
 * and then passing that view to QuestionListAdapter.getView, which fills the shared fields.
 * Tapping the nickname opens UserActivity for the question's author.
 */
package com.dordalio.questiondiary.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.UserActivity;
import com.dordalio.questiondiary.models.datas.QuestionData;

public class ForumQuestionListAdapter extends QuestionListAdapter {
    public ForumQuestionListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The forum layout is inflated here so that the parent's getView gets a non-null view
            // and skips its own inflation. This layout must therefore contain every view id that
            // the parent looks up.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_question_forum, parent, false);
        }
        final QuestionData data = getItem(position);

        // Falls back to '#' plus the author's idx when nickname is null or empty; for example,
        // user 42 with no nickname is shown as #42.
        String nickname = "#" + data.insert_user_idx;

        if(data.nickname != null && !data.nickname.equals(""))
            nickname = data.nickname;


        LinearLayout llNickname = convertView.findViewById(R.id.llNickname);
        TextView tvNickname = convertView.findViewById(R.id.tvNickname);
        TextView tvCommentCount = convertView.findViewById(R.id.tvCommentCount);

        tvNickname.setText(nickname);
        tvCommentCount.setText(data.comment_count + "");


        llNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserActivity.class);
                // The author's idx goes to UserActivity under its KEY_USER_IDX extra.
                intent.putExtra(UserActivity.KEY_USER_IDX, data.insert_user_idx);
                getContext().startActivity(intent);
            }
        });

        // The parent then binds the question text, the vote counts and the edit icon on this same
        // view.
        return super.getView(position, convertView, parent);

    }
}
