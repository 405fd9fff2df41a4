/*
 * Base for request models: one static AsyncHttpClient, created by the first instance built,
 * carries every post. Each request gets default parameters added (android_id, whatever
 * UserInfo.applyEmail adds, and a locale language), and its URL passes through serverUrl. A
 * successful JSON reply has its status read and its data field converted by the subclass's parse
 * before the OnHTTPListener callbacks run. OnHTTPGsonListener is a separate handler that decodes
 * data with Gson into a given class.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dordalio.questiondiary.LocaleController;
import com.dordalio.questiondiary.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import dordalio.models.BaseModelImpl;

public abstract class HttpModel extends BaseModelImpl {
    public static AsyncHttpClient client;

    public HttpModel() {
        // The client is static and shared, so all models send through the same instance.
        if(client == null){
            client = new AsyncHttpClient();
        }
    }

    public void post(String url, RequestParams params, final OnHTTPListener onHTTPListener){
        post(null, url, params, onHTTPListener);
    }

    public void post(Context context, String url, RequestParams params, final OnHTTPListener onHTTPListener){
        params = makeRequestParams(params);
        post(getContext(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("HTTPModel", "mbs_http_response : " + response.toString());
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing or non-integer status throws JSONException, which is printed, and
                    // no listener callback runs.
                    int status = parseResponseStatus(response);
                    Object responseData = null;
                    String responseDataStr = "";
                    if(response.has("data")){
                        // The data field goes through the subclass's parse; responseDataStr stays
                        // empty when data is absent or parses to null.
                        responseData = parse(response.get("data"));
                        if(responseData != null){
                            responseDataStr = responseData.toString();
                        }
                    }
                    if(onHTTPListener != null){
                        // Callback order: onSuccess(data) fires only for a 2xx status, then the
                        // two status overloads always fire. For example, status 404 with a data
                        // field skips the first and still fires onSuccess(404, data) and
                        // onSuccess(404, text).
                        if(checkResponseStatus(response)) {
                            onHTTPListener.onSuccess(responseData);
                        }
                        onHTTPListener.onSuccess(status, responseData);
                        onHTTPListener.onSuccess(status, responseDataStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport failures show the network toast, when a context is set, before
                // onNetworkFailure.
                failure();
                if(onHTTPListener != null){
                    onHTTPListener.onNetworkFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body is turned into text, "null" when absent, and handled like the
                // string failure.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    public static int parseResponseStatus(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt("status");
    }

    public static String parseResponseData(JSONObject jsonObject) throws JSONException {
        return parseResponseData(jsonObject, "");
    }

    public static String parseResponseData(JSONObject jsonObject, String defaultValue) throws JSONException {
        return jsonObject.has("data") ? jsonObject.getString("data") : defaultValue;
    }

    public static boolean checkResponseStatus(JSONObject jsonObject) throws JSONException {
        int status = parseResponseStatus(jsonObject);
        // Any status from 200 to 299 counts as success; anything below 200 or from 300 up does
        // not.
        return (status >= 200 && status < 300);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandlerInterface){
        Log.i("HTTPModel", "mbs_http : " + url);
        if(params != null){
            Log.i("HTTPModel", "mbs_http_params : " + params.toString());
        }
        // client is only created in the HttpModel constructor, so an instance must have been built
        // before this static call.
        client.post(context, serverUrl(url), params, responseHandlerInterface);
    }

    /**
     * With the system property questiondiary.server set (e.g. http://127.0.0.1:8080), the scheme
     * and host of the url are replaced by it; unset, the url stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("questiondiary.server");
        // A URL such as DOMAIN + LOGIN keeps its path, and only the part from the scheme up to the
        // first following slash is replaced. The property is used as a regex replacement string,
        // so $ or \ in it are treated specially.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public void post(String url, RequestParams params, final ResponseHandlerInterface responseHandlerInterface){
        // Unlike the static post, this overload takes no Context and adds the default parameters
        // itself.
        RequestParams requestParams = makeRequestParams(params);
        Log.i("HTTPModel", "mbs_http : " + url);
        if(params != null){
            Log.i("HTTPModel", "mbs_http_params : " + requestParams.toString());
        }
        client.post(serverUrl(url), requestParams, responseHandlerInterface);
    }

    public void failure() {
        if(getContext() != null){
            Toast.makeText(getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    public abstract Object parse(Object data);

    /**
     * Every callback is an empty default, so a listener overrides only the ones it needs.
     */
    public static abstract class OnHTTPListener<T>{
        public void onSuccess(T data){}
        public void onSuccess(int status, T data){}
        public void onSuccess(int status, String responseData){}
        public void onNetworkFailure(){}
    }


    /**
     * Decodes a 2xx reply's data field with Gson into classOfT and calls onSuccess; a null class
     * gives onSuccess(null), a non-2xx status calls onFailure(status), and any exception,
     * including a Gson parse error, is only printed.
     */
    public static abstract class OnHTTPGsonListener<T> extends JsonHttpResponseHandler{
        private Class<T> classOfT;
        public abstract void onSuccess(T data);
        public void onFailure(int status){}

        public OnHTTPGsonListener(Class<T> classOfT) {
            this.classOfT = classOfT;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try{
                if(checkResponseStatus(response)){
                    String dataStr = parseResponseData(response);
                    Log.i("##", "mbs_http_result : " + dataStr);
                    if(classOfT == null){
                        onSuccess(null);
                    }else {
                        onSuccess(new Gson().fromJson(dataStr, classOfT));
                    }
                }else{
                    onFailure(parseResponseStatus(response));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public RequestParams makeRequestParams(RequestParams params) {
        // Uses the model's own context, so UserInfo and the locale are read from it.
        return defaultRequestParams(getContext(), params);
    }

    public static RequestParams defaultRequestParams(Context context){
        return defaultRequestParams(context, null);
    }

    public static RequestParams defaultRequestParams(Context context, RequestParams params){
        if(params == null){
            params = new RequestParams();
        }
        // android_id is always written, replacing any value the caller put.
        params.put("android_id", UserInfo.getAndroidId(context));

        // params is reassigned to applyEmail's return value, so whatever object it returns is what
        // gets sent.
        params = UserInfo.applyEmail(params, context);
        // A caller-supplied language wins; the locale default fills in only a missing one.
        if(!params.has("language")) {
            params.put("language", LocaleController.toLanguageCode(new LocaleController(context).getDefault()));
        }
        return params;
    }
}
