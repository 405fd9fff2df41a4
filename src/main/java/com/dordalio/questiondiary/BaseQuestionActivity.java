/*
 * Base screen for activities that write or delete questions. It opens WriteQuestionActivity
 * through a result launcher and, when that screen returns RESULT_OK, calls reload(), an empty hook
 * that subclasses override to refresh. writeQuestion and deleteQuestion post to the question API
 * through HttpModel, call reload() after a successful response and report the outcome through an
 * optional CallbackComplete. Subclasses supply the language code and order number that go into
 * both the editor extras and the request parameters.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.models.HttpModel;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public abstract class BaseQuestionActivity extends BaseActivity {
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because result launchers must be registered before the activity
        // starts; showQuestionDialog relies on it being set.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            reload();
                        }
                    }
                });
    }

    /**
     * 다이얼로그 보여주기
     */
    protected void showQuestionDialog(int question_idx, String content) {
        // The two-argument form passes 0 for forum_only.
        showQuestionDialog(question_idx, content, 0);
    }

    /**
     * 다이얼로그 보여주기
     */
    protected void showQuestionDialog(int question_idx, String content, int forum_only) {
        Intent intent = new Intent(this, WriteQuestionActivity.class);
        intent.putExtra("key_question_idx", question_idx);
        intent.putExtra("key_content", content);
        intent.putExtra("key_owner_only", forum_only);
        intent.putExtra("key_language_code", getLanguageCode());
        intent.putExtra("key_order_num", getOrderNum());
        // The editor's result comes back through the callback registered in onCreate, not from
        // this call.
        resultLauncher.launch(intent);
    }

    protected RequestParams makeRequestParams(int question_idx, String content) {
        RequestParams params = HttpModel.defaultRequestParams(this);
        params.put("question_idx", question_idx);
        params.put("content", content);
        params.put("order_num", getOrderNum());
        // Requests built here always send forum_only as 0.
        params.put("forum_only", 0);
        String languageCode = getLanguageCode();
        // A null language code from the subclass falls back to the device default locale,
        // converted by LocaleController.
        if (languageCode == null) {
            LocaleController localeController = new LocaleController(this);
            languageCode = LocaleController.toLanguageCode(localeController.getDefault());
        }
        params.put("language", languageCode);
        return params;
    }

    protected void writeQuestion(int question_idx, String content) {
        writeQuestion(question_idx, content, null);
    }

    protected void writeQuestion(int question_idx, String content, final CallbackComplete complete) {
        RequestParams params = makeRequestParams(question_idx, content);
        HttpModel.post(this, "https://api-server.example/api/question_diary/write_question.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("##", "mbs_onSuccess");
                try {
                    String result = new String(responseBody);
                    JSONObject json = new JSONObject(result);
                    // Throws when the body is not JSON or has no integer "data" field, which
                    // routes an HTTP success with an unexpected body into the catch and onFailure.
                    json.getInt("data");

                    if (complete != null) {
                        // The callback gets the raw body before reload() runs.
                        complete.onSuccess(statusCode, result);
                    }

                    reload();

                } catch (Exception ex) {
                    Log.i("##", "");
                    if (complete != null) {
                        // Here statusCode is the success status, for example 200, because only
                        // parsing failed.
                        complete.onFailure(statusCode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("##", "mbs_onFailure : " + statusCode);

                if (complete != null) {
                    complete.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to refresh their data after a write, a delete or
     * RESULT_OK from the editor.
     */
    public void reload() {
    }

    protected void deleteQuestion(int question_idx, final CallbackComplete complete) {
        RequestParams params = HttpModel.defaultRequestParams(this);
        params.put("question_idx", question_idx);
        HttpModel.post(this, "https://api-server.example/api/question_diary/delete_question.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Unlike writeQuestion, reload() runs before the callback here, and the callback
                // message is always empty.
                reload();

                if (complete != null) {
                    complete.onSuccess(statusCode, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (complete != null) {
                    complete.onFailure(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes JSON error responses into the string variant; a null errorResponse
                // becomes the text "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /** 언어 정보 */
    public abstract String getLanguageCode();

    /**
     * Order number sent as order_num in requests and passed to the editor as key_order_num.
     */
    public abstract int getOrderNum();

    /**
     * Optional result listener for write and delete; onFailure receives only the HTTP status.
     */
    public interface CallbackComplete {
        public void onSuccess(int statusCode, String message);
        public void onFailure(int statusCode);
    }
}
