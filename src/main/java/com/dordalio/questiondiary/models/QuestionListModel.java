/*
 * Pages through the question endpoint with the shared question parser, sending an order_num fixed
 * at construction with every page request.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.models.datas.QuestionData;

public class QuestionListModel extends BaseQuestionListModel<QuestionData>{
    private int order_num;

    public QuestionListModel(int order_num) {
        // The no-argument parent constructor leaves forum_only at -1 for this list.
        super();
        this.order_num = order_num;
    }

    @Override
    protected String getURL() {
        return HTTPConfig.DOMAIN + HTTPConfig.SELECT_QUESTION;
    }

    @Override
    protected QuestionData[] parse(String text) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(text, QuestionData[].class);
    }

    @Override
    protected RequestParams defaultRequestParams(Context context) {
        RequestParams params = super.defaultRequestParams(context);
        // Added after forum_only and language, so each page request carries all three.
        params.put("order_num", order_num);
        return params;
    }
}
