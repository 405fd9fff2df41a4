/*
 * Holds one reply as public fields; ReplyModel fills arrays of it from the server's data string
 * with Gson.
 */
package com.dordalio.questiondiary.models.datas;

public class ReplyData {
    public int idx;
    public int user_idx;
    public String nickname;
    public String content;
    public String registration_date;
    public int good;
    public int my;
}
