/*
 * Loads one page of replies for a chosen question from the server and hands them to a listener as
 * a list. setQuestionIdx picks the question, and load sends the page and question index as POST
 * parameters. The JSON response gives the base class its total page count and carries a data
 * string that Gson turns into ReplyData objects. The listener is called only on a status of 200,
 * so other statuses, JSON errors or a null context leave it uncalled.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.models.datas.ReplyData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyModel extends BaseBoardModel<ReplyData> {
    /**
     * Stays -1 until setQuestionIdx is called, and that value is sent as is.
     */
    private int question_idx = -1;

    @Override
    protected void load(Context context, int page, final OnLoadCompleteListener onLoadCompleteListener) {
        if (context != null) {
            RequestParams params = HttpModel.defaultRequestParams(context, null);
            params.put("page", page);
            params.put("question_idx", question_idx);

            HttpModel.post(context, "https://app-server.example/api/question_diary/select_reply.php", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("##", "mbs_http_result : " + response);
                    try {
                        Log.i("##", "mbs_onSuccess : " + response.getInt("status"));
                        // Any other status falls through without calling the listener.
                        if (response.getInt("status") == 200) {
                            setTotalPage(response.getInt("totalPage"));
                            ReplyData[] results = new GsonBuilder().create().fromJson(response.getString("data"), ReplyData[].class);
                            // Gson returns null for a null or empty data string, so that case
                            // gives the listener an empty list rather than null.
                            onLoadCompleteListener.onLoadComplete(results == null ? new ArrayList<ReplyData>() : new ArrayList<>(Arrays.asList(results)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setQuestionIdx(int question_idx) {
        // Setting the same index again skips clear(), so only a real change of question touches
        // the inherited state.
        if (this.question_idx != question_idx) {
            clear();
        }
        this.question_idx = question_idx;
    }

}
