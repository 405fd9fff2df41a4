/*
 * Uses the recent-question endpoint and parser, adding my_question set to 1 to each request.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class MyQuestionListModel extends LatelyQuestionListModel{
    public MyQuestionListModel(int forum_only) {
        super(forum_only);
    }

    public MyQuestionListModel() {
        super();
    }

    protected RequestParams defaultRequestParams(Context context){
        // forum_only and language from the parent stay in place.
        RequestParams params = super.defaultRequestParams(context);
        params.put("my_question", 1);
        return params;
    }
}
