/*
 * Shows question rows with the author's idx, the content, good and bad counts, and an edit icon
 * that appears only on the user's own questions that have no choices yet. Tapping the good or bad
 * area posts a vote through this adapter's own CommonModel; the count the server returns is
 * written into the item and the list is redrawn. Edit taps are passed to an OnItemEditListener set
 * by the owner.
 */
package com.dordalio.questiondiary.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.LoginAsyncHttpResponseHandler;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.components.ProgressViewGroup;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.datas.QuestionData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListAdapter extends ArrayAdapter<QuestionData> {

    public QuestionListAdapter(Context context) {
        super(context, 0);
        // Creates its own CommonModel from the context instead of looking one up in ModelManager.
        commonModel = new CommonModel(context);
    }
    private CommonModel commonModel;

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final QuestionData data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_question, parent, false);
        }

        TextView idx = convertView.findViewById(R.id.tvIdx);
        TextView question = convertView.findViewById(R.id.tvQuestion);
        TextView num = convertView.findViewById(R.id.tvNum);
        TextView bad = convertView.findViewById(R.id.tvBadNum);
        ImageView ivEdit = convertView.findViewById(R.id.ivEdit);
        LinearLayout llGood = convertView.findViewById(R.id.llGood);
        LinearLayout llBad = convertView.findViewById(R.id.llBad);
        ProgressViewGroup pvGood = convertView.findViewById(R.id.pvGood);
        ProgressViewGroup pvBad = convertView.findViewById(R.id.pvBad);

        idx.setText("#" + data.insert_user_idx);
        question.setText(data.content);
        // %d formats the count with the default locale's digits.
        num.setText(String.format("%d", data.good));
        bad.setText(String.format("%d", data.bad));

        // The item is read again by its bound position when clicked; nothing happens when no
        // listener is set or the item is null.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    QuestionData item = getItem(position);
                    if(item != null)
                        onItemListener.onEdit(item);
                }
            }
        });

        // Reset to INVISIBLE first because rows are recycled. It becomes visible only when my == 1
        // and choice_count == 0; for example, my = 1 with choice_count = 2 keeps it hidden.
        ivEdit.setVisibility(View.INVISIBLE);
        if(data.my == 1){
            if(data.choice_count == 0)
                ivEdit.setVisibility(View.VISIBLE);
        }

        pvGood.hideProgress();
        llGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("##", "mbs_good");
                // position and data are captured at bind time, so the vote applies to the item
                // shown when the row was bound.
                postLikeOrBad(PostType.LIKE, position, data, pvGood);

             }
        });

        llBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postLikeOrBad(PostType.BAD, position, data, pvBad);

            }
        });

        return convertView;
    }


    /**
     * Chooses both the endpoint and which count field the reply overwrites.
     */
    enum PostType{LIKE, BAD}

    /**
     * Posts a vote for the question. The server answers with the new count as JSON data, which
     * replaces data.good or data.bad.
     */
    void postLikeOrBad(final PostType type, final int position, final QuestionData data, final ProgressViewGroup pvView){

        String url;
        if(type == PostType.BAD){
            url = "https://app-server.example/api/question_diary/question_bad.php";
        }else
            url = "https://app-server.example/api/question_diary/question_good.php";

        RequestParams params = new RequestParams();
        params.put("question_idx", data.idx);

        // The reply is handled by a LoginAsyncHttpResponseHandler built from the adapter's
        // context; only onSuccess is overridden here.
        commonModel.post(url, params, new LoginAsyncHttpResponseHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body of {"status":200,"data":17} sets the count to 17. A body without a
                    // numeric data throws, and the count and progress view stay as they were.
                    int count = new JSONObject(new String(responseBody)).getInt("data");

                    if(type == PostType.BAD)
                        data.bad = count;
                    else
                        data.good = count;

                    // Redraws every row so the new count appears. The progress view is hidden only
                    // when the parse above succeeded.
                    notifyDataSetChanged();
                    pvView.hideProgress();
                }catch (JSONException e){
                }
                catch (IndexOutOfBoundsException e){

                }
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null makes edit taps do nothing.
     */
    public void setOnItemListener(OnItemEditListener onItemListener) {
        this.onItemListener = onItemListener;
    }
    private OnItemEditListener onItemListener;
    public interface OnItemEditListener{
        void onEdit(QuestionData item);
    }


}
