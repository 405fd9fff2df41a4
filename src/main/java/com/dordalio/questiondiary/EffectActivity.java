/*
 * Intermediate screen shown before writing a diary entry: it displays the question in an
 * EffectFragment, then moves on to WriteActivity either when a TimeChecker completes or when the
 * user taps the layout. The question, its index, the diary index and the order number come from
 * the launching intent or, after recreation, from the saved state, and are passed on in the next
 * intent. Moving on also tells the server the diary was shown and marks the local DiaryListData as
 * shown so the widget can refresh.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.fragments.EffectFragment;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.DiaryListData;

import dordalio.models.ModelManager;
import dordalio.time.TimeChecker;

public class EffectActivity extends BaseActivity {
    public String question = "";
    public int question_idx = -1; //일상 질문 테이블 인덱스
    public long diary_idx = -1; //일기 테이블 인덱스

    public RelativeLayout content;
    private TimeChecker timeChecker;

    private int order_num = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        content = findViewById(R.id.activity_effect);
        timeChecker = new TimeChecker(1, 6000);

        // A fresh launch reads the intent, with -1 defaults for missing indexes; a recreation
        // reads the values saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            question_idx = getIntent().getIntExtra(KEY_QUESTION_IDX, -1);
            diary_idx = getIntent().getLongExtra(KEY_DIARY_IDX, -1);
            question = getIntent().getStringExtra(KEY_QUESTION);
            order_num = getIntent().getIntExtra(KEY_ORDER_NUM, -1);
        } else {
            question_idx = savedInstanceState.getInt(KEY_QUESTION_IDX);
            diary_idx = savedInstanceState.getLong(KEY_DIARY_IDX);
            question = savedInstanceState.getString(KEY_QUESTION);
            order_num = savedInstanceState.getInt(KEY_ORDER_NUM);
        }

        initialize();
    }

    private void initialize() {
        EffectFragment effectFragment = new EffectFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the question text under the "message" argument key.
        bundle.putString("message", question);
        effectFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_effect, effectFragment);
        transaction.commit();

        timeChecker.addOnTimeCheckerHandler(new TimeChecker.OnTimeCheckerHandler() {
            @Override
            public void timeComplete() {
                // Timer completion and a tap on the layout both lead to next().
                next();
            }

            @Override
            public void tick() {
            }
        });
        timeChecker.start();

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * 인스턴스 값 저장
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_QUESTION_IDX, question_idx);
        outState.putLong(KEY_DIARY_IDX, diary_idx);
        outState.putString(KEY_QUESTION, question);
        outState.putInt(KEY_ORDER_NUM, order_num);
    }

    /**
     * 다음 액티비티 진행
     */
    private void next() {
        // Removing the tap listener and stopping the timer first keeps the other trigger from
        // calling next() again, which would find timeChecker already null.
        content.setOnClickListener(null);
        timeChecker.stop();
        timeChecker = null;

        RequestParams params = new RequestParams();
        params.put("diary_idx", diary_idx);
        getModel().applyContext(this);
        // Navigation below does not wait for this request, so its callback can run after finish().
        getModel().post("https://api-server.example/api/question_diary/show_diary.php", params, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object response) {
                // When DiaryModel has no entry for diary_idx, nothing is updated.
                DiaryListData diaryListData = getDiaryModel().findDiaryListDataByIdx(diary_idx);
                if (diaryListData != null) {
                    // Marks the diary as shown locally and saves it, then refreshes the widget
                    // with the application context since this activity may already be finished.
                    diaryListData.shown = 1;
                    getDiaryModel().updateData(diaryListData);

                    Widget.widgetUpdate(getApplicationContext()); // update widget
                }
            }
        });

        Intent intent = new Intent(EffectActivity.this, WriteActivity.class);
        intent.putExtra("question_idx", question_idx);
        intent.putExtra("diary_idx", diary_idx);
        intent.putExtra("question", question);
        intent.putExtra("order_num", order_num);
        startActivity(intent);

        // Finishing removes this screen from the back stack, so back from WriteActivity skips the
        // effect.
        finish();
    }

    protected DiaryModel getDiaryModel() {
        return (DiaryModel) ModelManager.getInstance().getModel("DiaryModel");
    }

    protected CommonModel getModel() {
        return (CommonModel) ModelManager.getInstance().getModel("CommonModel");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that is still running when the activity is destroyed before next() ran.
        if (timeChecker != null) timeChecker.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        content.setOnClickListener(null);
        // Leaving via back cancels the pending move to WriteActivity by stopping the timer and
        // dropping the tap listener.
        if (timeChecker != null) timeChecker.stop();
        timeChecker = null;
    }

    /**
     * Keys shared by the incoming intent and the saved state bundle.
     */
    public static final String KEY_QUESTION_IDX = "question_idx";
    public static final String KEY_DIARY_IDX = "diary_idx";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_ORDER_NUM = "order_num";
}
