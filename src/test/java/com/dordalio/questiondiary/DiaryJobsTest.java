/*
 * Robolectric tests for the diary list on MainActivity, adding and deleting diaries, revealing a
 * question through EffectActivity and WriteActivity, and resetting from SettingActivity, all
 * against a live server. Each test opens MainActivity with openMain, which waits for the first
 * load. It then drives the screen and compares the list with serverDiaries, which reads page 0 of
 * this user's diaries straight from the server. To move between screens, a test reads the intent
 * the current activity started and builds the next activity from it. It pauses and stops
 * MainActivity meanwhile, then restarts it to check what it shows on return.
 */
package com.dordalio.questiondiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (Diary list), 4 (Add a question), 5 (Delete), 6 (Reveal) and 10 (Reset). */
public class DiaryJobsTest extends DiaryTestBase {
    /**
     * A fresh open lists exactly one diary, so the server's first entry is the row shown. Its
     * question stays GONE behind the hide icon, while the widget already carries the question
     * text.
     */
    @Test
    public void listShowsTheDaysDiaryNumberedDatedAndHidden() throws Exception {
        MainActivity main = openMain().get();
        assertEquals(1, list(main).getCount());
        JSONObject diary = serverDiaries().getJSONObject(0);
        View row = row(main, 0);
        assertEquals("1.", text(row, R.id.tvNum));
        // The registration column is compared with today's date in the default short date format,
        // so the row must show the date it was created in local form.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(row, R.id.tvRegistration));
        assertEquals(View.GONE, row.findViewById(R.id.tvQuestion).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivHide).getVisibility());
        assertEquals(diary.getString("question"), Widget.getMessage(main));
    }

    @Test
    public void listRefreshesAndLoadsFurtherPagesOnScroll() throws Exception {
        MainActivity main = openMain().get();
        // The diary is added on the server behind the app's back, so only the refresh icon can
        // bring it in; the newest diary comes first, numbered "2.".
        post("next_diary");
        main.findViewById(R.id.ivRefresh).performClick();
        waitLoaded(main);
        assertEquals(2, list(main).getCount());
        assertEquals("2.", text(row(main, 0), R.id.tvNum));

        // Worked number: 2 diaries plus 23 makes 25. The refresh shows only the first page of 20,
        // and selecting row 19, the last loaded, makes the list fetch the other 5.
        for (int i = 0; i < 23; i++) post("next_diary");
        main.findViewById(R.id.ivRefresh).performClick();
        waitLoaded(main);
        assertEquals(20, list(main).getCount());
        list(main).setSelection(19);
        waitUntil(() -> list(main).getCount() == 25);
        // Selecting the end first puts row 24 on screen, since row() subtracts the first visible
        // position; the oldest diary sits at the bottom and keeps the number "1.".
        list(main).setSelection(24);
        assertEquals("1.", text(row(main, 24), R.id.tvNum));
    }

    @Test
    public void addButtonAddsTheNextDiary() throws Exception {
        MainActivity main = openMain().get();
        main.findViewById(R.id.rlAddQuestion).performClick();
        waitLoaded(main);
        // The tap adds on the server as well as on screen: the count goes from 1 to 2 in both
        // places.
        assertEquals(2, list(main).getCount());
        assertEquals("2.", text(row(main, 0), R.id.tvNum));
        assertEquals(2, serverDiaries().length());
    }

    @Test
    public void aFailedAddLetsTheNextTapAdd() throws Exception {
        MainActivity main = openMain().get();
        // This tap happens while the server is unreachable, and waitLoaded lets that attempt end
        // before the next tap. A count of 2 rather than 3 afterwards shows that the failed tap
        // stored nothing and did not block the next add.
        withoutServer(() -> {
            main.findViewById(R.id.rlAddQuestion).performClick();
            waitLoaded(main);
        });
        main.findViewById(R.id.rlAddQuestion).performClick();
        waitUntil(() -> list(main).getCount() == 2);
        assertEquals(2, serverDiaries().length());
    }

    @Test
    public void fromTheThirdAddOfADayTheUserIsAskedAndTheFailedAdStillAdds() throws Exception {
        MainActivity main = openMain().get();
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.rlAddQuestion).performClick();
            waitLoaded(main);
        }
        // The diary from opening plus two taps gives three rows; the tap after that must ask
        // before adding anything.
        assertEquals(3, list(main).getCount());
        main.findViewById(R.id.rlAddQuestion).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_next_question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining the dialog must leave the server at three diaries. Pressing OK on the next tap
        // must still add the fourth.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, serverDiaries().length());
        main.findViewById(R.id.rlAddQuestion).performClick();
        pressOk();
        waitUntil(() -> list(main).getCount() == 4);
        assertEquals(4, serverDiaries().length());
    }

    @Test
    public void deleteAsksAndRemovesTheUnwrittenDiary() throws Exception {
        MainActivity main = openMain().get();
        View delete = row(main, 0).findViewById(R.id.ivDelete);
        // The unwritten diary shows its delete icon. Deleting needs a confirmation, after which
        // both the list and the server are empty.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        pressOk();
        waitUntil(() -> list(main).getCount() == 0);
        assertEquals(0, serverDiaries().length());
    }

    @Test
    public void revealShowsTheQuestionMarksItShownAndOpensWrite() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        JSONObject diary = serverDiaries().getJSONObject(0);
        // Tapping the row does not open the question in place; it starts EffectActivity, and that
        // intent is reused below.
        list(main).performItemClick(row(main, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping MainActivity mimics another screen covering it, so the restart at
        // the end runs its return path and has to pick up the shown flag.
        controller.pause().stop();

        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        assertEquals(diary.getString("question"), text(effect.content, R.id.tvMessage));
        effect.content.performClick();
        Intent write = shadowOf(effect).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
        // WriteActivity receives the diary's server idx as diary_idx. The -1 default would fail
        // the check if the extra were missing.
        assertEquals(diary.getLong("idx"), write.getLongExtra("diary_idx", -1));
        assertTrue(effect.isFinishing());
        WriteActivity writeActivity = Robolectric.buildActivity(WriteActivity.class, write).setup().get();
        // page() waits until the pager's current fragment has loaded its diary; only after that is
        // the server expected to hold shown = 1.
        page(writeActivity);
        assertEquals(1, serverDiaries().getJSONObject(0).getInt("shown"));

        controller.restart().resume();
        View row = row(main, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvQuestion).getVisibility());
        assertEquals(diary.getString("question"), text(row, R.id.tvQuestion));
    }

    @Test
    public void revealMovesOnByItselfAfterSixSeconds() {
        // The intent carries only a question extra, so EffectActivity is tested without
        // MainActivity or the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class).putExtra("question", "Q?");
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        // Worked number: after 5900 ms nothing has started, and after 5900 + 200 = 6100 ms
        // WriteActivity has. The automatic move therefore lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertTrue(shadowOf(effect).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WriteActivity.class.getName(), shadowOf(effect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetAsksAndDeletesAllDiaries() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        // A second diary makes sure the reset clears more than one.
        post("next_diary");
        main.findViewById(R.id.ivSettings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.tvInitialize).performClick();
        pressOk();
        // The toast appears only after the reset call returns, so waiting for any toast text is
        // how the test knows the reset has finished.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.reset_complete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverDiaries().length());

        // On return, MainActivity must reload and show the now empty server list.
        controller.restart().resume();
        waitLoaded(main);
        assertEquals(0, list(main).getCount());
    }
}
