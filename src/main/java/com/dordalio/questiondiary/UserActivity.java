/*
 * Shows one user's profile (index, nickname, message) fetched from the server, and below it a
 * UserForumListFragment with that user's posts. onCreate resolves the user index, binds the views
 * and calls updateUser, whose success callback passes the result to updateUserView. updateUserView
 * stores it in userSimpleData and builds the fragment. The edit dialogs, getLanguageCode and
 * reload all read those two fields, so nothing useful happens through them until the first profile
 * reply has arrived. When isMyPage() is true, tapping the nickname or message row opens a dialog
 * that posts the new value and shows the server's reply.
 */
package com.dordalio.questiondiary;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.fragments.QuestionListFragment;
import com.dordalio.questiondiary.fragments.UserForumListFragment;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.QuestionData;
import com.dordalio.questiondiary.models.datas.UserSimpleData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseQuestionActivity {

    /**
     * Used both as the intent extra and as the saved-state key, so onCreate and
     * onSaveInstanceState must keep using this same name.
     */
    public static String KEY_USER_IDX = "user_idx";

    private TextView tvIdx;
    private TextView tvNickname;
    private LinearLayout llNickname;
    private TextView tvMessage;
    private ProgressBar pbUser;
    private LinearLayout llMessage;
    private ImageView ivNickname;
    private ImageView ivMessage;
    private FrameLayout flContent;
    /**
     * -1 stands for no index supplied; updateUser still sends it to the server unchanged.
     */
    private int userIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        userIdx = -1;

        if(getIntent() != null) {
            // A missing extra yields -1.
            userIdx = getIntent().getIntExtra(KEY_USER_IDX, -1);
        }

        // Saved state replaces the intent value only when the intent supplied one; with no extra
        // the saved value is ignored and -1 stays.
        if(userIdx != -1 && savedInstanceState != null) {
            userIdx = savedInstanceState.getInt(KEY_USER_IDX, -1);
        }

        tvIdx = findViewById(R.id.tvIdx);
        tvNickname = findViewById(R.id.tvNickname);
        llNickname = findViewById(R.id.llNickname);
        tvMessage = findViewById(R.id.tvMessage);
        pbUser = findViewById(R.id.pbUser);
        llMessage = findViewById(R.id.llMessage);
        ivNickname = findViewById(R.id.ivNickname);
        ivMessage = findViewById(R.id.ivMessage);
        flContent = findViewById(R.id.flContent);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loading starts before the click listeners are attached, but they only read
        // userSimpleData when tapped; a tap before the reply finds isMyPage() false and does
        // nothing.
        updateUser(userIdx);

        llNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMyPage()) {
                    // show() returns the dialog, so the EditText found on it is the field the user
                    // edits; it is prefilled below, while the OK handler looks the field up again
                    // from the dialog it receives.
                    EditText etNickname = BaseActivity.alertDialogBuilder(UserActivity.this).setView(R.layout.dialog_nickname)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText etNickname = ((AlertDialog)dialog).findViewById(R.id.etNickname);
                                    // An empty nickname sends nothing and the dialog just closes.
                                    if(!"".equals(etNickname.getText().toString())) {
                                        RequestParams params = HttpModel.defaultRequestParams(getBaseContext());
                                        params.put("nickname", etNickname.getText().toString());

                                        HttpModel.post(getBaseContext(), "https://service.example/api" +
                                                "/question_diary/change_nickname.php", params, new HttpModel.OnHTTPGsonListener<String>(String.class) {
                                            @Override
                                            public void onSuccess(String data) {
                                                // The label shows the string the server returns, not
                                                // the typed text.
                                                tvNickname.setText(data);
                                            }

                                            @Override
                                            public void onFailure(int error) {
                                                super.onFailure(error);
                                                // Every failure code is reported to the user as the
                                                // nickname already existing.
                                                Toast.makeText(UserActivity.this.getBaseContext(), R.string.exists_nickname, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).show().findViewById(R.id.etNickname);

                    // userSimpleData cannot be null here because isMyPage() returned true.
                    if(userSimpleData.nickname != null) {
                        etNickname.setText(userSimpleData.nickname);
                    }
                }
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMyPage()) {
                    alertDialogBuilder(UserActivity.this).setView(R.layout.dialog_message)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText etMessage = ((AlertDialog)dialog).findViewById(R.id.etMessage);

                                    RequestParams params = HttpModel.defaultRequestParams(getBaseContext());
                                    // Unlike the nickname dialog there is no emptiness check, so
                                    // an empty message is posted as well.
                                    params.put("message", etMessage.getText().toString());

                                    HttpModel.post(getBaseContext(), "https://service.example/api/question_diary" +
                                            "/write_message.php", params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            super.onSuccess(statusCode, headers, response);

                                            try {
                                                // If the reply has no string data field, only the
                                                // stack trace is printed and the old message stays
                                                // on screen.
                                                tvMessage.setText(response.getString("data"));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public String getLanguageCode() {
        // Falls back to "en" until updateUserView has created the fragment.
        if(fragment != null)
            return fragment.getLanguageCode();

        return "en";
    }

    @Override
    public void reload() {
        // Relies on the fragment built by updateUserView; before the first profile reply the field
        // is still null.
        fragment.load();
    }

    /**
     * False until a profile has loaded, which keeps both edit dialogs closed while loading.
     */
    boolean isMyPage(){
        if(userSimpleData != null)
            return userSimpleData.isMy();
        return false;
    }

    /**
     * Runs from the updateUser callback. Each call builds a new fragment for data.idx and replaces
     * whatever is in flContent, so repeated loads do not stack lists.
     */
    void updateUserView(UserSimpleData data) {
        this.userSimpleData = data;
        pbUser.setVisibility(View.GONE);
        tvIdx.setText(data.toDisplayIdx());
        tvNickname.setText(data.toDisplayNickname());
        // INVISIBLE rather than GONE keeps the edit icons' space, so the rows do not shift between
        // own and other profiles.
        ivNickname.setVisibility(isMyPage() ? View.VISIBLE : View.INVISIBLE);
        ivMessage.setVisibility(isMyPage() ? View.VISIBLE : View.INVISIBLE);

        // A null message leaves the empty text set by updateUser.
        if(data.message != null) {
            tvMessage.setText(data.message);
        }

        fragment = new UserForumListFragment(data.idx);
        fragment.setOnItemListener(new QuestionListFragment.OnItemListener() {
            @Override
            public void onEdit(QuestionData questionData) {
                showQuestionDialog(questionData.idx, questionData.content);
            }

            // Taps on a question do nothing on this screen; only edit opens the question dialog.
            @Override
            public void onClick(QuestionData questionData) {
            }
        });
        // commitAllowingStateLoss lets the replace run even if the reply arrives after state was
        // saved; any exception is swallowed and the old list stays.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commitAllowingStateLoss();
        } catch (Exception e){

        }
    }

    /**
     * Both fields are set only in updateUserView and are null until the first successful profile
     * load.
     */
    UserForumListFragment fragment;
    UserSimpleData userSimpleData;

    /**
     * Clears the texts and shows the spinner before posting; the spinner is hidden only in
     * updateUserView, so if no success arrives it keeps spinning.
     */
    private void updateUser(int userIdx) {
        RequestParams params = HttpModel.defaultRequestParams(this);
        params.put("user_idx", userIdx);

        tvIdx.setText("");
        tvNickname.setText("");
        tvMessage.setText("");
        pbUser.setVisibility(View.VISIBLE);

        HttpModel.post(this, "https://service.example/api" +
                "/question_diary/find_user_message.php", params, new HttpModel.OnHTTPGsonListener<UserSimpleData>(UserSimpleData.class){
            @Override
            public void onSuccess(UserSimpleData data) {
                updateUserView(data);
            }
        });
    }

    @Override
    public int getOrderNum() {
        return 0;
    }

    @Override
    public int getDiaryTheme() {
        return R.style.ForumTheme;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the resolved index; on recreation onCreate applies it only under the intent check
        // described there.
        outState.putInt(KEY_USER_IDX, userIdx);
    }
}
