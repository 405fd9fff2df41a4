/*
 * Adapts the byte-array HTTP response handler for login calls. A successful body is parsed as JSON
 * and passed to the JSONObject overload of onSuccess, which subclasses override. A 403 failure
 * opens the email verification screen.
 */
package com.dordalio.questiondiary;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private final Context context;

    public LoginAsyncHttpResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes the bytes with the platform default charset.
        String result = new String(responseBody);
        try {
            JSONObject jobject = new JSONObject(result);
            onSuccess(statusCode, headers, jobject);
        } catch (JSONException e) {
            // A body that is not a JSON object becomes an unchecked exception rather than a
            // failure callback.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Only 403 is handled; every other failure status is ignored.
        if (statusCode == 403) {
            Intent i = new Intent(context, EmailVerificationActivity.class);
            // Needed because the stored Context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Empty by default, so subclasses override only the parsed-JSON callback.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
    }
}
