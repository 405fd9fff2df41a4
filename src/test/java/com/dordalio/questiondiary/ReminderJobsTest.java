/*
 * Robolectric tests of the daily reminder: choosing days and a time in AlarmActivity, the
 * notification permission step, the alarm a save schedules, what a fired alarm posts, the boot
 * broadcast that re-arms it, and the exact or inexact choice. The fields share one application and
 * the shadows of its alarm and notification managers, so each test reads back the alarms and
 * notifications that the app code created through those same system services. The helpers drive
 * the flow. openAlarm reaches AlarmActivity through Settings. saveReminder writes AlarmData and
 * schedules it through AlarmInitializeReceiver.save. fire triggers the earliest pending alarm,
 * drains the main looper and returns everything posted so far.
 */
package com.dordalio.questiondiary;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordalio.questiondiary.models.datas.AlarmData;
import com.dordalio.questiondiary.models.datas.WeekData;
import com.dordalio.questiondiary.receivers.AlarmInitializeReceiver;
import com.dordalio.questiondiary.receivers.DiaryUpdateBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderJobsTest extends AppTestBase {
    /**
     * The application comes from Robolectric's runtime environment, so the service lookups below
     * reach the shadowed system services that the app code also uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
    /**
     * Shadow of the same AlarmManager the app schedules on; peekNextScheduledAlarm returns the
     * earliest pending alarm, which these tests treat as the reminder.
     */
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);
    /**
     * Records every notification posted during the test; fire reads it back.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    /**
     * Taps the alarm row, asserts that the started intent targets AlarmActivity, and builds that
     * activity from the captured intent so it receives whatever SettingActivity put in it.
     */
    private AlarmActivity openAlarm(SettingActivity settings) {
        settings.findViewById(R.id.rlAlarmContain).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /** Days and time chosen in AlarmActivity are scheduled once the permission is granted. */
    @Test
    public void dailyReminderIsSavedAndShownInSettings() {
        // The controller is kept so that Settings can be paused and resumed later, which makes it
        // show the saved reminder.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        AlarmActivity alarm = openAlarm(settings);
        // Weekdays are the default selection, and each day tap toggles one day: tapping Mon
        // removes it and tapping Sat adds it.
        assertEquals("Mon,  Tue,  Wed,  Thu,  Fri", text(alarm, R.id.tvWeek));
        alarm.findViewById(R.id.tvMon).performClick();
        alarm.findViewById(R.id.tvSat).performClick();
        assertEquals("Tue,  Wed,  Thu,  Fri,  Sat", text(alarm, R.id.tvWeek));

        alarm.findViewById(R.id.llTime).performClick();
        // The time row opens a TimePickerDialog. Setting 21:05 and pressing the positive button
        // runs the listener, which shows the time in 12-hour form as PM 09:05.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("PM 09:05", text(alarm, R.id.tvAmPm) + " " + text(alarm, R.id.tvHours) + ":" + text(alarm, R.id.tvMinutes));

        // Save first requests POST_NOTIFICATIONS. The test grants it on the shadow application and
        // then delivers the result to the activity by hand, because Robolectric only records the
        // request.
        alarm.findViewById(R.id.tvSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(alarm).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(alarm.getString(R.string.alarm_save_msg), ShadowToast.getTextOfLatestToast());

        // The trigger time, read in local time, must carry the chosen hour and minute; the date is
        // not checked because it depends on the current day.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // Reopening shows the saved days and hour, so the save reached AlarmData and was not held
        // only by the first screen.
        AlarmActivity reopened = openAlarm(settings);
        assertEquals("Tue,  Wed,  Thu,  Fri,  Sat 09", text(reopened, R.id.tvWeek) + " " + text(reopened, R.id.tvHours));
        // Pausing and resuming Settings makes it redraw its reminder summary; the week text there
        // is trimmed before the comparison.
        controller.pause().resume();
        assertEquals("PM 09:05 Tue  Wed  Thu  Fri  Sat", text(settings, R.id.tvAmPm) + " "
                + text(settings, R.id.tvHoursMinutes) + " " + text(settings, R.id.tvWeek).trim());
        // The switch is checked after a save. Each click flips it and stores the flag, which a
        // fresh AlarmData then reads back.
        CompoundButton trigger = settings.findViewById(R.id.scTrigger);
        assertTrue(trigger.isChecked());
        trigger.performClick();
        assertFalse(new AlarmData(app).isTrigger());
        trigger.performClick();
        assertTrue(new AlarmData(app).isTrigger());
    }

    /** Save with no day shows no_alarm_week_msg; a refused permission saves nothing. */
    @Test
    public void reminderSaveNeedsADayAndThePermission() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AlarmActivity alarm = openAlarm(settings);
        // Denying the permission before Save means the result is PERMISSION_DENIED, which must
        // show message_need_post_notifications and leave the stored time at 0.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarm.findViewById(R.id.tvSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(alarm).getLastRequestedPermission();
        alarm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(alarm.getString(R.string.message_need_post_notifications), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new AlarmData(app).getTime());

        // With the permission granted, tapping the five default weekdays clears the selection, so
        // tvWeek shows no_week.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (int id : new int[]{R.id.tvMon, R.id.tvTues, R.id.tvWed, R.id.tvThurs, R.id.tvFriday}) {
            alarm.findViewById(id).performClick();
        }
        assertEquals(alarm.getString(R.string.no_week), text(alarm, R.id.tvWeek));
        // Saving with no day must stop at the no_alarm_week_msg toast: no alarm is scheduled and
        // the stored time stays 0.
        alarm.findViewById(R.id.tvSave).performClick();
        assertEquals(alarm.getString(R.string.no_alarm_week_msg), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, new AlarmData(app).getTime());
    }

    /** Saves a reminder at 07:30 on every day but the skipped one (-1: none), as Save does. */
    private void saveReminder(int skippedDay) {
        // Builds the reminder directly instead of through the screen. Ordinals are compared with
        // skippedDay, so -1 matches no day and all seven days are added, while a real ordinal
        // removes just that day.
        AlarmData data = new AlarmData(app);
        for (WeekData.WEEK day : WeekData.WEEK.values()) {
            if (day.ordinal() != skippedDay) data.weekData.appendWeek(day);
            else data.weekData.removeWeek(day);
        }
        data.calendar.set(Calendar.HOUR_OF_DAY, 7);
        data.calendar.set(Calendar.MINUTE, 30);
        // save must report that the alarm was scheduled; data.save then persists the values, so
        // any later fresh AlarmData sees this reminder.
        assertTrue(AlarmInitializeReceiver.save(app, data));
        data.save();
    }

    /**
     * Fires the earliest alarm and idles the main looper so that the broadcast it sends is
     * handled. An alarm must still be pending afterwards, which shows that handling re-armed the
     * reminder. Returns every notification posted in the test so far, not only the new ones.
     */
    private List<Notification> fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertNotNull(alarms.peekNextScheduledAlarm());
        return notifications.getAllNotifications();
    }

    /** The fired alarm re-arms itself and posts new_question, which opens LaunchActivity. */
    @Test
    public void firedReminderPostsTheNewQuestionNotification() {
        // -1 skips no day, so today is a reminder day and exactly one notification is posted.
        saveReminder(-1);
        List<Notification> posted = fire();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The tap target is the intent saved in the content PendingIntent, and it must name
        // LaunchActivity.
        assertEquals(app.getString(R.string.new_question), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Another day or the switch off posts nothing; boot re-arms; a checked diary updates the widget. */
    @Test
    public void reminderRulesBootAndCheckedDiary() {
        // Today's index is the day skipped, so firing today posts nothing, although fire still
        // requires the alarm to re-arm.
        int today = new WeekData().getWeekIndexByCalendar(Calendar.getInstance());
        saveReminder(today);
        assertTrue(fire().isEmpty());
        // All days are set again but the switch is turned off, so the alarm still re-arms and
        // still posts nothing.
        saveReminder(-1);
        new AlarmData(app).setTrigger(false);
        assertTrue(fire().isEmpty());

        // Cancelling the pending reminder leaves no alarm, so the alarm found after the boot
        // broadcast can only come from the boot handling.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // The hour and minute are printed unpadded, so 7 and 30 give 7:30.
        assertEquals("7:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

        // A saved question with the current time and a pending DiaryUpdateBroadcastReceiver alarm
        // under request code 1000 form the state that OnCheckedDiary is run against.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(Widget.class, R.layout.widget_layout);
        Widget.saveData(app, "What made you smile today?", System.currentTimeMillis());
        Intent update = new Intent(app, DiaryUpdateBroadcastReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(app, 1000, update, PendingIntent.FLAG_MUTABLE);
        alarmManager.set(AlarmManager.RTC, 1L, pending);
        // OnCheckedDiary, called with a null second argument, must refresh the widget title, leave
        // buildPendingIntent returning null and remove the alarm registered above.
        new DiaryUpdateBroadcastReceiver().OnCheckedDiary(app, null);
        ShadowLooper.idleMainLooper();
        assertEquals("What made you smile today?",
                ((TextView) widgets.getViewFor(widget).findViewById(R.id.tvTitle)).getText().toString());
        assertNull(DiaryUpdateBroadcastReceiver.buildPendingIntent(app));
        assertFalse(alarms.getScheduledAlarms().stream().anyMatch(a -> pending.equals(a.operation)));
    }

    /** Without the exact-alarm grant the reminder is still set, inexact; with it, exact. */
    @Test
    public void reminderWithoutExactAlarmGrantIsSetInexact() {
        // The static flag sets what canScheduleExactAlarms reports. Without the grant the reminder
        // must still be scheduled, but with a window other than WINDOW_EXACT.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        saveReminder(-1);
        assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs());
        // With the grant, the earliest alarm after a second save must be exact.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        saveReminder(-1);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs());
    }

    /** The reminder is set on the minute, so one that fires re-arms for the next day, not at once again. */
    @Test
    public void reminderIsSetOnTheMinute() {
        saveReminder(-1);
        // triggerAtTime modulo 60000 ms is the part below a whole minute, and it must be 0: for
        // example 07:30:00.000, not 07:30:12.345.
        assertEquals(0, alarms.peekNextScheduledAlarm().triggerAtTime % 60000);
    }
}
