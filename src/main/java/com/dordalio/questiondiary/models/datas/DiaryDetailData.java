/*
 * Extends the diary list record with a content string, inheriting its date parsing and flag
 * helpers.
 */
package com.dordalio.questiondiary.models.datas;

public class DiaryDetailData extends DiaryListData {
    public String content;
}
