/*
 * Home-screen widget that shows either a new-question prompt or a saved message, with the date of
 * the saved registration time, and opens LaunchActivity when tapped. The message and timestamp
 * live in a private preferences file written by saveData. widgetUpdate broadcasts an update to
 * this provider; onReceive turns that into onUpdate for every placed instance, and onUpdate
 * rebuilds each view from the preferences. checkNewQuestion compares calendar days, so the prompt
 * replaces the message once the saved time is on a different local day from now.
 */
package com.dordalio.questiondiary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Widget extends AppWidgetProvider {
    /**
     * Name of the preferences file; KEY_MESSAGE and KEY_REGISTRATION are keys inside it.
     */
    public static final String KEY_PREF = "widget_pref";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_REGISTRATION = "registration";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
    }

    public static String getMessage(Context context) {
        return getSharedPreferences(context).getString(KEY_MESSAGE, "");
    }

    public static Long getRegistration(Context context) {
        // Epoch milliseconds, or 0 when nothing was saved; 0 falls on a past day, so
        // checkNewQuestion then returns true.
        return getSharedPreferences(context).getLong(KEY_REGISTRATION, 0);
    }

    public static void saveData(Context context, String message, long registration) {
        // apply() updates the in-memory values at once and writes to disk later, so a widgetUpdate
        // right after this call already reads the new data.
        getSharedPreferences(context).edit().putString(KEY_MESSAGE, message)
                .putLong(KEY_REGISTRATION, registration).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();
        // The base class calls onUpdate only when the intent carries widget ids; the intent from
        // widgetUpdate has none, so every id for this provider is looked up here.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    public static boolean checkNewQuestion(Context context){
        Calendar registrationCal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        registrationCal.setTimeInMillis(Widget.getRegistration(context));

        // Only the calendar day in the default time zone counts: a save at 23:59 and now at 00:01
        // next day give different strings and return true; 00:01 and 23:59 on one day return
        // false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String registrationStr = sdf.format(registrationCal.getTime());
        String nowStr = sdf.format(cal.getTime());

        return !registrationStr.equals(nowStr);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing to draw when no instance is placed.
        if(appWidgetIds == null || appWidgetIds.length <= 0) {
            return;
        }

        Calendar registrationCal = Calendar.getInstance();
        registrationCal.setTimeInMillis(Widget.getRegistration(context));

        // Strings are read from the wrapped context from here on.
        context = LocaleContextWrapper.wrap(context);
        Intent launchIntent = new Intent(context, LaunchActivity.class);

        if(appWidgetIds != null) {
            for (int i = 0; i<appWidgetIds.length; i++) {
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                int widgetId = appWidgetIds[i];
                // Evaluated per instance, but every instance gets the same text.
                String messageStr = checkNewQuestion(context) ? context.getString(R.string.new_question) : getMessage(context);

                // CLEAR_TASK together with NEW_TASK opens LaunchActivity in a fresh task, dropping
                // any screens the app already had open.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT gives all instances one shared
                // PendingIntent, refreshed on each pass.
                PendingIntent pending = PendingIntent.getActivity(context, 0, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rv.setOnClickPendingIntent(R.id.widget_layout, pending);
                rv.setTextViewText(R.id.tvTitle, messageStr);

                // Medium date style in the default locale, e.g. a short month name, day and year.
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
                rv.setTextViewText(R.id.tvRegistration, formatter.format(registrationCal.getTime()));

                appWidgetManager.updateAppWidget(widgetId, rv);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Call after saveData to redraw every instance; the explicit component means only this
     * provider receives the broadcast.
     */
    public static void widgetUpdate(Context context) {
        Intent intent = new Intent(context, Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }
}
