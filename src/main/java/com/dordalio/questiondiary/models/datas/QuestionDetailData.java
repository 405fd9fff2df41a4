/*
 * Adds no fields or methods, so it carries exactly the question fields it inherits.
 */
package com.dordalio.questiondiary.models.datas;

public class QuestionDetailData extends QuestionData {
}
