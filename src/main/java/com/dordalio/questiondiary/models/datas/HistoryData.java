/*
 * Holds an index and an order number as public fields with no behaviour.
 */
package com.dordalio.questiondiary.models.datas;

public class HistoryData {
    public int idx;
    public int order_num;
}
