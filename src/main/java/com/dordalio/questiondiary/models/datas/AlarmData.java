/*
 * Holds an alarm's chosen weekdays and time of day, backed by the shared preferences file
 * key_week_pref. The context constructor loads the stored day bitmask into WeekData and the stored
 * time into a Calendar. save writes both back, together with a trigger flag set to true. Day
 * labels, save, the trigger methods and getAmPmStr all read the context, so they need the
 * constructor that takes one.
 */
package com.dordalio.questiondiary.models.datas;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordalio.questiondiary.R;

import java.util.Calendar;

public class AlarmData {
    public static final int WEEK_LENGTH = 7;
    public static final String KEY_SHARED_PREF = "key_week_pref";
    public static final String KEY_WEEK = "key_week";
    public static final String KEY_TIME = "key_time";
    public static final String KEY_WEEK_TRIGGER = "key_trigger";
    public WeekData weekData;
    public Calendar calendar;
    private String[] weekStrList;
    private Context context;
    /**
     * Holds the time loaded at construction; save does not update it, so it no longer matches the
     * calendar after a changed time is saved.
     */
    private long time = 0;

    public AlarmData() {
        weekData = new WeekData(0);
        calendar = Calendar.getInstance();
        init();
    }
    public AlarmData(Context context) {
        this.context = context;
        // A stored value of 0, or no value, makes WeekData preset Monday to Friday.
        int weekNum = getSharedPreferences(context).getInt(KEY_WEEK, 0);
        weekData = new WeekData(weekNum);
        calendar = Calendar.getInstance();
        time = getSharedPreferences(context).getLong(KEY_TIME, 0);
        // With no stored time the calendar keeps the current moment.
        if(time > 0) {
            calendar.setTimeInMillis(time);
        }
        init();
    }
    private void init() {
        weekStrList = new String[AlarmData.WEEK_LENGTH];
        // Without a context all seven labels stay null.
        if(context == null) return;
        weekStrList[0] = context.getString(R.string.mon);
        weekStrList[1] = context.getString(R.string.tues);
        weekStrList[2] = context.getString(R.string.wed);
        weekStrList[3] = context.getString(R.string.thurs);
        weekStrList[4] = context.getString(R.string.friday);
        weekStrList[5] = context.getString(R.string.sat);
        weekStrList[6] = context.getString(R.string.sun);
    }
    public void save() {
        // Always sets the trigger to true, so an earlier setTrigger(false) is undone by the next
        // save.
        getSharedPreferences(context).edit().putBoolean(KEY_WEEK_TRIGGER, true).putInt(KEY_WEEK, weekData.getWeekNum()).putLong(KEY_TIME, calendar.getTimeInMillis()).apply();
    }
    public int getWeekNum() {
        return weekData.getWeekNum();
    }
    /**
     * Index 0 is Monday through 6 for Sunday, matching WeekData's WEEK order; indices outside 0 to
     * 6 throw.
     */
    public String getWeekStr(int idx) {
        return weekStrList[idx];
    }
    public WeekData.WEEK findWeekByIdx(int idx) {
        return weekData.findWeekByIdx(idx);
    }
    public boolean isTrigger() {
        return context.getSharedPreferences(AlarmData.KEY_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(KEY_WEEK_TRIGGER, false);
    }
    public void setTrigger(boolean isTrigger) {
        context.getSharedPreferences(AlarmData.KEY_SHARED_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_WEEK_TRIGGER, isTrigger).apply();
    }
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public String getAmPmStr() {
        String pmStr = context.getString(R.string.pm);
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            pmStr = context.getString(R.string.am);
        }
        return pmStr;
    }
    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public long getTime() {
        return time;
    }
}
