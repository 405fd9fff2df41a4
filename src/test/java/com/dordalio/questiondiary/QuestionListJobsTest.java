/*
 * Tests the question list screen against the test server. questions() opens QuestionsActivity with
 * the extras WriteActivity sends and waits for its first load. Each test seeds users and questions
 * through QuestionJobsBase's server posts, then clicks arrows, refresh and row icons. It polls
 * with waitUntil until the ListView's adapter holds the expected content. Child screens that
 * return a result, WriteQuestionActivity and LanguageActivity, are closed by their own buttons and
 * handed back with returnResult. The failure test swaps the server property to a bad path and
 * restores it in finally.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dordalio.questiondiary.models.datas.QuestionData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The class-level qualifier runs each test in Esperanto unless a test sets its own.
 */
@Config(qualifiers = "eo")
public class QuestionListJobsTest extends QuestionJobsBase {

    /** QuestionsActivity as WriteActivity's question icon opens it, its first list loaded. */
    private static QuestionsActivity questions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsActivity.class)
                .putExtra(WriteActivity.KEY_ORDER_NUM, 0).putExtra(WriteActivity.KEY_DIARY_IDX, 1L);
        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
        waitLoaded(activity);
        return activity;
    }

    /**
     * Content of the first row, which each list orders in its own way.
     */
    private static String top(QuestionsActivity activity) {
        return ((QuestionData) list(activity).getItemAtPosition(0)).content;
    }

    /** The four lists, each from its server list, switched with wrapping arrows; paging; refresh. */
    @Test
    public void fourListsSwitchWrapLoadMoreAndRefresh() throws Exception {
        verifyEmail(androidId + "@me.test");
        write(androidId, "Mine" + androidId, 0);
        String b = otherUser();
        // 21 questions by one user are more than the first load shows, as the later check for L0
        // proves.
        int[] q = new int[21];
        for (int i = 0; i < q.length; i++) q[i] = write(b, "L" + i + b, 0);
        // A good vote puts q[5] first in the popularity list, and a diary's choice puts q[9] first
        // in the best list.
        serverPost(QD + "question_good.php", "android_id", b, "question_idx", "" + q[5]);
        choose(b, q[9]);

        QuestionsActivity activity = questions();
        // Four next clicks go through lately, popularity, best and my questions, and the fifth
        // wraps back to lately.
        String[] tops = {"L20" + b, "L5" + b, "L9" + b, "Mine" + androidId, "L20" + b};
        int[] titles = {R.string.lately, R.string.popularity, R.string.best_questions, R.string.my_questions, R.string.lately};
        for (int i = 0; i < tops.length; i++) {
            if (i > 0) click(activity, R.id.ivNext);
            String expected = tops[i];
            waitUntil(() -> top(activity).equals(expected));
            assertEquals(activity.getString(titles[i]), text(activity.getWindow().getDecorView(), R.id.tvTitle));
        }
        // From lately, prev wraps back to the last list; next then returns to lately.
        click(activity, R.id.ivPrev);
        assertEquals(activity.getString(R.string.my_questions), text(activity.getWindow().getDecorView(), R.id.tvTitle));
        click(activity, R.id.ivNext);

        ListView list = list(activity);
        assertFalse(lists(list, "L0" + b));
        // Scrolling to the last row makes the list load the next page, which holds the oldest
        // question L0.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> lists(list, "L0" + b));

        write(b, "R" + b, 0);
        click(activity, R.id.ivRefresh);
        // A question written after the list loaded shows only after refresh, at the top of lately.
        waitUntil(() -> top(activity).equals("R" + b));
    }

    /** The language label lists the languages by name, filters them as typed, and switches the list. */
    @Test
    @Config(qualifiers = "en")
    public void languageLabelFiltersLanguagesAndSwitchesTheList() throws Exception {
        QuestionsActivity activity = questions();
        click(activity, R.id.tvLanguage);
        LanguageActivity language = follow(activity);
        ListView names = language.findViewById(R.id.lvLanguage);
        // The language list is sorted by English name, so Arabic comes first.
        assertEquals("Arabic", text(names.getChildAt(0), R.id.tvLanguage));
        type(language, R.id.etSearch, "Kor");
        // Waits for both the filtered adapter and its shown rows, since the row view is read next.
        waitUntil(() -> names.getCount() == 1 && names.getChildCount() == 1);
        assertEquals("Korean", text(names.getChildAt(0), R.id.tvLanguage));
        // Picking a language closes LanguageActivity with it as the result.
        names.performItemClick(names.getChildAt(0), 0, 0);

        returnResult(activity, language);
        // After the switch, a Korean question appears and the English one is gone.
        waitUntil(() -> lists(list(activity), "내일은 어떤 일이 있기를 바라나요?"));
        assertFalse(lists(list(activity), "What do you hope tomorrow brings?"));
        assertEquals("Korean", text(activity.getWindow().getDecorView(), R.id.tvLanguage));
    }

    /** The add icon writes a question that the list then shows; its edit icon edits and deletes it. */
    @Test
    public void writeEditAndDeleteOwnQuestion() throws Exception {
        verifyEmail(androidId + "@me.test");
        QuestionsActivity activity = questions();
        ListView list = list(activity);
        writeOnScreen(activity, list, "W" + androidId);

        // The edit icon opens WriteQuestionActivity filled with the question's text.
        rowView(list, "W" + androidId).findViewById(R.id.ivEdit).performClick();
        WriteQuestionActivity edit = follow(activity);
        assertEquals("W" + androidId, text(edit.getWindow().getDecorView(), R.id.etQuestion));
        type(edit, R.id.etQuestion, "E" + androidId);
        edit.findViewById(R.id.cbTerms).performClick();
        edit.findViewById(R.id.rlSave).performClick();
        returnResult(activity, edit);
        // An edit replaces the row's text rather than adding a question.
        waitUntil(() -> lists(list, "E" + androidId) && !lists(list, "W" + androidId));

        rowView(list, "E" + androidId).findViewById(R.id.ivEdit).performClick();
        WriteQuestionActivity delete = follow(activity);
        delete.findViewById(R.id.rlDelete).performClick();
        returnResult(activity, delete);
        waitUntil(() -> !lists(list, "E" + androidId));
    }

    /** Writing a question: terms unticked, blank text; the edit icon only on own questions no diary chose. */
    @Test
    public void writeRulesAndTheEditIcon() throws Exception {
        QuestionsActivity activity = questions();
        click(activity, R.id.ivAdd);
        WriteQuestionActivity write = follow(activity);
        type(write, R.id.etQuestion, "X" + androidId);
        write.findViewById(R.id.rlSave).performClick();
        // Saving without ticking the terms only shows a toast.
        assertEquals(write.getString(R.string.not_msg_terms), ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.cbTerms).performClick();
        type(write, R.id.etQuestion, "  ");
        write.findViewById(R.id.rlSave).performClick();
        // A blank question must produce nothing, which cannot be waited for, so the test waits a
        // fixed 500 ms and then checks nothing happened.
        pause(500);
        assertNull(nextStarted(write));
        assertFalse(write.isFinishing());

        verifyEmail(androidId + "@me.test");
        // An own question that a diary chose, another user's question and an own unchosen one:
        // only the last may be edited.
        choose(androidId, write(androidId, "C" + androidId, 0));
        write(otherUser(), "T" + androidId, 0);
        write(androidId, "U" + androidId, 0);
        click(activity, R.id.ivRefresh);
        ListView list = list(activity);
        waitUntil(() -> lists(list, "U" + androidId));
        assertEquals(View.VISIBLE, rowView(list, "U" + androidId).findViewById(R.id.ivEdit).getVisibility());
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        assertEquals(View.INVISIBLE, rowView(list, "T" + androidId).findViewById(R.id.ivEdit).getVisibility());
        assertEquals(View.INVISIBLE, rowView(list, "C" + androidId).findViewById(R.id.ivEdit).getVisibility());
    }

    /** A row's good and bad send the vote and show the new count. */
    @Test
    public void voteFromTheListShowsTheNewCounts() throws Exception {
        verifyEmail(androidId + "@me.test");
        String content = "V" + androidId;
        write(otherUser(), content, 0);
        ListView list = list(questions());
        rowView(list, content).findViewById(R.id.llGood).performClick();
        // Each vote shows its count, 1, in its own field.
        waitUntil(() -> "1".equals(rowText(list, content, R.id.tvNum)));
        rowView(list, content).findViewById(R.id.llBad).performClick();
        waitUntil(() -> "1".equals(rowText(list, content, R.id.tvBadNum)));
    }

    /** Refreshed, then back on the list while that page still loads: once loaded, each question shows once. */
    @Test
    public void listReturnedToWhileLoadingShowsEachQuestionOnce() throws Exception {
        String content = "K" + androidId;
        write(otherUser(), content, 0);
        QuestionsActivity activity = questions();
        click(activity, R.id.ivRefresh);
        // Eight clicks are two full turns through the four lists. The pause after the fourth lets
        // a load finish midway, and the list ends on lately.
        for (int i = 0; i < 8; i++) {
            click(activity, R.id.ivNext);
            if (i == 3) pause(1000);
        }
        ListView list = list(activity);
        int shown = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (content.equals(((QuestionData) list.getItemAtPosition(i)).content)) shown++;
        }
        // Overlapping loads must not add the same question twice.
        assertEquals(1, shown);
    }

    /** A list the server fails to give stops loading with the no-server toast; refresh then loads it. */
    @Test
    public void failedListStopsLoadingAndRefreshLoadsIt() throws Exception {
        String content = "F" + androidId;
        write(otherUser(), content, 0);
        System.setProperty("questiondiary.server", server() + "/none");
        QuestionsActivity activity;
        try {
            // questions() returns once loading has stopped, even though the request failed.
            activity = questions();
        } finally {
            System.setProperty("questiondiary.server", server());
        }
        assertEquals(activity.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // The server property was restored, so refresh loads the list from the working server.
        click(activity, R.id.ivRefresh);
        waitUntil(() -> lists(list(activity), content));
    }
}
