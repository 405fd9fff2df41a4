/*
 * Settings screen: initialize() binds the views and wires click handlers that open other screens,
 * dialogs, web pages or server requests, and onResume refreshes the ad-removal row, account views
 * and alarm summary through updateView. Account state lives in UserInfo; updateInfo shows
 * join/login or logout/password/verification views depending on whether a saved email is
 * non-empty, and setUserInfo writes or clears that state after a server reply, then resets the
 * diary model. Join, login and password change post form fields and branch on the integer "status"
 * in the JSON reply to an OnComplete callback. The check* methods validate form input as a chain,
 * reporting only the first failure through CallbackErrorListener.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.UserInfo;
import com.dordalio.questiondiary.models.datas.AlarmData;
import com.dordalio.questiondiary.models.datas.WeekData;
import com.dordalio.questiondiary.payment.BillingManager;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private ImageView ivBack;
    private LinearLayout llAlarm;
    private TextView tvAmPm;
    private TextView tvHoursMinutes;
    private TextView tvWeek;
    private TextView tvAlarm;
    private SwitchCompat scTrigger;

    /**
     * Stays null until the first updateAlarmData call, which is why the switch listener checks it
     * before writing.
     */
    private AlarmData alarmData;
    private TextView tvInitialize;
    private TextView tvJoin;
    private TextView tvAndroidId;
    private ImageView ivCopy;
    private TextView tvLogin;
    private RelativeLayout rlAlarmContain;
    private TextView tvLogout;
    private TextView tvChangePassword;
    private TextView tvTheme;
    private TextView tvSupport;
    private TextView tvChoiceLanguage;
    private LinearLayout llLanguage;
    private TextView tvEmailVerification;
    private TextView tvContact;
    private ImageView ivFacebook;
    private LinearLayout llNoAds;
    private TextView tvNoAds;

    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Must follow setContentView, because every findViewById in initialize needs the inflated
        // layout.
        initialize();
    }

    /**
     * Created as a field initializer so it is registered at construction, as the Activity Result
     * API requires registration before the activity is started; it receives the language picked in
     * LanguageActivity.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                String language = result.getData().getStringExtra(LanguageActivity.KEY_RESULT_LANGUAGE);
                                // The language is stored before the restart, so it is already
                                // saved when the new task starts.
                                LocaleContextWrapper.saveLanguage(SettingActivity.this, language);
                                Intent intent = new Intent(SettingActivity.this, LaunchActivity.class);
                                // CLEAR_TASK with NEW_TASK clears the current task and starts
                                // LaunchActivity as the root of a new one, so every open screen is
                                // rebuilt.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });

    public void initialize() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivCopy = findViewById(R.id.ivCopy);
        ivFacebook = findViewById(R.id.ivFacebook);
        tvInitialize = findViewById(R.id.tvInitialize);
        tvJoin = findViewById(R.id.tvJoin);
        tvAndroidId = (TextView) findViewById(R.id.tvAndroidId);
        tvLogin = findViewById(R.id.tvLogin);
        tvLogout = findViewById(R.id.tvLogout);
        rlAlarmContain = (RelativeLayout) findViewById(R.id.rlAlarmContain);
        tvAlarm = (TextView) findViewById(R.id.tvAlarm);
        llAlarm = (LinearLayout) findViewById(R.id.llAlarm);
        tvAmPm = (TextView) findViewById(R.id.tvAmPm);
        tvHoursMinutes = (TextView) findViewById(R.id.tvHoursMinutes);
        tvWeek = (TextView) findViewById(R.id.tvWeek);
        scTrigger = (SwitchCompat) findViewById(R.id.scTrigger);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvEmailVerification = findViewById(R.id.tvEmailVerification);
        tvTheme = findViewById(R.id.tvTheme);
        tvSupport = findViewById(R.id.tvSupport);
        tvContact = findViewById(R.id.tvContact);
        tvChoiceLanguage = findViewById(R.id.tvChoiceLanguage);
        llLanguage = findViewById(R.id.llLanguage);
        llNoAds = findViewById(R.id.llNoAds);
        tvNoAds = findViewById(R.id.tvNoAds);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvInitialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resetDiary runs only from the positive button; cancel closes the dialog with no
                // effect.
                alertDialogBuilder(SettingActivity.this)
                        .setMessage(R.string.reset_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetDiary();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });

        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), JoinActivity.class));
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder(SettingActivity.this)
                        .setMessage(R.string.logout_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A null argument makes setUserInfo clear the stored account and
                                // refresh the account views.
                                setUserInfo(null);
                            }
                        }).show();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }
        });

        rlAlarmContain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                startActivity(intent);
            }
        });

        scTrigger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Also fires when updateAlarmData calls setChecked; by then alarmData is already
                // rebuilt, so the stored value is written back unchanged.
                if (alarmData != null) {
                    alarmData.setTrigger(b);
                }
            }
        });

        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class));
            }
        });

        tvEmailVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), EmailVerificationActivity.class));
            }
        });

        llNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchased subscription opens the store's subscription page; otherwise the
                // purchase screen opens.
                if (BillingManager.Companion.getPurchased(getBaseContext())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getBaseContext(), PurchaseActivity.class));
                }
            }
        });

        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the id label shows; the copy icon is visible only while no email
                // is saved, so it is then the stored android id.
                String text = tvAndroidId.getText().toString();
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", text);
                manager.setPrimaryClip(clipData);
                Toast.makeText(getBaseContext(), R.string.copied, Toast.LENGTH_SHORT).show();
            }
        });

        // Sets the account views right after the lookups; onResume runs it again through
        // updateView.
        updateInfo();

        tvTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = alertDialogBuilder(SettingActivity.this)
                        .setView(R.layout.fragment_theme)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                // The theme image views are looked up only after show(), since the dialog's
                // content views are set up when it is shown.
                alertDialog.show();

                // Each theme image carries its theme index in its tag
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        try {
                            // The tag is parsed as an integer, so a tag of "2" calls
                            // setDiaryTheme(2); a non-numeric tag throws NumberFormatException,
                            // which is ignored, leaving the theme unchanged with the dialog
                            // already dismissed.
                            int idx = Integer.parseInt(view.getTag().toString());
                            setDiaryTheme(idx);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity forward and finishes the
                            // activities above it, this one included.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (NumberFormatException e) {
                        }
                    }
                };

                alertDialog.findViewById(R.id.ivWhite).setOnClickListener(onClickListener);
                alertDialog.findViewById(R.id.ivBlack).setOnClickListener(onClickListener);
                alertDialog.findViewById(R.id.ivBlue).setOnClickListener(onClickListener);
                alertDialog.findViewById(R.id.ivBluish).setOnClickListener(onClickListener);
                alertDialog.findViewById(R.id.ivPink).setOnClickListener(onClickListener);
                alertDialog.findViewById(R.id.ivBrown).setOnClickListener(onClickListener);
            }
        });

        tvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts with no parameters; the translation page opens only from the success
                // callback.
                getCommonModel().post("https://api.diary.example/api/question_diary/translation_support_question.php", null,
                        new HttpModel.OnHTTPListener() {
                            @Override
                            public void onSuccess(Object result) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.studio.example/app.php?id=com.dordalio.questiondiary"));
                                startActivity(intent);
                            }
                        });
            }
        });

        tvSupport.setVisibility(View.VISIBLE);

        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("mailto:support@contact.example");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            }
        });

        llLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, LanguageActivity.class);
                // Launched through resultLauncher so the chosen language comes back to its
                // callback.
                resultLauncher.launch(intent);
            }
        });

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
            }
        });
        updateLanguage();
    }

    /**
     * Hides the ad-removal row first, then shows it only when a purchase is possible, labelled by
     * purchase state; the null checks let this run even if the views were not found.
     */
    void updateView() {
        if (llNoAds != null && tvNoAds != null) {
            llNoAds.setVisibility(View.GONE);
            if (BillingManager.Companion.getCanPurchase(this)) {
                llNoAds.setVisibility(View.VISIBLE);
                String text = getString(R.string.no_ad);
                if (BillingManager.Companion.getPurchased(this)) {
                    text = getString(R.string.subscription_management);
                }
                tvNoAds.setText(text);
            }
        }

        // Account and alarm views are refreshed here too, so changes made on the login or alarm
        // screens appear on return.
        updateInfo();
        updateAlarmData();
    }

    // Falls back to the English name when the display name starts with the bare language code
    public static String toLanguageDisplayName(Locale locale) {
        // The name comes in the default locale's language; only an index of 0 triggers the
        // fallback, while -1 (code absent) or a later match keeps this name.
        String displayName = locale.getDisplayName();
        int idxEn = displayName.indexOf(locale.getLanguage());
        if (idxEn == 0) {
            displayName = locale.getDisplayName(Locale.ENGLISH);
        }
        return displayName;
    }

    /**
     * Output has the same length and order as the input, each code turned into a Locale by
     * LocaleController and named by toLanguageDisplayName; an empty array gives an empty array.
     */
    public static String[] toDisplayLanguageList(String[] languages) {
        String[] displayLanguageList = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            String language = languages[i];

            Locale locale = LocaleController.toLocale(language);
            String displayName = toLanguageDisplayName(locale);
            displayLanguageList[i] = displayName;
        }
        return displayLanguageList;
    }

    private void updateLanguage() {
        // The default locale is turned into a code and back before display, so the label goes
        // through the same code-to-locale path as toDisplayLanguageList.
        LocaleController localeController = new LocaleController(this);
        Locale locale = localeController.getDefault();
        String defaultLanguage = LocaleController.toLanguageCode(locale);
        Locale defaultLocale = LocaleController.toLocale(defaultLanguage);
        tvChoiceLanguage.setText(toLanguageDisplayName(defaultLocale));
    }

    public void updateAlarmData() {
        // Rebuilt from storage on each call; both alarm rows are hidden, then exactly one is
        // shown: the details when getTime() is positive, otherwise tvAlarm.
        alarmData = new AlarmData(this);

        llAlarm.setVisibility(View.GONE);
        tvAlarm.setVisibility(View.GONE);

        if (alarmData.getTime() > 0) {
            scTrigger.setChecked(alarmData.isTrigger());

            Calendar calendar = alarmData.calendar;

            llAlarm.setVisibility(View.VISIBLE);
            tvAmPm.setText(alarmData.getAmPmStr());

            // Twelve-hour display: Calendar.HOUR is 0 at midnight and noon and is shown as 12, so
            // 00:05 becomes "12:05" beside the AM/PM text.
            tvHoursMinutes.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE)));

            WeekData.WEEK[] weekList = alarmData.weekData.getWeekList();
            StringBuffer weekText = new StringBuffer();

            // Index i is passed to getWeekStr, so labels follow getWeekList order; each selected
            // day is followed by two spaces.
            for (int i = 0; i < weekList.length; i++) {
                WeekData.WEEK week = weekList[i];
                if (alarmData.weekData.containWeek(week)) {
                    weekText.append(alarmData.getWeekStr(i) + "  ");
                }
            }
            tvWeek.setText(weekText.toString());
        } else {
            tvAlarm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes ads, account and alarm views each time the screen returns to the foreground.
        updateView();
    }

    public AlertDialog showDialog(int contentView, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = createDialog(contentView, onClickListener);
        // Shows the dialog built by createDialog and returns it so the caller can read its views
        // or dismiss it.
        alertDialog.show();

        return alertDialog;
    }

    public AlertDialog createDialog(int contentView, DialogInterface.OnClickListener onClickListener) {
        // Not cancelable, so only the cancel button or code calling dismiss closes it; the
        // positive button is given a null listener here and replaced once shown.
        AlertDialog alertDialog = alertDialogBuilder(this)
                .setView(contentView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton works only after the dialog is shown, hence the OnShowListener;
                // replacing the button's click listener stops OK from dismissing automatically,
                // leaving closing to the supplied listener.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            // The listener receives this dialog with which passed as 0.
                            onClickListener.onClick(alertDialog, 0);
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Runs checkJoin (which runs checkLogin) and then requires prevPassword; only the first
     * failing rule is reported, and true means all passed.
     */
    public boolean checkChangePassword(String email, String password, String passwordChk, String prevPassword, CallbackErrorListener callback) {
        if (checkJoin(email, password, passwordChk, callback)) {
            if (!checkNull(prevPassword)) {
                return true;
            } else {
                callback.onError(getString(R.string.input_password_msg));
            }
        }
        return false;
    }

    public boolean checkJoin(String email, String password, String passwordChk, CallbackErrorListener callback) {
        if (checkLogin(email, password, callback)) {
            // For email "a@b", password "x" and passwordChk "y", checkLogin passes, passwordChk is
            // not empty, and the unequal strings report password_not_equal_msg and return false.
            if (checkNull(passwordChk)) {
                callback.onError(getString(R.string.input_passwordChk_msg));
            } else {
                if (password.equals(passwordChk)) {
                    return true;
                } else {
                    callback.onError(getString(R.string.password_not_equal_msg));
                }
            }
        }
        return false;
    }

    public boolean checkLogin(String email, String password, CallbackErrorListener callback) {
        // Email is checked before password, so when both are empty only input_email_msg is
        // reported.
        if (checkNull(email)) {
            callback.onError(getString(R.string.input_email_msg));
        } else if (checkNull(password)) {
            callback.onError(getString(R.string.input_password_msg));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Callback for account requests: complete is required, while fail has an empty default so
     * subclasses override it only when needed.
     */
    abstract class OnComplete {
        abstract void complete();

        void fail() {
        }
    }

    public void join(String email, String password, OnComplete onComplete) {
        // join and login share postUserInfo and differ only in the endpoint.
        postUserInfo("https://api.diary.example/api/question_diary/join.php", email, password, onComplete);
    }

    public void login(String email, String password, OnComplete onComplete) {
        postUserInfo("https://api.diary.example/api/question_diary/check_login.php", email, password, onComplete);
    }

    /**
     * Sends email, previous and new password; status 200 stores the returned account, calls
     * complete and shows a toast, 400 calls fail, and a JSON parse error also calls fail.
     */
    public void changePassword(String email, String password, String prevPassword, OnComplete onComplete) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_email", email);
        requestParams.put("prev_user_password", prevPassword);
        requestParams.put("user_password", password);

        getCommonModel().post("https://api.diary.example/api/question_diary/change_password.php", requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                        super.onSuccess(statusCode, headers, data);

                        try {
                            int status = data.getInt("status");
                            // Status values other than 200 and 400 match no case, so neither
                            // callback runs.
                            switch (status) {
                                case 200:
                                    setUserInfo(data.getJSONObject("data"));

                                    if (onComplete != null) {
                                        onComplete.complete();
                                    }

                                    Toast.makeText(SettingActivity.this,
                                            R.string.ok_change_user_password_msg,
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case 400:
                                    if (onComplete != null) {
                                        onComplete.fail();
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (onComplete != null) {
                                onComplete.fail();
                            }
                        }
                    }
                });
    }

    /**
     * Shared by join and login; reads the integer "status" from the JSON reply.
     */
    private void postUserInfo(String url, String email, String password, OnComplete onComplete) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_email", email);
        requestParams.put("user_password", password);

        getCommonModel().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                try {

                    int status = data.getInt("status");
                    switch (status) {
                        case 200:
                            // The account is stored before the toast and the callback, so complete
                            // already sees the new state.
                            setUserInfo(data.getJSONObject("data"));
                            Toast.makeText(SettingActivity.this, R.string.ok_login_msg,
                                    Toast.LENGTH_SHORT).show();

                            if (onComplete != null) {
                                onComplete.complete();
                            }
                            break;
                        case 400:
                            onComplete.fail();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onComplete != null) {
                        onComplete.fail();
                    }
                }
            }
        });
    }

    /**
     * A null argument logs out by clearing UserInfo; otherwise the object must hold "user_email"
     * and "android_id" as strings.
     */
    private void setUserInfo(JSONObject data) {
        try {
            if (data != null) {
                Log.i("##", "mbs_set_user_email : " + data.getString("user_email"));
                // A missing "user_email" throws before anything is saved; a missing "android_id"
                // throws after the email is saved; either way updateInfo and the diary reset are
                // skipped.
                UserInfo.saveEmail(SettingActivity.this, data.getString("user_email"));
                UserInfo.saveAndroidId(SettingActivity.this, data.getString("android_id"));
            } else {
                UserInfo.clear(SettingActivity.this);
            }

            updateInfo();
            // The diary model is reset after each store or clear that completes.
            getDiaryModel().reset();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean checkNull(String param) {
        // Also treats the literal text "null" as empty; whitespace is not trimmed, so " " counts
        // as present.
        return param == null || "".equals(param) || "null".equals(param);
    }

    private void resetDiary() {
        RequestParams requestParams = new RequestParams();

        // Sends an empty parameter set; the diary model is reset and the toast shown only from the
        // success callback.
        getCommonModel().post("https://api.diary.example/api/question_diary/initialization.php", requestParams, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object result) {
                getDiaryModel().reset();
                Toast.makeText(SettingActivity.this, R.string.reset_complete_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives a localized message for the first validation rule that fails.
     */
    public interface CallbackErrorListener {
        void onError(String msg);
    }

    /**
     * Skips null views, so account views missing from the layout are ignored.
     */
    public void setViewVisible(View view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    public void updateInfo() {
        // Starts from the logged-out layout, then switches to the logged-in one when a non-empty
        // email is saved.
        setViewVisible(tvChangePassword, View.GONE);
        setViewVisible(tvEmailVerification, View.GONE);

        String androidId = UserInfo.getAndroidId(this);

        final String email = UserInfo.getEmail(this);

        setViewVisible(tvJoin, View.VISIBLE);
        setViewVisible(tvLogin, View.VISIBLE);
        setViewVisible(tvLogout, View.GONE);
        setViewVisible(ivCopy, View.VISIBLE);

        if (!"".equals(email)) {
            setViewVisible(tvJoin, View.GONE);
            setViewVisible(tvLogin, View.GONE);
            setViewVisible(tvChangePassword, View.VISIBLE);
            setViewVisible(tvEmailVerification, View.VISIBLE);
            setViewVisible(tvLogout, View.VISIBLE);
            setViewVisible(ivCopy, View.GONE);

            // When logged in, the id label shows the email instead of the android id.
            androidId = email;
        }

        if (tvAndroidId != null) {
            tvAndroidId.setText(androidId);
            // The listener is rebound on every call and captures this call's email, so the
            // security-key screen opens only when the label was set while logged out.
            tvAndroidId.setOnClickListener(view -> {
                if ("".equals(email)) {
                    startActivity(new Intent(SettingActivity.this, SecurityKeyActivity.class));
                }
            });
        }
    }

    public DiaryModel getDiaryModel() {
        // Models are looked up in the model manager by simple class name and cast to their type.
        return (DiaryModel) getModelManager().getModel(DiaryModel.class.getSimpleName());
    }

    public CommonModel getCommonModel() {
        return (CommonModel) getModelManager().getModel(CommonModel.class.getSimpleName());
    }
}
