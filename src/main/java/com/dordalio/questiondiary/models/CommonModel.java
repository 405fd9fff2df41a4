/*
 * A general-purpose HttpModel whose parse hands back the response's data value unchanged, so
 * listeners receive the raw JSON value.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

public class CommonModel extends HttpModel{
    public static final String NAME = "CommonModel";

    public CommonModel(Context context){
        applyContext(context);
    }

    public CommonModel() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object parse(Object data) {
        return data;
    }
}
