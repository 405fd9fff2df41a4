/*
 * Keeps one daily reminder alarm going by hand: each call to save cancels the current alarm and
 * sets a single one-shot broadcast to DiaryBroadcastReceiver at the stored hour and minute. That
 * receiver calls save again when it fires, so the chain continues day by day. Static helpers check
 * whether exact alarms are allowed and, on API S and later, open the system screen to grant it.
 */
package com.dordalio.questiondiary.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dordalio.questiondiary.models.datas.AlarmData;

import java.util.Calendar;

public class AlarmInitializeReceiver extends BaseAlarmInitializeReceiver {
    /**
     * 알람을 초기화 합니다.
     * @param context Context
     */
    @Override
    public void initializeAlarm(Context context) {
        save(context);
    }

    public static boolean save(Context context) {
        return save(context, new AlarmData(context));
    }

    public static boolean checkAlarmReminderPermission(Context context) {
        // Below API S no grant is needed, so the check passes without asking AlarmManager.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    public static void showSettingAlarmReminder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 알람 저장 하기
     * @param context Context
     * @param alarm AlarmData
     */
    public static boolean save(Context context, AlarmData alarm) {
        Intent intent = new Intent(context, DiaryBroadcastReceiver.class);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Request code 0 and the same intent match the alarm set earlier, so getBroadcast returns
        // that PendingIntent and the cancel below removes it before a new one is set.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = flag | PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        boolean result = false;
        if(pIntent != null) {
            am.cancel(pIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // From API UPSIDE_DOWN_CAKE every alarm this app has set is cancelled as well, not
                // only this one.
                am.cancelAll();
            }
        }
        // A new alarm is set and true returned only when getWeekNum() is above zero; otherwise the
        // old alarm stays cancelled and false is returned.
        if(alarm.getWeekNum() > 0) {
            Calendar calNow = Calendar.getInstance();
            Calendar calSet = (Calendar) calNow.clone();

            calSet.set(Calendar.HOUR_OF_DAY, alarm.getHourOfDay());
            calSet.set(Calendar.MINUTE, alarm.getMinute());
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            // A time already passed today moves to tomorrow: at 21:30 with 21:00 stored, the alarm
            // is set for 21:00 the next day.
            if (calSet.getTimeInMillis() < calNow.getTimeInMillis())
                calSet.add(Calendar.DAY_OF_MONTH, 1);

            if(pIntent != null) {
                // setExact exists from API M and needs the exact-alarm grant from API S. Otherwise
                // set is used, which the system may defer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkAlarmReminderPermission(context)) {
                    am.setExact(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pIntent);
                }
            }
            result = true;


        }
        return result;
    }
}
