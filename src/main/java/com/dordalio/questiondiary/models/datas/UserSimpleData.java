/*
 * Holds a user's index, nickname and message, with helpers that format them for display.
 */
package com.dordalio.questiondiary.models.datas;

public class UserSimpleData {
    public int idx;
    public String nickname;
    public int my;
    public String message;

    public String toDisplayIdx() {
        return "#" + idx;
    }
    public String toDisplayNickname() {
        // Falls back to the index form only when nickname is null, e.g. idx 12 gives #12; an empty
        // nickname is returned as is.
        String display = toDisplayIdx();
        if (nickname != null)
            return nickname;
        return display;
    }
    public boolean isMy() {
        return my != 0;
    }
}
