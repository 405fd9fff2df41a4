/*
 * Registers the app's notification channel and hands out builders bound to it. Both the
 * constructor and Builder call createChannel first, so a notification built here names a channel
 * already registered on Android 8.0 and later; below that version, NotificationCompat leaves the
 * channel id unused.
 */
package com.dordalio.questiondiary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The app's one notification channel, named by R.string.channel_name.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "question_diary";

    public NotificationHelper(Context context) {
        createChannel(context);
    }

    /**
     * 알림 채널의 노티피케이션 빌더
     */
    public static NotificationCompat.Builder Builder(Context context) {
        createChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Creating a channel that exists only updates its name.
     */
    private static void createChannel(Context context) {
        // NotificationChannel exists only from API 26 (O), so older devices skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
