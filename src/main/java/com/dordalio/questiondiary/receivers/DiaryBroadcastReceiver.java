/*
 * Handles the reminder alarm. It first reschedules the next day's alarm, then vibrates and posts a
 * notification only if the stored alarm is switched on and today's weekday is among the chosen
 * days. The notification opens LaunchActivity in a fresh task and shows the date taken from
 * Widget.getRegistration.
 */
package com.dordalio.questiondiary.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.dordalio.questiondiary.LaunchActivity;
import com.dordalio.questiondiary.NotificationHelper;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.Widget;
import com.dordalio.questiondiary.models.datas.AlarmData;
import com.dordalio.questiondiary.models.datas.WeekData;

import java.text.DateFormat;
import java.util.Calendar;

public class DiaryBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Rescheduling comes before any check, so the daily chain of one-shot alarms continues even on
	 * days that get no notification.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// 알람 날짜 저장
		AlarmInitializeReceiver.save(context);

		AlarmData alarmData = new AlarmData(context);
		boolean bAlarm = alarmData.isTrigger();
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = alarmData.weekData.getWeekIndexByCalendar(cal);

		WeekData.WEEK week = alarmData.findWeekByIdx(dayOfWeek);

		if(bAlarm && alarmData.weekData.containWeek(week)) {
			// 진동 모드 또는 일반 모드일 경우에만 진동 발생
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Silent mode skips the vibration, but the notification is still shown.
			switch(audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
			case AudioManager.RINGER_MODE_NORMAL:
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(300L);
				break;
			}
			showNotification(context);
		}
	}

	/**
	 * 노티피케이션을 보여줍니다.
	 * @param context Context
	 */
	private void showNotification(Context context) {

		NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


		NotificationCompat.Builder b = NotificationHelper.Builder(context);
		Intent i = new Intent(context, LaunchActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
		// notification.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = flag | PendingIntent.FLAG_MUTABLE;
		}
		b.setContentIntent(PendingIntent.getActivity(context, 0, i, flag));
		b.setSmallIcon(R.mipmap.m_icon);
		b.setTicker(context.getString(R.string.new_question));
		b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
		b.setContentTitle(context.getString(R.string.new_question));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Widget.getRegistration(context));
		// The date uses the MEDIUM style of the default locale, built from the millis that
		// Widget.getRegistration returns.
		b.setContentText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.getTime()));
		b.setAutoCancel(true);
		// The id is fixed at 0, so a new notification replaces any earlier one still showing.
		notiManager.notify(0, b.build());
	}
}
