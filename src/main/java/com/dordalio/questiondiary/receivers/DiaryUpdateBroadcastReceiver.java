/*
 * Refreshes the widget when a diary is checked, then cancels any pending broadcast to this
 * receiver, if one exists.
 */
package com.dordalio.questiondiary.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dordalio.questiondiary.Widget;
import com.dordalio.questiondiary.models.datas.DiaryListData;

public class DiaryUpdateBroadcastReceiver extends DiaryBroadcastReceiver{

    /**
     * 일기가 확인되었을 때 처리 합니다.
     * 1. 위젯 업데이트
     * 2. 현재 알람 정지
     *
     * @param context Context
     * @param diaryListData DiaryListData
     */
    public void OnCheckedDiary(Context context, DiaryListData diaryListData) {

        Widget.widgetUpdate(context);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = buildPendingIntent(context);

        if(pIntent != null) {
            am.cancel(pIntent);
            pIntent.cancel();
        }
    }

    public static PendingIntent buildPendingIntent(Context context) {
        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists, so
        // OnCheckedDiary skips the cancel in that case; request code 1000 keeps it apart from the
        // code 0 alarm that save sets.
        int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, 1000, new Intent(context, DiaryUpdateBroadcastReceiver.class), flag);
    }
}
