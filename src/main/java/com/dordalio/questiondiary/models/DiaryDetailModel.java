/*
 * Fetches one diary by index and converts its data object into DiaryDetailData with Gson.
 */
package com.dordalio.questiondiary.models;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.models.datas.DiaryDetailData;

import org.json.JSONObject;

public class DiaryDetailModel extends HttpModel{
    public static final String NAME = "DiaryDetailModel";

    @Override
    public String getName() {
        return NAME;
    }

    public void post(final int diary_idx, OnHTTPListener<DiaryDetailData> onHTTPListener){
        RequestParams params = new RequestParams();
        // Only diary_idx is set here; HttpModel.post adds the default parameters.
        params.put("diary_idx", diary_idx);
        post(HTTPConfig.DOMAIN + HTTPConfig.SHOW_DIARY, params, onHTTPListener);
    }

    @Override
    public Object parse(Object data) {
        DiaryDetailData res = null;
        // A null data value stays null instead of being parsed; otherwise data must be a
        // JSONObject for the cast.
        if(data != null){
            res = new Gson().fromJson(((JSONObject) data).toString(), DiaryDetailData.class);
        }
        return res;
    }
}
