/*
 * Main screen showing the user's diary entries in a list, with buttons for lock or unlock,
 * settings, the questions forum, ad-free purchase, refresh and adding a question. Each onResume
 * calls updateView, which calls checkSelectDiary. The first time, that goes through checkDiary,
 * which posts a registration check once per calendar day and then reloads with selectDiary. Later
 * calls use the model's checkSelect. Adding a question goes through checkAndNextDiary, which
 * counts additions per day in the "diary" preferences. All result paths fill the adapter through
 * the shared onHTTPListener and install an endless-scroll listener that pages in more entries with
 * nextDiary.
 */
package com.dordalio.questiondiary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.adapters.DiaryListAdapter;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.bases.BaseAdActivity;
import com.dordalio.questiondiary.components.ProgressViewGroup;
import com.dordalio.questiondiary.listeners.EndlessScrollListener;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.UserInfo;
import com.dordalio.questiondiary.models.datas.DiaryListData;
import com.dordalio.questiondiary.payment.BillingManager;
import com.dordalio.questiondiary.receivers.AlarmInitializeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import dordalio.utils.DateUtil;

public class MainActivity extends BaseActivity {
    private ListView lvDiary;
    private ImageView ivUnlock;
    private ImageView ivLock;
    private ImageView ivSettings;
    private RelativeLayout rlAddQuestion;
    private DiaryListAdapter diaryListAdapter;
    /**
     * Shared sink used by the initial load, the reload and the paged loads. It only appends rows;
     * callers clear the adapter first.
     */
    private HttpModel.OnHTTPListener<DiaryListData[]> onHTTPListener = null;
    private ImageView ivRefresh;
    private ProgressViewGroup pvDiary;
    /**
     * False until checkSelectDiary has routed once through checkDiary.
     */
    private boolean bCheckedDiary = false;
    /**
     * Android id captured in initialize. updateView compares it with the current id to detect a
     * change.
     */
    String androidId = null;
    /**
     * Blocks a second next_diary request until the first one succeeds or fails.
     */
    private boolean bWaitAddNewDiary = false;
    private ImageView ivQuestionsForum;
    private ImageView ivNoAds;
    BillingManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lvDiary = findViewById(R.id.lvDiary);
        ivLock = findViewById(R.id.ivLock);
        ivUnlock = findViewById(R.id.ivUnlock);
        ivSettings = findViewById(R.id.ivSettings);
        rlAddQuestion = findViewById(R.id.rlAddQuestion);
        pvDiary = findViewById(R.id.pvDiary);
        ivRefresh = findViewById(R.id.ivRefresh);
        ivQuestionsForum = findViewById(R.id.ivQuestionsForum);
        ivNoAds = findViewById(R.id.ivNoAds);

        initialize();

        requestNotificationPermission((result) -> {
        });
    }

    private void initialize() {
        androidId = UserInfo.getAndroidId(this);

        diaryListAdapter = new DiaryListAdapter(this);
        lvDiary.setAdapter(diaryListAdapter);

        lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries not yet shown open EffectActivity, and already shown ones open
                // WriteActivity. Both receive the same four extras.
                DiaryListData item = diaryListAdapter.getItem(position);

                if (item != null) {
                    Intent i;
                    if (!item.isShown()) {
                        i = new Intent(getBaseContext(), EffectActivity.class);
                        i.putExtra("question_idx", item.question_idx);
                        i.putExtra("diary_idx", item.idx);
                        i.putExtra("question", item.question);
                        i.putExtra("order_num", item.order_num);
                    } else {
                        i = new Intent(getBaseContext(), WriteActivity.class);
                        i.putExtra("question_idx", item.question_idx);
                        i.putExtra("diary_idx", item.idx);
                        i.putExtra("question", item.question);
                        i.putExtra("order_num", item.order_num);
                    }

                    startActivity(i);
                }
            }
        });

        diaryListAdapter.setOnUpdateListener(new DiaryListAdapter.OnUpdateListener() {
            @Override
            public void updateData() {
                // The adapter asks for a reload, which goes through the same path as onResume.
                checkSelectDiary();
            }
        });

        ivUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), RegistrationPasswordActivity.class);
                startActivity(i);
            }
        });

        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), UnlockPasswordActivity.class);
                startActivity(i);
            }
        });

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), SettingActivity.class);
                startActivity(i);
            }
        });

        rlAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNextDiary();
            }
        });

        onHTTPListener = new HttpModel.OnHTTPListener<DiaryListData[]>() {
            @Override
            public void onSuccess(DiaryListData[] data) {
                for (DiaryListData d : data) {
                    diaryListAdapter.add(d);
                }
            }
        };

        ivQuestionsForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LaunchQuestionsForumActivity.class);
                startActivity(intent);
            }
        });

        ivNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), PurchaseActivity.class);
                startActivity(i);
            }
        });

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDiary();
            }
            }
        );

        // Called on each initialize, that is, each time the activity is created.
        AlarmInitializeReceiver.save(this);
    }

    public void checkAndNextDiary() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(Calendar.getInstance().getTime());

        // A new day replaces the stored date and drops the previous day's count.
        if (!Objects.equals(getSharedPreferences().getString("addNewDiaryDate", ""), date)) {
            getSharedPreferences().edit().remove("addNewDiaryCount").putString("addNewDiaryDate", date).apply();
        }

        // The count includes this tap. For example, the first and second taps of a day give 1 and
        // 2 and add directly, while the third gives 3 and shows the dialog unless ads are
        // disabled.
        int countDiary = getSharedPreferences().getInt("addNewDiaryCount", 0) + 1;
        if (countDiary > 2 && !BaseActivity.getNoAds(this)) {
            // 일정회수이상 추가하게 되면 인터스티셜 광고를 보게한다.
            BaseActivity.alertDialogBuilder(this)
                    .setMessage(R.string.dialog_next_question)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    getSharedPreferences().edit().remove("addNewDiaryCount").apply();

                                    // The diary is added whether the ad succeeds or fails.
                                    loadAndShowInterstitialAd(new BaseAdActivity.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            addNewDiary();
                                        }

                                        @Override
                                        public void onFail() {
                                            addNewDiary();
                                        }
                                    });
                                }
                            }
                    )
                    .show();
        } else {
            addNewDiary();
        }

        // This runs right after the dialog is shown, before the user answers, so every tap is
        // counted.
        getSharedPreferences().edit().putInt("addNewDiaryCount", countDiary).apply();
    }

    //BackPressed incount
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("backPref", Context.MODE_PRIVATE);
        // The counter lives in its own "backPref" file and increases on every back press.
        int backCount = sharedPreferences.getInt("backCountKey", 0) + 1;
        sharedPreferences.edit().putInt("backCountKey",backCount).apply();

        // The rating prompt replaces the normal back action only on exactly the 20th press.
        // Nothing here resets the counter, so later presses fall through to super.
        if ( backCount == 20 ) {
            alertDialogBuilder(this)
                    .setMessage(R.string.message_appraisal)
                    .setPositiveButton(R.string.btn_appraisal,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dordalio.questiondiary"));
                                    startActivity(browserIntent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the rating closes the activity, as a normal back
                                    // press would.
                                    finish();
                                }
                            })
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This no-argument overload returns the "diary" file, which holds addNewDiaryDate,
     * addNewDiaryCount and update_date.
     */
    SharedPreferences getSharedPreferences() {
        return getSharedPreferences("diary", Context.MODE_PRIVATE);
    }

    private void checkDiary() {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(today.getTime());

        if (!date.equals(getSharedPreferences().getString("update_date", ""))) {
            // The date is saved before the request, so any later call on the same day goes
            // straight to selectDiary.
            getSharedPreferences().edit().putString("update_date", date).apply();

            RequestParams params = new RequestParams();
            params.put("registration", DateUtil.dateFormat(today));
            pvDiary.showProgress();
            getCommonModel().post(this, "https://diary-host.example/api/question_diary/check_order_registration.php", params, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object data) {
                // The reload waits for the registration check to succeed.
                selectDiary();
            }
        });
        } else {
            selectDiary();
        }
    }

    private void addNewDiary() {
        if (!bWaitAddNewDiary) {
            // The flag is cleared in onSuccess and onNetworkFailure.
            bWaitAddNewDiary = true;

            RequestParams params = new RequestParams();
            params.put("registration", DateUtil.getToday());
            pvDiary.showProgress();
            getCommonModel().post(this, "https://diary-host.example/api/question_diary/next_diary.php", params, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object data) {
                // selectDiary shows the new entry and hides the progress view when its own request
                // succeeds.
                selectDiary();
                bWaitAddNewDiary = false;
            }

            @Override
            public void onNetworkFailure() {
                pvDiary.hideProgress();
                bWaitAddNewDiary = false;
            }
        });
        }
    }

    private void selectDiary() {
        // The position is read before clearing, so it can be restored after the reload.
        final int scrollPosition = lvDiary.getFirstVisiblePosition();

        diaryListAdapter.clear();
        pvDiary.showProgress();
        getDiaryModel().select(this, new HttpModel.OnHTTPListener<DiaryListData[]>() {
        @Override
        public void onSuccess(DiaryListData[] data) {
            pvDiary.hideProgress();

            // The newest entry, data[0], feeds the widget. A missing registration date is stored
            // as 0 milliseconds.
            if (data.length > 0) {
                DiaryListData d = data[0];

                Calendar cReg = d.getRegistration();
                long regTime;
                if (cReg != null) {
                    regTime = cReg.getTimeInMillis();
                } else {
                    regTime = 0;
                }

                Widget.saveData(MainActivity.this, d.question, regTime);
                Widget.widgetUpdate(MainActivity.this);
            }

            // The adapter is cleared again so it holds only this response's rows.
            diaryListAdapter.clear();
            onHTTPListener.onSuccess(data);
            lvDiary.setSelection(scrollPosition);

            // Setting a new listener replaces any earlier one, and its onLoadMore fetches the next
            // page.
            lvDiary.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                nextDiary();
                return true;
            }
        });
        }
    });
    }

    private void checkSelectDiary() {
        if (!bCheckedDiary) {
            checkDiary();
            // The flag is set only after checkDiary has started its request, so every later call
            // takes the checkSelect branch.
            bCheckedDiary = true;
        } else {
            final int scrollPosition = lvDiary.getFirstVisiblePosition();
            pvDiary.showProgress();
            getDiaryModel().checkSelect(this, new HttpModel.OnHTTPListener<DiaryListData[]>() {
            @Override
            public void onSuccess(DiaryListData[] data) {
                // This branch uses the model's checkSelect instead of select and does not update
                // the widget.
                diaryListAdapter.clear();
                pvDiary.hideProgress();
                onHTTPListener.onSuccess(data);
                lvDiary.setSelection(scrollPosition);

                lvDiary.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    nextDiary();
                    return true;
                }
            });
            }
        });
        }
    }

    private void nextDiary() {
        // Pages are requested only while the model reports more data, and the rows are appended
        // without clearing.
        if (getDiaryModel().hasNext()) {
            getDiaryModel().selectNext(this, onHTTPListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateView();
    }

    public void updateView() {
        Log.i("##", "mbs_ " + BillingManager.Companion.getCanPurchase(this));

        int iNoAds;
        // The ad-free button shows only when a purchase is possible and has not been made yet.
        if (BillingManager.Companion.getCanPurchase(this)&&  !BillingManager.Companion.getPurchased(this)) {
            iNoAds = View.VISIBLE;
        } else {
            iNoAds = View.GONE;
        }

        ivNoAds.setVisibility(iNoAds);

        String curAndroidId = UserInfo.getAndroidId(this);
        // A changed id clears the cached diary data, but the very first value, null or empty,
        // never triggers this.
        if (androidId != null && !"".equals(androidId) && !androidId.equals(curAndroidId)) {
            androidId = curAndroidId;
            getDiaryModel().clear();
        }

        // The list is reloaded on every resume.
        checkSelectDiary();
        lvDiary.invalidateViews();

        ivLock.setVisibility(View.GONE);
        ivUnlock.setVisibility(View.GONE);

        String password = PasswordActivity.getSavedPassword(this);
        // With no saved password, only the unlock icon is shown so the user can set one. Otherwise
        // only the lock icon is shown.
        if ("".equals(password)) {
            ivUnlock.setVisibility(View.VISIBLE);
        } else {
            ivLock.setVisibility(View.VISIBLE);
        }
    }

    public DiaryModel getDiaryModel() {
        // Models are looked up by name in the model manager and cast to their type.
        return (DiaryModel) getModelManager().getModel("DiaryModel");
    }

    public CommonModel getCommonModel() {
        return (CommonModel) getModelManager().getModel("CommonModel");
    }
}
