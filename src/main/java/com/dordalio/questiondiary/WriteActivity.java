/*
 * Screen for one question's diary history: it shows the question text with its good and bad
 * counts, and pages through past entries in a ViewPager, one WriteFragment per entry. State comes
 * from the intent on first start and from saved state after recreation. loadHistory posts
 * question_idx and order_num, rebuilds the pager from the reply and selects the page whose idx
 * equals diary_idx. Choosing another question in QuestionsActivity comes back through
 * onActivityResult, which updates question_idx and reloads the history. The good and bad rows and
 * the rating dialog post votes for the current question.
 */
package com.dordalio.questiondiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.adapters.FragmentPagerAdapter;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.fragments.WriteFragment;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.HistoryData;
import com.dordalio.questiondiary.models.datas.QuestionData;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteActivity extends BaseActivity {

    public static final String KEY_QUESTION_IDX = "question_idx";
    public static final String KEY_DIARY_IDX = "diary_idx";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_ORDER_NUM = "order_num";
    /**
     * Matches the QuestionsActivity reply in onActivityResult.
     */
    private static final int REQUEST_CODE = 1000;

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private TextView tvQuestion;
    private ImageView ivBack;
    private ImageView ivQuestion;
    private LinearLayout llQuestion;
    private LinearLayout llGood;
    private LinearLayout llBad;
    private TextView tvGood;
    private TextView tvBad;

    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * -1 means unset: loadHistory still sends -1, while the vote rows skip posting.
     */
    private int question_idx = -1;
    private long diary_idx = -1;
    /**
     * Can become null when the extra or saved value is missing; tvQuestion then shows empty text.
     */
    private String question = "";
    private int order_num = -1;

    private TextView tvRateQuestion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        tvQuestion = findViewById(R.id.tvQuestion);
        ivBack = findViewById(R.id.ivBack);
        ivQuestion = findViewById(R.id.ivQuestion);
        llQuestion = findViewById(R.id.llQuestion);
        llGood = findViewById(R.id.llGood);
        llBad = findViewById(R.id.llBad);
        tvGood = findViewById(R.id.tvGood);
        tvBad = findViewById(R.id.tvBad);

        tvRateQuestion = findViewById(R.id.tvRateQuestion);

        // Intent values count only on first creation; afterwards the saved bundle wins, so a
        // question picked through onActivityResult survives rotation.
        if(savedInstanceState == null) {
            question_idx = getIntent().getIntExtra(KEY_QUESTION_IDX, -1);
            diary_idx = getIntent().getLongExtra(KEY_DIARY_IDX, -1);
            question = getIntent().getStringExtra(KEY_QUESTION);
            order_num = getIntent().getIntExtra(KEY_ORDER_NUM, -1);

        } else {
            question_idx = savedInstanceState.getInt(KEY_QUESTION_IDX, -1);
            diary_idx = savedInstanceState.getLong(KEY_DIARY_IDX, -1);
            question = savedInstanceState.getString(KEY_QUESTION);
            order_num = savedInstanceState.getInt(KEY_ORDER_NUM, -1);
        }

        initialize();
    }

    private void initialize() {
        loadInterstitialAd();

        // Starts with no pages; loadHistory supplies them when its reply arrives.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), new Fragment[0]);
        // Keeps up to five pages on each side of the current one alive, so nearby WriteFragments
        // are not recreated while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(fragmentPagerAdapter);
        loadHistory();
        // Shows the intent's question text immediately; a later reply carrying a question
        // overwrites it.
        updateView();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WriteActivity.this, QuestionsActivity.class);
                // QuestionsActivity gets the order number and diary index; its pick returns with
                // REQUEST_CODE.
                intent.putExtra(KEY_ORDER_NUM, order_num);
                intent.putExtra(KEY_DIARY_IDX, diary_idx);

                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        tvRateQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bad and Good here post to the same endpoints as the vote rows below but only
                // show a thank-you toast; the counts on screen stay as they were.
                alertDialogBuilder(WriteActivity.this)
                        .setTitle(R.string.rate_question)
                        .setMessage(tvQuestion.getText())
                        .setNeutralButton(R.string.cancel, null)
                        .setNegativeButton(R.string.bad, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = HttpModel.defaultRequestParams(WriteActivity.this);
                                params.put("question_idx", question_idx);

                                HttpModel.post(WriteActivity.this,
                                        "https://service.example/api/question_diary/question_bad.php", params, new LoginAsyncHttpResponseHandler(WriteActivity.this.getBaseContext()) {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                Toast.makeText(WriteActivity.this, R.string.thank_you_feedback, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        })
                        .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = HttpModel.defaultRequestParams(WriteActivity.this);
                                params.put("question_idx", question_idx);

                                HttpModel.post(WriteActivity.this,
                                        "https://service.example/api/question_diary/question_good.php", params, new LoginAsyncHttpResponseHandler(WriteActivity.this.getBaseContext()) {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                Toast.makeText(WriteActivity.this, R.string.thank_you_feedback, Toast.LENGTH_SHORT).show();

                                            }
                                        });
                            }
                        }).create().show();
            }
        });

        llGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Votes are posted only once a question index is known.
                if(question_idx > -1) {
                    RequestParams params = HttpModel.defaultRequestParams(WriteActivity.this);
                    params.put("question_idx", question_idx);

                    HttpModel.post(WriteActivity.this,
                            "https://service.example/api/question_diary/question_good.php", params, new LoginAsyncHttpResponseHandler(WriteActivity.this.getBaseContext()) {
                                // This handler takes the raw body and parses it itself; the good
                                // count is replaced only when the JSON status is 200, using the
                                // integer in data, e.g. data 7 shows "7".
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {
                                        String strResponse = new String(response);
                                        JSONObject jsonObject = new JSONObject(strResponse);
                                        if(jsonObject.getInt("status") == 200) {
                                            tvGood.setText(String.format("%d", jsonObject.getInt("data")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        llBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(question_idx > -1) {
                    RequestParams params = HttpModel.defaultRequestParams(WriteActivity.this);
                    params.put("question_idx", question_idx);

                    HttpModel.post(WriteActivity.this,
                            "https://service.example/api/question_diary/question_bad.php", params, new LoginAsyncHttpResponseHandler(WriteActivity.this.getBaseContext()) {
                                // The bad row uses the parsed JSONObject callback instead, with
                                // the same status-200 rule and data as the new label.
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        if(response.getInt("status") == 200) {
                                            tvBad.setText(String.format("%d", response.getInt("data")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
    }

    private void updateView() {
        tvQuestion.setText(question);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The question label is not set here; it changes only if loadHistory's reply carries a
        // question.
        if(requestCode == REQUEST_CODE && resultCode == QuestionsActivity.RESULT_OK) { // questions에서 선택 됨
            question_idx = data.getIntExtra(KEY_QUESTION_IDX, -1);
            question = data.getStringExtra(KEY_QUESTION);

            loadHistory();
        }
    }

    /**
     * On status 200 it refreshes the header when the reply has a question, then replaces every
     * pager page; other statuses or JSON errors leave the screen as it was.
     */
    private void loadHistory() {
        RequestParams params = HttpModel.defaultRequestParams(this);
        params.put("question_idx", question_idx);
        params.put("order_num", order_num);

        HttpModel.post(this, "https://service.example/api/question_diary/history_diary.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(response.getInt("status") == 200) {
                        JSONArray datas = response.getJSONArray("data");
                        Gson gson = new Gson();

                        // question is an optional field holding JSON text, parsed with Gson into
                        // QuestionData.
                        if(response.has("question")) {
                            QuestionData questionData = gson.fromJson(response.getString("question"), QuestionData.class);
                            setQuestionData(questionData);
                        }
                        HistoryData[] historyDatas = gson.fromJson(datas.toString(), HistoryData[].class);
                        Fragment[] fragments = new Fragment[historyDatas.length];

                        int selectedIdx = -1;

                        // Arrays.asList is backed by historyDatas, so reversing the list reverses
                        // that array too and the copy holds the same order; entries A, B, C become
                        // pages C, B, A.
                        List<HistoryData> list = Arrays.asList(historyDatas);
                        Collections.reverse(list);
                        HistoryData[] reverseHistoryDatas = list.toArray(new HistoryData[historyDatas.length]);

                        for (int i = 0; i < reverseHistoryDatas.length; i++) {
                            HistoryData historyData = reverseHistoryDatas[i];
                            Fragment fragment = new WriteFragment();
                            Bundle bundle = new Bundle();
                            // Each page only gets the entry's idx under diaryIdx.
                            bundle.putInt("diaryIdx", historyData.idx);
                            fragment.setArguments(bundle);
                            fragments[i] = fragment;

                            // The int idx is widened to long for the comparison; with no match,
                            // e.g. diary_idx -1, selectedIdx stays -1 and setCurrentItem is
                            // skipped.
                            if(historyData.idx == diary_idx) {
                                selectedIdx = i;
                            }
                        }

                        fragmentPagerAdapter.setFragments(fragments);
                        // Rebinding after the fragments change lets the indicator pick up the new
                        // page count.
                        indicator.setViewPager(viewPager);
                        if(selectedIdx > -1) {
                            viewPager.setCurrentItem(selectedIdx);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blanks the header and counts first, so a null parse result leaves them empty rather than
     * showing the previous question's values.
     */
    private void setQuestionData(QuestionData questionData) {
        tvQuestion.setText("");
        tvGood.setText("");
        tvBad.setText("");

        if(questionData != null) {
            tvQuestion.setText(questionData.content);
            tvGood.setText(String.format("%d", questionData.good));
            tvBad.setText(String.format("%d", questionData.bad));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys onCreate reads back when savedInstanceState is present.
        outState.putLong(KEY_DIARY_IDX, diary_idx);
        outState.putInt(KEY_QUESTION_IDX, question_idx);
        outState.putString(KEY_QUESTION, question);
        outState.putInt(KEY_ORDER_NUM, order_num);
    }
}
