/*
 * Robolectric tests of the question forum: the forum list, question detail with replies and votes,
 * the rules for replies, and the e-mail verification gate on community actions. They also cover
 * user pages, including after recreation. Most tests first set up data on the server as a second
 * user from otherUser, using write with a flag of 1 or 0 and QD calls. Then they drive the screens
 * as this user and check what they show. Screens are reached by tapping and following the started
 * intent. Detail screens are opened from a forum list row with the detail helper, and replies are
 * read from the detail's reply container.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test here resolves resources under the eo qualifier, so the strings compared come from the
 * app's eo resources where it has them.
 */
@Config(qualifiers = "eo")
public class ForumJobsTest extends QuestionJobsBase {

    /** The forum as LaunchQuestionsForumActivity opens it, its first list loaded. */
    private static QuestionsForumActivity forum() {
        // The forum is built directly here rather than through LaunchQuestionsForumActivity. Only
        // the first test follows the real launch path.
        QuestionsForumActivity activity = Robolectric.buildActivity(QuestionsForumActivity.class).setup().get();
        waitLoaded(activity);
        return activity;
    }

    /** Opens the question from the forum list, as a tap on its row does. */
    private static QuestionDetailActivity detail(QuestionsForumActivity forum, String content) throws Exception {
        ListView list = list(forum);
        waitUntil(() -> lists(list, content));
        // The row's position from row(list, content) is passed along with its view, as a real tap
        // would.
        list.performItemClick(rowView(list, content), row(list, content), 0);
        QuestionDetailActivity detail = follow(forum);
        // The question text fills in only after the detail loads, so callers get a screen whose
        // question is already shown.
        waitUntil(() -> !text(detail.getWindow().getDecorView(), R.id.tvQuestion).isEmpty());
        return detail;
    }

    private static ViewGroup replies(Activity detail) {
        return detail.findViewById(R.id.llReplayContent);
    }

    private static String reply(Activity detail, int index) {
        ViewGroup replies = replies(detail);
        // A negative index counts from the end, so -1 gives the last, newest reply.
        return text(replies.getChildAt(index < 0 ? replies.getChildCount() + index : index), R.id.tvContent);
    }

    /**
     * Scrolls to the top and tells the scroll listeners, as the next drawing pass would (Robolectric draws
     * nothing, so it never does).
     */
    private static void scrollToTop(View view) throws Exception {
        view.scrollTo(0, 0);
        // The method is looked up by name and made accessible because the test cannot call it
        // directly; invoking it runs the tree's scroll-changed listeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
    }

    /** Taps the row, types the text into the dialog it opens and presses OK. */
    private static void enter(Activity activity, int row, int field, String text) {
        activity.findViewById(row).performClick();
        // The latest dialog is the one this tap opened, so its field and OK button belong to this
        // entry.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int userIdx(String id) throws Exception {
        // A user_idx of -1 asks for the caller's own record. Its data.idx is the number the
        // screens show after "#".
        return new JSONObject(serverPost(QD + "find_user_message.php", "android_id", id, "user_idx", "-1"))
                .getJSONObject("data").getInt("idx");
    }

    private static void assertOpens(Activity from, Class<?> type) {
        // The wait is needed because some actions start the next screen only after a server
        // answer; the started intent is then used up by the check.
        waitUntil(() -> nextStarted(from) != null);
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity's forum icon opens the forum in its theme: forum questions with author and reply count. */
    @Test
    public void forumFromMainListsForumQuestionsWritesAndOpensThem() throws Exception {
        String b = otherUser();
        serverPost(QD + "change_nickname.php", "android_id", b, "nickname", "N" + b);
        // A flag of 1 marks a forum question and 0 one that stays out of the forum. The test later
        // expects F listed and D absent.
        int question = write(b, "F" + b, 1);
        write(b, "D" + b, 0);
        serverPost(QD + "write_reply.php", "android_id", b, "question_idx", "" + question, "content", "r");
        // Verifying this user's address beforehand lets the on-screen write below go through
        // instead of opening verification.
        verifyEmail(androidId + "@me.test");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivQuestionsForum).performClick();
        LaunchQuestionsForumActivity launch = follow(main);
        // LaunchQuestionsForumActivity finishes itself once it has started the forum, so the forum
        // is followed from its intent.
        waitUntil(launch::isFinishing);
        QuestionsForumActivity forum = follow(launch);
        // The forum runs in its own theme, where the mainBg attribute resolves to forumBackground.
        assertEquals(forum.getColor(R.color.forumBackground), forum.getThemeColor(R.attr.mainBg));
        waitLoaded(forum);
        ListView list = list(forum);
        waitUntil(() -> lists(list, "F" + b));
        assertFalse(lists(list, "D" + b));
        assertEquals("N" + b, rowText(list, "F" + b, R.id.tvNickname));
        // The count is "1" because b wrote exactly one reply to F.
        assertEquals("1", rowText(list, "F" + b, R.id.tvCommentCount));

        writeOnScreen(forum, list, "G" + androidId);

        QuestionDetailActivity detail = detail(forum, "F" + b);
        assertEquals("F" + b, text(detail.getWindow().getDecorView(), R.id.tvQuestion));
    }

    /**
     * The question with author, counts and best reply; replies newest at the bottom, older ones on
     * scrolling to the top; a written reply shows; the question's counters; the author opens UserActivity.
     */
    @Test
    public void questionDetailShowsRepliesTakesOneAndVotes() throws Exception {
        String b = otherUser();
        serverPost(QD + "change_nickname.php", "android_id", b, "nickname", "N" + b);
        int question = write(b, "Q" + b, 1);
        for (int i = 0; i < 21; i++) {
            serverPost(QD + "write_reply.php", "android_id", b, "question_idx", "" + question, "content", "r" + i);
        }
        // Worked number: reply page 0 lists newest first, so index 17 counts down from r20 to r3.
        // That is why the best reply shown must be "r3".
        String best = new JSONObject(serverPost(QD + "select_reply.php", "android_id", b, "question_idx", "" + question,
                "page", "0")).getJSONArray("data").getJSONObject(17).getString("idx");
        serverPost(QD + "reply_good.php", "android_id", b, "target_idx", best);
        verifyEmail(androidId + "@me.test");

        QuestionDetailActivity detail = detail(forum(), "Q" + b);
        View screen = detail.getWindow().getDecorView();
        assertEquals("N" + b, text(screen, R.id.tvNickname));
        assertEquals("#" + userIdx(b), text(screen, R.id.tvInsertUserIdx));
        // The question's own good count stays 0, since the like went to a reply.
        assertEquals("0", text(screen, R.id.tvGood));
        assertEquals("21", text(screen, R.id.tvCommentCount));
        View bestReply = detail.findViewById(R.id.rlBestReply);
        assertEquals(View.VISIBLE, bestReply.getVisibility());
        assertEquals("r3", text(bestReply, R.id.tvContent));

        // The first reply page holds 20 of the 21 replies, r1 to r20, oldest at the top. Scrolling
        // to the top must fetch r0.
        waitUntil(() -> replies(detail).getChildCount() == 20);
        assertEquals("r20", reply(detail, -1));
        assertEquals("r1", reply(detail, 0));
        scrollToTop(detail.findViewById(R.id.svReply));
        waitUntil(() -> replies(detail).getChildCount() == 21);
        assertEquals("r0", reply(detail, 0));

        ((EditText) detail.findViewById(R.id.etReply)).setText("mine");
        detail.findViewById(R.id.ivWrite).performClick();
        // The expected count of 20, not 22, means that after writing, the list is expected to show
        // only the newest page again, with "mine" at the bottom.
        waitUntil(() -> replies(detail).getChildCount() == 20 && reply(detail, -1).equals("mine"));

        detail.findViewById(R.id.llGood).performClick();
        waitUntil(() -> text(screen, R.id.tvGood).equals("1"));
        detail.findViewById(R.id.llBad).performClick();
        waitUntil(() -> text(screen, R.id.tvBad).equals("1"));

        detail.findViewById(R.id.llUser).performClick();
        // The author row opens UserActivity with the author's idx under KEY_USER_IDX.
        assertEquals(userIdx(b), shadowOf(detail).getNextStartedActivity().getIntExtra(UserActivity.KEY_USER_IDX, -1));
    }

    /** The reply rules: empty text; own reply deleted after confirming; another's reported, withdrawn, liked. */
    @Test
    public void replyRulesDeleteReportAndLike() throws Exception {
        String b = otherUser();
        int question = write(b, "P" + b, 1);
        serverPost(QD + "write_reply.php", "android_id", b, "question_idx", "" + question, "content", "theirs");
        verifyEmail(androidId + "@me.test");
        // This user's reply is written after b's, so it is the newer one, at index 1 below.
        serverPost(QD + "write_reply.php", "android_id", androidId, "question_idx", "" + question, "content", "own");
        QuestionDetailActivity detail = detail(forum(), "P" + b);
        waitUntil(() -> replies(detail).getChildCount() == 2);
        // The reply field is still empty, so the write tap must only show the enter_reply toast,
        // checked right away.
        detail.findViewById(R.id.ivWrite).performClick();
        assertEquals(detail.getString(R.string.enter_reply), ShadowToast.getTextOfLatestToast());

        TextView own = replies(detail).getChildAt(1).findViewById(R.id.tvNegative);
        assertEquals(detail.getString(R.string.delete), own.getText().toString());
        own.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> replies(detail).getChildCount() == 1);

        View theirs = replies(detail).getChildAt(0);
        TextView report = theirs.findViewById(R.id.tvNegative);
        assertEquals(detail.getString(R.string.report), report.getText().toString());
        report.performClick();
        // Reporting turns the same button into a cancel; tapping again withdraws the report and
        // restores the report label.
        waitUntil(() -> report.getText().toString().equals(detail.getString(R.string.cancel)));
        assertEquals(detail.getString(R.string.report_msg), ShadowToast.getTextOfLatestToast());
        report.performClick();
        waitUntil(() -> report.getText().toString().equals(detail.getString(R.string.report)));
        // Tapping another user's reply content likes it, raising its good count to 1.
        theirs.findViewById(R.id.llContent).performClick();
        waitUntil(() -> text(theirs, R.id.tvGood).equals("1"));
    }

    /** Without a verified e-mail, writing and voting on questions and replies open EmailVerificationActivity. */
    @Test
    public void communityActionsWithoutVerifiedEmailOpenVerification() throws Exception {
        String b = otherUser();
        int question = write(b, "U" + b, 1);
        serverPost(QD + "write_reply.php", "android_id", b, "question_idx", "" + question, "content", "theirs");
        // This user never verifies an address in this test, so every community action below must
        // open EmailVerificationActivity instead of acting.
        QuestionsForumActivity forum = forum();
        ListView list = list(forum);
        waitUntil(() -> lists(list, "U" + b));
        rowView(list, "U" + b).findViewById(R.id.llGood).performClick();
        assertOpens(forum, EmailVerificationActivity.class);

        forum.findViewById(R.id.ivAdd).performClick();
        WriteQuestionActivity write = follow(forum);
        type(write, R.id.etQuestion, "x");
        // The terms box is ticked so the save tap gets as far as the verification check.
        write.findViewById(R.id.cbTerms).performClick();
        write.findViewById(R.id.rlSave).performClick();
        assertOpens(write, EmailVerificationActivity.class);

        QuestionDetailActivity detail = detail(forum, "U" + b);
        detail.findViewById(R.id.llGood).performClick();
        assertOpens(detail, EmailVerificationActivity.class);
        type(detail, R.id.etReply, "x");
        detail.findViewById(R.id.ivWrite).performClick();
        assertOpens(detail, EmailVerificationActivity.class);
        // The replies load after the question, so the test waits for b's reply before tapping its
        // like and report controls.
        waitUntil(() -> replies(detail).getChildCount() == 1);
        replies(detail).getChildAt(0).findViewById(R.id.llContent).performClick();
        assertOpens(detail, EmailVerificationActivity.class);
        replies(detail).getChildAt(0).findViewById(R.id.tvNegative).performClick();
        assertOpens(detail, EmailVerificationActivity.class);
    }

    /**
     * The forum's user icon opens the own page (#id, own questions), where the nickname (one another user
     * has is refused) and the message change; an author's name opens that user's page.
     */
    @Test
    public void userPagesShowTheirQuestionsAndChangeNicknameAndMessage() throws Exception {
        verifyEmail(androidId + "@me.test");
        write(androidId, "O" + androidId, 1);
        String b = otherUser();
        serverPost(QD + "change_nickname.php", "android_id", b, "nickname", "N" + b);
        write(b, "B" + b, 1);
        QuestionsForumActivity forum = forum();
        forum.findViewById(R.id.ivUser).performClick();
        UserActivity own = follow(forum);
        waitLoaded(own);
        View page = own.getWindow().getDecorView();
        String me = "#" + userIdx(androidId);
        assertEquals(me, text(page, R.id.tvIdx));
        // With no nickname set, the own page shows "#idx" as the nickname too, which is why both
        // fields equal me.
        assertEquals(me, text(page, R.id.tvNickname));
        assertTrue(lists(list(own), "O" + androidId));
        assertFalse(lists(list(own), "B" + b));

        // "N" plus b's id already belongs to b, so the change must be refused with exists_nickname
        // and the nickname must stay "#idx".
        enter(own, R.id.llNickname, R.id.etNickname, "N" + b);
        waitUntil(() -> own.getString(R.string.exists_nickname).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me, text(page, R.id.tvNickname));
        enter(own, R.id.llNickname, R.id.etNickname, "M" + androidId);
        waitUntil(() -> text(page, R.id.tvNickname).equals("M" + androidId));
        enter(own, R.id.llMessage, R.id.etMessage, "hello");
        waitUntil(() -> text(page, R.id.tvMessage).equals("hello"));

        // The forum is still alive under the user page, so its list can be tapped again to open
        // the author.
        rowView(list(forum), "B" + b).findViewById(R.id.llNickname).performClick();
        UserActivity author = follow(forum);
        waitLoaded(author);
        assertEquals("N" + b, text(author.getWindow().getDecorView(), R.id.tvNickname));
        // Another user's page hides the nickname edit icon as INVISIBLE. It shows only that
        // author's questions, not this user's.
        assertEquals(View.INVISIBLE, author.findViewById(R.id.ivNickname).getVisibility());
        assertTrue(lists(list(author), "B" + b));
        assertFalse(lists(list(author), "O" + androidId));
    }

    /** An author's page recreated from its saved state, as after a rotation, shows that author again. */
    @Test
    public void authorPageKeepsItsUserWhenRecreated() throws Exception {
        // The author is the other user "o" plus this id. Only its idx in the intent tells the page
        // whose it is.
        int author = userIdx("o" + androidId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra(UserActivity.KEY_USER_IDX, author);
        Bundle state = new Bundle();
        // Saved before any answer, so no list fragment is in the state.
        withoutServer(() -> Robolectric.buildActivity(UserActivity.class, intent).setup().saveInstanceState(state));
        // The page is rebuilt from the saved bundle with the server back and must still show the
        // intent's author.
        UserActivity page = Robolectric.buildActivity(UserActivity.class, intent).setup(state).get();
        waitUntil(() -> !text(page, R.id.tvIdx).isEmpty());
        assertEquals("#" + author, text(page, R.id.tvIdx));
    }

    /** The own user page, rebuilt by the system as after a rotation, lists its questions again. */
    @Test
    public void userPageIsRebuiltAfterRecreation() throws Exception {
        verifyEmail(androidId + "@me.test");
        write(androidId, "S" + androidId, 1);
        // Without an extra, UserActivity opens the own page. Its recreate must list this user's
        // question again after rebuilding.
        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class).setup();
        waitLoaded(page.get());
        page.recreate();
        waitUntil(() -> lists(list(page.get()), "S" + androidId));
    }
}
