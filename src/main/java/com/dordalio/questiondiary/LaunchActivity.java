/*
 * Launch screen that waits for two things before moving on: a minimum delay run by BaseIntroImpl
 * and a successful login request to the server. Each flag is set by its own callback and both
 * callbacks call checkFinish, so whichever finishes second starts the next screen; a failed login
 * shows a network toast and closes the launch screen instead. When the delay ends a timer fades
 * the loading layout in. The next screen is the guide on first start, the password screen when a
 * password is saved, or the main screen.
 */
package com.dordalio.questiondiary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.receivers.DiaryUpdateBroadcastReceiver;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import dordalio.bases.BaseDelayTicker;
import dordalio.bases.BaseIntroImpl;
import dordalio.time.TimeChecker;

/**
 * 인트로 화면, 로딩
 */
public class LaunchActivity extends BaseActivity implements BaseDelayTicker {
    /** 샤드 프리퍼런스 키 */
    public static final String KEY_SHARED_PREF = "LaunchActivity";

    /** 로딩 레이아웃 */
    private LinearLayout llLoading;
    /** 로딩 화면 페이드 인 애니매이션용 타이머 */
    private TimeChecker timeChecker;
    /** 인트로 동작 */
    private BaseDelayTicker intro;

    /**
     * Set by a successful login response.
     */
    private boolean isConnectedNetwork = false;
    /**
     * Set once the intro delay has elapsed.
     */
    private boolean isDelayTime = false;

    /**
     * 화면 생성
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        llLoading = findViewById(R.id.llLoading);
        intro = new BaseIntroImpl(this);
        // Starts the delay before the login request in init(), so both run at the same time.
        startDelay(2000);

        init();
    }

    private void init() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Log.i("##", "mbs_call https://api-server.example/api/question_diary/login.php");
        // Login uses only the default request parameters; its success is the network half of the
        // launch condition.
        HttpModel.post(this, "https://api-server.example/api/question_diary/login.php", HttpModel.defaultRequestParams(this), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                isConnectedNetwork = true;
                checkFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("##", "mbs_onFailure : " + statusCode + " : " + errorResponse);
                Toast.makeText(LaunchActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                // Any login failure ends the launch here, so checkFinish never sees
                // isConnectedNetwork true.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Plain-text error responses go through the JSON failure path with no error body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

        Intent alarmIntent = new Intent(this, DiaryUpdateBroadcastReceiver.class);
        // FLAG_NO_CREATE returns an existing broadcast PendingIntent for
        // DiaryUpdateBroadcastReceiver with request code 1000, or null when none exists; a match
        // has its alarm cancelled and is then cancelled itself.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 1000,
                alarmIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * 딜레이 시작
     * @param delay 딜레이 시간
     */
    @Override
    public void startDelay(int delay) {
        // Delegates the delay to the BaseIntroImpl created in onCreate.
        intro.startDelay(delay);
    }

    /**
     * 딜레이 시간 모두 지남
     */
    @Override
    public void onFinishDelayTime() {
        // Other half of the launch condition; the login callback may already have set
        // isConnectedNetwork.
        isDelayTime = true;

        // 로딩 애니매이션
        timeChecker = new TimeChecker(0, 33);
        timeChecker.addOnTimeCheckerHandler(new TimeChecker.OnTimeCheckerHandler() {
            @Override
            public void timeComplete() {

            }

            @Override
            public void tick() {
                // View changes must run on the UI thread, so each tick posts its work there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float alpha = llLoading.getAlpha();
                        if (alpha < 1) {
                            // Each tick adds 0.01 to the alpha, so going from 0 to full opacity
                            // takes about 100 ticks.
                            alpha += 0.01;
                        } else {
                            // Once full opacity is reached the timer stops itself, and alpha is
                            // clamped to exactly 1.
                            if (timeChecker != null) {
                                timeChecker.stop();
                                timeChecker = null;
                            }
                            alpha = 1;
                        }
                        llLoading.setAlpha(alpha);
                    }
                });
            }
        });
        timeChecker.start();
        // 로딩 애니매이션

        checkFinish();
    }

    private void checkServer() {
        if (isDelayTime && !isConnectedNetwork) {
            final RequestParams params = HttpModel.defaultRequestParams(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpModel.post(LaunchActivity.this, "https://studio-site.example/question_diary_server.json", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (isDelayTime && !isConnectedNetwork) {
                                try {
                                    if (response.has("work_server") && response.getBoolean("work_server")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                alertDialogBuilder(LaunchActivity.this)
                                                        .setMessage("Sorry. We're working to resolve to the server.")
                                                        .setCancelable(true)
                                                        .setPositiveButton(android.R.string.ok, null)
                                                        .show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 딜레이 시간과 네트워크 연결을 모두 확인하고 화면 진행
     */
    private void checkFinish() {
        // Both conditions must hold; called from the login callback and from onFinishDelayTime.
        if (isDelayTime && isConnectedNetwork) {
            nextActivity();
        }
    }

    /**
     * 다음 화면 넘어가기
     */
    private void nextActivity() {
        Intent intent;
        final SharedPreferences preference = getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);

        // The default of true makes a missing preference count as first start.
        if (preference.getBoolean("firstStart", true)) {
            intent = new Intent(LaunchActivity.this, GuideActivity.class);
        } else {
            String password = PasswordActivity.getSavedPassword(this);
            // A non-empty saved password routes to PasswordActivity instead of MainActivity.
            if (!"".equals(password)) {
                intent = new Intent(this, PasswordActivity.class);
            } else {
                intent = new Intent(LaunchActivity.this, MainActivity.class);
            }
        }

        // Written after the choice, so the guide shows only on the first completed launch.
        preference.edit().putBoolean("firstStart", false).apply();
        startActivity(intent);
        // Stops the fade timer if it is still running so it does not outlive this activity.
        if (timeChecker != null) {
            timeChecker.stop();
            timeChecker = null;
        }
        finish();
    }
}
