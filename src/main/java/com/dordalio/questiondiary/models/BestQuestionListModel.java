/*
 * Requests the best-question endpoint, reusing LatelyQuestionListModel's parameters and
 * QuestionData parsing; only the URL differs.
 */
package com.dordalio.questiondiary.models;

public class BestQuestionListModel extends LatelyQuestionListModel{

    public BestQuestionListModel(int forum_only) {
        super(forum_only);
    }

    public BestQuestionListModel() {
        super();
    }

    @Override
    protected String getURL() {
        return HTTPConfig.DOMAIN + HTTPConfig.SELECT_BEST_QUESTION;
    }
}
