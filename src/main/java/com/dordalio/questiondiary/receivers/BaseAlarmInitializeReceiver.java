package com.dordalio.questiondiary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the alarm when it is received (BOOT_COMPLETED).
 */
public abstract class BaseAlarmInitializeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        initializeAlarm(context);
    }

    /**
     * 알람을 초기화 합니다.
     * @param context Context
     */
    public abstract void initializeAlarm(Context context);
}
