/*
 * Robolectric tests of WriteActivity: writing and saving a diary's text, choosing its date, the
 * good and bad counters and the rate dialog, changing the question, and leaving while a load
 * fails. Diaries are created on the test server with post: next_diary adds one and show_diary
 * makes it shown, and serverDiaries lists them with index 0 treated as the newest. openWrite taps
 * a MainActivity row and builds the WriteActivity it starts, and page returns the current page
 * view. Server calls run in the background, so the checks on server state poll with waitUntil.
 */
package com.dordalio.questiondiary;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dordalio.questiondiary.fragments.WriteFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (Write), 8 (Rate the question) and 9 (Change the question). */
public class WriteJobsTest extends DiaryTestBase {
    /** Taps the i-th row of the list (a shown diary) and opens the WriteActivity it starts. */
    static ActivityController<WriteActivity> openWrite(MainActivity main, int i) {
        // performItemClick takes the row view, its position and an id, which is 0 here; the intent
        // it starts must target WriteActivity.
        list(main).performItemClick(row(main, i), i, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WriteActivity.class, intent).setup();
    }

    /** A user with one shown diary; MainActivity open on it. */
    MainActivity mainWithShownDiary() throws Exception {
        // next_diary creates a diary and show_diary on the first listed one makes it shown, so
        // main opens with one row.
        post("next_diary");
        post("show_diary", "diary_idx", serverDiaries().getJSONObject(0).getString("idx"));
        return openMain().get();
    }

    JSONObject question(int idx) throws Exception {
        // Reads a question's record through select_detail_question, which the vote test uses for
        // the good and bad counts.
        return new JSONObject(post("select_detail_question", "question_idx", "" + idx)).getJSONObject("data").getJSONObject("question");
    }

    /**
     * Boolean form for polling. Exceptions from the server call or the JSON parsing are rethrown
     * as AssertionError, so the method reference throws no checked exception.
     */
    boolean newestWritten() {
        try {
            return serverDiaries().getJSONObject(0).getInt("written") == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * show_diary returns content as Base64 of the UTF-8 bytes without line breaks, so expected
     * values are encoded the same way.
     */
    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void writeSavesTheTextShowsItAgainAndTheListMarksItWritten() throws Exception {
        post("next_diary");
        post("next_diary");
        // Two diaries are created and the newer one gets the older one's question, so the pager
        // holds two pages for that question and opens on the second, and the shown question is the
        // older diary's.
        JSONObject older = serverDiaries().getJSONObject(1), newer = serverDiaries().getJSONObject(0);
        post("update_diary_question", "diary_idx", newer.getString("idx"), "question_idx", older.getString("question_idx"));
        for (int i = 0; i < 2; i++) post("show_diary", "diary_idx", serverDiaries().getJSONObject(i).getString("idx"));
        ActivityController<MainActivity> mainController = openMain();
        MainActivity main = mainController.get();

        WriteActivity write = openWrite(main, 0).get();
        View page = page(write);
        ViewPager pager = write.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(older.getString("question"), ((TextView) write.findViewById(R.id.tvQuestion)).getText().toString());
        EditText editor = page.findViewById(R.id.etWrite);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivSave).getVisibility());
        // Non-ASCII text checks that the UTF-8 bytes survive the round trip.
        editor.setText("Sunny day, 맑음");
        // Save locks the editor and swaps the save icon for the write icon; tapping write unlocks
        // the editor again.
        page.findViewById(R.id.ivSave).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivWrite).getVisibility());
        assertFalse(editor.isFocusable());
        page.findViewById(R.id.ivWrite).performClick();
        assertTrue(editor.isFocusable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivSave).getVisibility());
        // The save runs in the background. Once the newest diary is marked written, its stored
        // content must equal the typed text.
        waitUntil(this::newestWritten);
        assertEquals(base64("Sunny day, 맑음"), new JSONObject(post("show_diary", "diary_idx", newer.getString("idx"))).getJSONObject("data").getString("content"));

        // Opening the row again loads the saved text back into the editor.
        View again = page(openWrite(main, 0).get());
        assertEquals("Sunny day, 맑음", ((EditText) again.findViewById(R.id.etWrite)).getText().toString());
        // After a restart the row shows the written icon, and its delete icon is invisible.
        mainController.restart().resume();
        View row = row(main, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivWrite).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ivDelete).getVisibility());
    }

    @Test
    public void calendarDateGoesWithTheNextSaveAndLeavingSavesChangedText() throws Exception {
        ActivityController<WriteActivity> controller = openWrite(mainWithShownDiary(), 0);
        View page = page(controller.get());
        // DatePickerDialog months start at 0, so 2020, 0, 15 is 15 January 2020.
        page.findViewById(R.id.ivCalendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2020, 0, 15).getTime()),
                ((TextView) page.findViewById(R.id.tvRegistration)).getText().toString());
        ((EditText) page.findViewById(R.id.etWrite)).setText("Left unsaved");
        // The text is typed but never saved; going through pause, stop and destroy sends it
        // together with the chosen date.
        controller.pause().stop().destroy();
        waitUntil(this::newestWritten);
        JSONObject diary = serverDiaries().getJSONObject(0);
        // The registration value begins with the date in year-month-day form, so a prefix check
        // ignores any time part.
        assertTrue(diary.getString("registration").startsWith("2020-01-15"));
        assertEquals(base64("Left unsaved"), new JSONObject(post("show_diary", "diary_idx", diary.getString("idx"))).getJSONObject("data").getString("content"));
    }

    @Test
    public void countersAndRateDialogSendTheVotes() throws Exception {
        // With a verified e-mail, votes are sent instead of opening verification.
        verifyEmail(androidId + "@example.com");
        WriteActivity write = openWrite(mainWithShownDiary(), 0).get();
        int questionIdx = serverDiaries().getJSONObject(0).getInt("question_idx");
        TextView good = write.findViewById(R.id.tvGood), bad = write.findViewById(R.id.tvBad);
        // The counters load from the server, so each step waits for its own number: good at 0,
        // then good at 1, then bad at 1.
        waitUntil(() -> "0".equals(good.getText().toString()));
        write.findViewById(R.id.llGood).performClick();
        waitUntil(() -> "1".equals(good.getText().toString()));
        write.findViewById(R.id.llBad).performClick();
        waitUntil(() -> "1".equals(bad.getText().toString()));

        // After the rate dialog's negative button and its thank-you toast, the question's server
        // record must show good 1 and bad 0.
        write.findViewById(R.id.tvRateQuestion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(write.getString(R.string.thank_you_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(1, question(questionIdx).getInt("good"));
        assertEquals(0, question(questionIdx).getInt("bad"));
    }

    @Test
    public void votingWithoutAVerifiedEmailOpensVerification() throws Exception {
        WriteActivity write = openWrite(mainWithShownDiary(), 0).get();
        // Waits for the counters to load before voting.
        waitUntil(() -> ((TextView) write.findViewById(R.id.tvGood)).getText().length() > 0);
        write.findViewById(R.id.llGood).performClick();
        // Each poll drains every activity started from the application and returns true once one
        // of them targets EmailVerificationActivity; the others are discarded.
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(write.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(EmailVerificationActivity.class.getName())) return true;
            }
            return false;
        });
    }

    @Test
    public void pickingAnotherQuestionStoresItAndShowsItsHistory() throws Exception {
        WriteActivity write = openWrite(mainWithShownDiary(), 0).get();
        page(write);
        // The question icon starts QuestionsActivity for a result.
        write.findViewById(R.id.ivQuestion).performClick();
        Intent intent = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(QuestionsActivity.class.getName(), intent.getComponent().getClassName());
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
        ListView list = questions.findViewById(R.id.lvQuestion);
        // The list fills from the server, and idling the looper lays out its rows so that
        // getChildAt(0) returns a view.
        waitUntil(() -> list.getCount() > 0);
        ShadowLooper.idleMainLooper();
        String picked = ((TextView) list.getChildAt(0).findViewById(R.id.tvQuestion)).getText().toString();
        // The first listed question must differ from the current one, otherwise the change could
        // not be seen.
        assertNotEquals(((TextView) write.findViewById(R.id.tvQuestion)).getText().toString(), picked);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(questions::isFinishing);

        // Delivering the result makes WriteActivity store the question on the server and show it,
        // with the pager down to a single page.
        shadowOf(write).receiveResult(intent, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
        waitUntil(() -> picked.equals(((TextView) write.findViewById(R.id.tvQuestion)).getText().toString()));
        JSONObject diary = serverDiaries().getJSONObject(0);
        assertEquals(picked, diary.getString("question"));
        assertEquals(1, ((ViewPager) write.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** Leaving the screen before a page's diary fails to load (no network) does not crash. */
    @Test
    public void leavingBeforeTheDiaryFailsToLoad() throws Exception {
        ActivityController<WriteActivity> write = Robolectric.buildActivity(WriteActivity.class).setup();
        // withoutServer makes requests fail. A WriteFragment is added and the activity destroyed
        // before the failed load returns, and the test passes once the check_network toast appears
        // without a crash.
        withoutServer(() -> {
            write.get().getSupportFragmentManager().beginTransaction().add(new WriteFragment(), null).commitNow();
            write.pause().stop().destroy();
            waitUntil(() -> write.get().getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
