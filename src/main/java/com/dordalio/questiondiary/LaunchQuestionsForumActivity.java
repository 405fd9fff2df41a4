/*
 * Short intro screen for the questions forum: after a delay of 1000 it finishes itself and opens
 * QuestionsForumActivity, using the forum theme.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;

import com.dordalio.questiondiary.bases.BaseActivity;

import dordalio.bases.BaseDelayTicker;
import dordalio.bases.BaseIntroImpl;

/**
 * 인트로 화면, 로딩
 */
public class LaunchQuestionsForumActivity extends BaseActivity implements BaseDelayTicker {
    /** 인트로 동작 */
    private BaseDelayTicker intro;

    /**
     * 화면 생성
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_questions_forum);
        intro = new BaseIntroImpl(this);
        startDelay(1000);
    }

    /**
     * 딜레이 시작
     * @param delay 딜레이 시간
     */
    @Override
    public void startDelay(int delay) {
        intro.startDelay(delay);
    }

    /**
     * 딜레이 시간 모두 지남
     */
    @Override
    public void onFinishDelayTime() {
        // Finishing before starting the forum keeps this intro off the back stack, so back from
        // the forum does not return here.
        finish();
        Intent intent = new Intent(this, QuestionsForumActivity.class);
        startActivity(intent);
    }

    @Override
    public int getDiaryTheme() {
        // Overrides the inherited getDiaryTheme so this screen uses ForumTheme.
        return R.style.ForumTheme;
    }
}
