/*
 * Holds one question record as public fields only, with no logic or checks.
 */
package com.dordalio.questiondiary.models.datas;

public class QuestionData {
    public int idx;
    public int order_num;
    public String content;
    public String nickname;
    public int good;
    public int bad;
    public int my;
    public int comment_count;
    public int insert_user_idx;
    public int choice_count;
}
