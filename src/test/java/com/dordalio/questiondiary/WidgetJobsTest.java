/*
 * Robolectric tests of the home-screen widget, and of MainActivity's back-press rating prompt and
 * notification permission request. main() grants POST_NOTIFICATIONS before building MainActivity,
 * so only a test that builds the activity itself sees the request. Widget views are read through
 * ShadowAppWidgetManager, and dates are compared in the default MEDIUM format. The back-press
 * count carries over between MainActivity instances, so the rating tests spread nineteen presses
 * and the twentieth over two launches.
 */
package com.dordalio.questiondiary;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget, and MainActivity's back press and notification permission. */
public class WidgetJobsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity main() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the text of one view in the widget's current remote layout.
     */
    private static String widgetText(ShadowAppWidgetManager widgets, int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private static String dateText(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /** MainActivity's list feeds the widget its first question and date; a tap opens LaunchActivity. */
    @Test
    public void widgetShowsTheDaysQuestionAndOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A newly created widget shows new_question before any data has been saved.
        int id = widgets.createWidget(Widget.class, R.layout.widget_layout);
        String newQuestion = app.getString(R.string.new_question);
        assertEquals(newQuestion, widgetText(widgets, id, R.id.tvTitle));

        // Opening main loads the list and feeds the widget. The title changes asynchronously, so
        // the test polls until it is no longer new_question.
        main();
        waitUntil(() -> !newQuestion.equals(widgetText(widgets, id, R.id.tvTitle)));
        assertEquals("What made you smile today?", widgetText(widgets, id, R.id.tvTitle));
        assertEquals(dateText(System.currentTimeMillis()), widgetText(widgets, id, R.id.tvRegistration));

        // Clicking the root view fires the widget's pending intent, and the started activity is
        // read from the application.
        widgets.getViewFor(id).findViewById(R.id.widget_layout).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
    }

    /** A question saved on another day shows new_question beside that day's date. */
    @Test
    public void widgetShowsNewQuestionWhenTheSavedDateIsNotToday() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget_layout);
        // A time one day back, so the saved date is not today.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        Widget.saveData(app, "Old question", yesterday);
        // widgetUpdate is called directly and the looper idled so that the redraw finishes before
        // reading. The title falls back to new_question while the saved date is still shown.
        Widget.widgetUpdate(app);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.new_question), widgetText(widgets, id, R.id.tvTitle));
        assertEquals(dateText(yesterday), widgetText(widgets, id, R.id.tvRegistration));
    }

    /** The 20th back press (counted across launches) asks for a rating; its button opens the store. */
    @Test
    public void twentiethBackPressAsksForARating() {
        MainActivity first = main();
        // Nineteen presses stay below the prompt: they finish the activity and no dialog appears.
        for (int i = 1; i < 20; i++) first.onBackPressed();
        assertTrue(first.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // On a second launch the twentieth press shows the appraisal dialog instead of closing.
        MainActivity again = main();
        again.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.message_appraisal),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Positive opens the app's store page and keeps MainActivity open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dordalio.questiondiary", store.getDataString());
        assertFalse(again.isFinishing());
    }

    /** The rating's cancel closes the screen; the 21st press goes back without asking again. */
    @Test
    public void ratingCancelClosesAndLaterPressesDoNotAsk() {
        MainActivity first = main();
        for (int i = 1; i < 20; i++) first.onBackPressed();
        MainActivity asked = main();
        asked.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative closes MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(asked.isFinishing());

        // On a third launch the twenty-first press finishes at once. The latest dialog is still
        // the earlier one, so no new prompt was shown.
        MainActivity later = main();
        later.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(later.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** MainActivity asks for the notification permission on start, unless it is granted. */
    @Test
    public void mainAsksForTheNotificationPermissionOnStart() {
        // Built without main(), so the permission is not granted and starting the activity
        // requests it.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // main() grants the permission first, so no request is recorded.
        assertNull(shadowOf(main()).getLastRequestedPermission());
    }
}
