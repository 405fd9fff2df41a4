package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.questiondiary.components.ProgressViewGroup;
import com.dordalio.questiondiary.models.datas.QuestionData;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Server set-up and screen steps shared by the question, forum and user page job tests. Their data
 * is in Esperanto ("eo", the device language the tests run in), which no other test's data uses.
 */
public abstract class QuestionJobsBase extends AppTestBase {
    static final String QD = "/api/question_diary/";

    /** Another device whose user has a verified e-mail. */
    static String otherUser() throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        verifyEmail(id, id + "@other.test");
        return id;
    }

    /** Writes a question in Esperanto as the user of device id; returns its idx. */
    static int write(String id, String content, int forumOnly) throws Exception {
        return new JSONObject(serverPost(QD + "write_question.php", "android_id", id, "question_idx", "-1",
                "content", content, "order_num", "0", "forum_only", "" + forumOnly, "language", "eo")).getInt("data");
    }

    /** The user of device id starts a diary and gives it that question (choice_count 1). */
    static void choose(String id, int question) throws Exception {
        serverPost(QD + "next_diary.php", "android_id", id, "registration", "2024-01-01 10:00:00");
        String diary = new JSONObject(serverPost(QD + "select_diary.php", "android_id", id, "page", "0"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("idx");
        serverPost(QD + "update_diary_question.php", "android_id", id, "diary_idx", diary, "question_idx", "" + question);
    }

    /** Idles the main looper for that many real milliseconds: time for an answer that must not come. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Hands the result of the closed activity back to the one that started it for a result. */
    static void returnResult(Activity to, Activity closed) {
        waitUntil(closed::isFinishing);
        shadowOf(to).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Writes a question through the add icon's screen, terms ticked, and waits until the list shows it. */
    static void writeOnScreen(Activity from, ListView list, String content) throws Exception {
        from.findViewById(R.id.ivAdd).performClick();
        WriteQuestionActivity write = follow(from);
        type(write, R.id.etQuestion, content);
        write.findViewById(R.id.cbTerms).performClick();
        write.findViewById(R.id.rlSave).performClick();
        returnResult(from, write);
        waitUntil(() -> lists(list, content));
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvQuestion);
    }

    /** Waits until the question list of the screen has loaded. */
    static void waitLoaded(Activity activity) {
        waitUntil(() -> activity.findViewById(R.id.pvQuestion) != null
                && !((ProgressViewGroup) activity.findViewById(R.id.pvQuestion)).isShownProgress());
    }

    /** The text of view id in the shown row of the question with that text. */
    static String rowText(ListView list, String content, int id) {
        return text(rowView(list, content), id);
    }

    /** Whether the list holds a question with that text. */
    static boolean lists(ListView list, String content) {
        return row(list, content) >= 0;
    }

    static int row(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            if (content.equals(((QuestionData) list.getItemAtPosition(i)).content)) return i;
        }
        return -1;
    }

    /** The shown row of the question with that text, scrolled into view. */
    static View rowView(ListView list, String content) {
        int position = row(list, content);
        list.setSelection(position);
        waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
