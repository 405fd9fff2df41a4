/*
 * Narrows the inherited question list request to one user by adding target_user_idx to the
 * parent's default parameters.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class UserQuestionListModel extends LatelyQuestionListModel {
    private int user_idx;
    public UserQuestionListModel(int type, int user_idx) {
        super(type);
        this.user_idx = user_idx;
    }
    /**
     * Leaves user_idx at 0, and that 0 is still sent as target_user_idx.
     */
    public UserQuestionListModel() {}

    @Override
    protected RequestParams defaultRequestParams(Context context) {
        RequestParams params = super.defaultRequestParams(context);
        params.put("target_user_idx", user_idx);
        return params;
    }
}
