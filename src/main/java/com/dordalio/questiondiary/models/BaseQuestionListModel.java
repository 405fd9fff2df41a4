/*
 * Fetches one page of questions per request for the paged board. load posts the page number with
 * forum_only and language on top of HttpModel's defaults, then reads data.totalPage and the
 * data.list text, which the subclass's parse turns into an array. Subclasses supply the URL and
 * parser and may add request parameters by overriding defaultRequestParams. Every outcome,
 * including errors, reaches the listener as a list, which is empty on failure.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseQuestionListModel<T> extends BaseBoardModel<T>{
    private String language = "";

    public void setLanguage(String language){
        // Only a changed language clears the loaded pages, so setting the same value again keeps
        // them.
        if(!this.language.equals(language)) {
            this.language = language;
            clear();
        }
    }

    private int forumOnly;

    public BaseQuestionListModel(){
        super();
        // -1 is sent as forum_only when no value is given.
        forumOnly = -1;
    }

    public BaseQuestionListModel(int forum_only){
        super();
        this.forumOnly = forum_only;
    }

    protected abstract String getURL();

    protected abstract T[] parse(String text);

    protected RequestParams defaultRequestParams(Context context){
        RequestParams params = HttpModel.defaultRequestParams(context);
        params.put("forum_only", forumOnly);
        // Put after HttpModel's defaults, so it replaces the locale language added there.
        params.put("language", language);
        return params;
    }

    @Override
    protected void load(Context context, int page, final OnLoadCompleteListener onLoadCompleteListener) {
        RequestParams params = defaultRequestParams(context);
        params.put("page", page);

        Log.i("##", "mbs_http : " + getURL());
        Log.i("##", "mbs_http_params : " + params.toString());
        HttpModel.post(context, getURL(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("##", "mbs_http_result : " + response.toString());
                try {
                    int status = response.getInt("status");
                    // Only status 200 passes the page on. Any other status, or a JSONException,
                    // gives the listener an empty list.
                    if(status == 200){
                        JSONObject object = response.getJSONObject("data");
                        // Comes before the listener call so that hasNext already sees the new
                        // total when the page is appended.
                        setTotalPage(object.getInt("totalPage"));
                        T[] arrays = parse(object.getString("list"));
                        ArrayList<T> list = new ArrayList<>();
                        // A null array from parse becomes an empty list rather than reaching the
                        // listener as null.
                        if(arrays != null){
                            list = new ArrayList<>(Arrays.asList(arrays));
                        }
                        onLoadCompleteListener.onLoadComplete(list);
                    }else{
                        onLoadCompleteListener.onLoadComplete(new ArrayList<T>());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadCompleteListener.onLoadComplete(new ArrayList<T>());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport failures show a toast before the empty list is delivered.
                Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
                onLoadCompleteListener.onLoadComplete(new ArrayList<T>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON error body is only turned into text, so both failure paths behave the
                // same.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}
