/*
 * Uses the recent-question endpoint and parser, adding good set to 2 to each request's parameters.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class PopularityQuestionListModel extends LatelyQuestionListModel{
    public PopularityQuestionListModel() {
        super();
    }

    public PopularityQuestionListModel(int forum_only) {
        super(forum_only);
    }

    protected RequestParams defaultRequestParams(Context context){
        // The parent's forum_only and language are kept.
        RequestParams params = super.defaultRequestParams(context);
        params.put("good", 2);
        return params;
    }
}
