/*
 * Pages through the recent-question endpoint and parses each page's list text into QuestionData
 * with Gson.
 */
package com.dordalio.questiondiary.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dordalio.questiondiary.models.datas.QuestionData;

public class LatelyQuestionListModel extends BaseQuestionListModel<QuestionData>{
    public LatelyQuestionListModel(int forum_only) {
        super(forum_only);
    }

    public LatelyQuestionListModel() {
        super();
    }

    @Override
    protected String getURL() {
        return HTTPConfig.DOMAIN + HTTPConfig.SELECT_LATELY_QUESTION;
    }

    @Override
    protected QuestionData[] parse(String text) {
        Gson gson = new GsonBuilder().create();
        // A list text of null gives a null array, which the base class turns into an empty page.
        return gson.fromJson(text, QuestionData[].class);
    }
}
