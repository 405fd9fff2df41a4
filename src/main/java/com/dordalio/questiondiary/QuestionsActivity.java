/*
 * Shows questions in a QuestionListFragment and returns the one the user picks to the caller. The
 * order number and diary index arrive as Intent extras, or from saved state after recreation, and
 * are posted with the pick to the server; on a successful reply the DiaryModel is updated from the
 * response and the chosen question's index and text are set as the result before finishing. Add,
 * back and refresh buttons open a question dialog, leave, or reload the fragment. A subclass
 * changes the layout, fragment and owner flag through the protected factory and getters.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.fragments.QuestionListFragment;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.DiaryListData;
import com.dordalio.questiondiary.models.datas.QuestionData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class QuestionsActivity extends BaseQuestionActivity {

    public static final String KEY_ORDER_NUM = "order_num";
    public static final String KEY_DIARY_IDX = "diary_idx";
    /**
     * Result code sent back on a pick; it is 200 rather than the platform's Activity.RESULT_OK
     * value of -1, which this constant hides inside the class.
     */
    public static final int RESULT_OK = 200;

    /**
     * Defaults are overwritten in onCreate, where -1 marks a missing extra.
     */
    private int order_num = 0;
    private long diary_idx = -1;

    private ImageView ivAdd;
    private ImageView ivBack;
    private ImageView ivRefresh;
    private QuestionListFragment questionListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        // Intent extras supply the values on first launch; after recreation the values written in
        // onSaveInstanceState take over.
        if(savedInstanceState == null) {
            order_num = getIntent().getIntExtra(KEY_ORDER_NUM, -1);
            diary_idx = getIntent().getLongExtra(KEY_DIARY_IDX, -1);
        } else {
            order_num = savedInstanceState.getInt(KEY_ORDER_NUM, -1);
            diary_idx = savedInstanceState.getLong(KEY_DIARY_IDX, -1);
        }

        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);

        // Keeps the order number under 365 in size, so 400 becomes 35; Java's remainder keeps the
        // sign, so a missing extra stays -1.
        order_num = order_num % 365;

        // The factory call is virtual, so a subclass's fragment and listener are used;
        // getLanguageCode and reload need this fragment to exist.
        questionListFragment = createQuestionListFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, questionListFragment).commit();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner flag comes from isOwnerOnly, so a subclass changes it without
                // replacing this listener.
                showQuestionDialog(-1, "", isOwnerOnly());
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionListFragment != null)
                    questionListFragment.load();
            }
        });
    }

    protected QuestionListFragment createQuestionListFragment() {

        QuestionListFragment questionListFragment = new QuestionListFragment();

        questionListFragment.setOnItemListener(new QuestionListFragment.OnItemListener() {
            @Override
            public void onEdit(final QuestionData data) {
                showQuestionDialog(data.idx, data.content);
            }

            @Override
            public void onClick(final QuestionData data) {
                // Posts the diary index, order number and picked question index; only a
                // JSON-object success is handled, so on any other reply the screen stays open with
                // no result set.
                RequestParams params = HttpModel.defaultRequestParams(QuestionsActivity.this);
                params.put("diary_idx", diary_idx);
                params.put("order_num", order_num);
                params.put("question_idx", data.idx);

                HttpModel.post(QuestionsActivity.this, "https://api.example/api/question_diary/update_diary_question.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                        super.onSuccess(statusCode, headers, responseJson);

                        // Any failure while parsing the data field or updating the model is
                        // swallowed, so the result below is still sent even if the DiaryModel was
                        // not refreshed.
                        try {
                            DiaryModel diaryModel = (DiaryModel) getModelManager().getModel("DiaryModel");
                            Gson gson = new Gson();
                            DiaryListData diaryListData = gson.fromJson(responseJson.getString("data"), DiaryListData.class);
                            diaryModel.updateData(diaryListData);
                        } catch (Exception ignore) {

                        }

                        // The caller receives the picked question's index and text under the keys
                        // question_idx and question.
                        Intent intent = new Intent();
                        intent.putExtra("question_idx", data.idx);
                        intent.putExtra("question", data.content);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });

            }
        });

        return questionListFragment;
    }

    /**
     * Flag passed to the question dialog by the add button; 0 here, and 1 in the forum screen's
     * override.
     */
    protected int isOwnerOnly() {
        return 0;
    }

    protected int getLayoutResId() {
        return R.layout.activity_questions;
    }

    @Override
    public String getLanguageCode() {
        // Requires onCreate to have created the fragment, since the value is read from it.
        return questionListFragment.getLanguageCode();
    }

    @Override
    public int getOrderNum() {
        return order_num;
    }

    @Override
    public void reload() {
        questionListFragment.load();
    }

    /**
     * Saves the already reduced order number and the diary index so onCreate can restore them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_ORDER_NUM, order_num);
        outState.putLong(KEY_DIARY_IDX, diary_idx);
    }
}
