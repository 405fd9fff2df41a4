/*
 * Stores a set of weekdays as bits in one int, weekNum, with one bit per WEEK value taken from
 * weekByteList by ordinal. Days are added, removed and tested with bit operations. toIndexList
 * turns the set into day indices from 0 for Monday to 6 for Sunday. findWeekByIdx and
 * getWeekIndexByCalendar map between those indices, WEEK values and Calendar days.
 */
package com.dordalio.questiondiary.models.datas;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekData {
    public enum WEEK {monday, tuesday, wednesday, thursday, friday, saturday, sunday};
    public int[] weekByteList = {2, 4, 8, 16, 32, 64, 128};
    private int weekNum;

    public WeekData() {
        weekNum = 0;
    }
    public WeekData(int weekNum) {
        this.weekNum = weekNum;
        // A weekNum of 0 is replaced by Monday to Friday, 2+4+8+16+32 = 62, so an empty set comes
        // only from the no-argument constructor.
        if (weekNum == 0) {
            appendWeek(WEEK.monday);
            appendWeek(WEEK.tuesday);
            appendWeek(WEEK.wednesday);
            appendWeek(WEEK.thursday);
            appendWeek(WEEK.friday);
        }
    }
    public void appendWeek(WEEK day) {
        weekNum |= weekByteList[day.ordinal()];
    }
    public void removeWeek(WEEK day) {
        // Setting and then toggling the bit clears it whether or not it was set, e.g. removing
        // Tuesday (4) from 6 gives 6|4 = 6, then 6^4 = 2.
        weekNum |= weekByteList[day.ordinal()];
        weekNum ^= weekByteList[day.ordinal()];
    }
    public boolean containWeek(WEEK day) {
        int dayNum = weekByteList[day.ordinal()];
        return (weekNum & dayNum) == dayNum;
    }
    public int[] toIndexList() {
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < weekByteList.length; i++) {
            // Each day whose bit is set is added by position, so the result ascends from Monday.
            if ((weekByteList[i] & weekNum) != 0) {
                indexList.add(i);
            }
        }
        int[] checkedNum = new int[indexList.size()];
        for (int i = 0; i < indexList.size(); i++)
            checkedNum[i] = indexList.get(i);
        return checkedNum;
    }

    public WEEK[] getWeekList() {
        WEEK[] weekList = new WEEK[7];
        weekList[0] = WEEK.monday;
        weekList[1] = WEEK.tuesday;
        weekList[2] = WEEK.wednesday;
        weekList[3] = WEEK.thursday;
        weekList[4] = WEEK.friday;
        weekList[5] = WEEK.saturday;
        weekList[6] = WEEK.sunday;
        return weekList;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public WEEK findWeekByIdx(int idx) {
        WEEK[] weekList = getWeekList();
        // Wraps any index into 0 to 6; Java's % keeps the sign, so -1 stays -1 here and then
        // becomes 6, Sunday.
        idx = idx % weekList.length;
        if (idx < 0)
            idx += weekList.length;
        return weekList[idx];
    }

    public int getWeekIndexByCalendar(Calendar calendar) {
        int DOW = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, so Monday 2 gives 0, and Sunday gives 1-2 = -1,
        // corrected to 1+5 = 6.
        int week = DOW - 2;
        if (week < 0)
            week = DOW + 5;
        return week;
    }
}
