/*
 * Robolectric tests of EmailVerificationActivity for each account state the server can report: no
 * account, joined but no code sent, code sent, and verified. They also cover the failure paths.
 * Most account state is set up with direct server calls, and each state is then checked by opening
 * the screen fresh. The open helper returns once the screen has settled in one of its end states.
 * Codes are taken from lastMail for the address and typed in, or posted straight to the server.
 */
package com.dordalio.questiondiary;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** E-mail verification. */
public class EmailVerificationJobsTest extends AccountJobsBase {
    /**
     * The wait ends on the first of three outcomes: the send button shown, the activity finishing,
     * or the address field disabled. A test can use open in any account state without knowing in
     * advance which outcome applies.
     */
    private EmailVerificationActivity open() {
        EmailVerificationActivity screen = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
        waitUntil(() -> screen.rlEmail.getVisibility() == View.VISIBLE || screen.isFinishing()
                || !screen.findViewById(R.id.etEmail).isEnabled());
        return screen;
    }

    @Test
    public void verifyingTheAddressLetsCommunityActionsThrough() throws Exception {
        String email = androidId + "@verify.test";
        // Joining first keeps the screen from sending the user to JoinActivity, which is what it
        // does with no account.
        serverPost(JOIN, "android_id", androidId, "user_email", email, "user_password", "pw1");
        EmailVerificationActivity screen = open();
        type(screen, R.id.etEmail, email);
        click(screen, R.id.rlEmail);
        waitUntil(() -> screen.llConfirmCode.getVisibility() == View.VISIBLE);
        type(screen, R.id.etVerificationCode, lastMail(email, "code"));
        click(screen, R.id.rlVerificationCode);
        waitUntil(screen::isFinishing);
        assertEquals(str(R.string.complete_verification_code), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.etEmail).isEnabled());
        // After verification, a forum-only write_question call made directly to the server must
        // answer status 200.
        assertEquals(200, status(serverPost("/api/question_diary/write_question.php", "android_id", androidId,
                "question_idx", "-1", "content", "Who?", "order_num", "0", "forum_only", "1", "language", "en")));
    }

    @Test
    public void screenFollowsTheServerStateAndShowsCodeErrors() throws Exception {
        EmailVerificationActivity screen = open();
        // With no account at all, opening the screen starts JoinActivity.
        assertEquals(JoinActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        String email = androidId + "@states.test";
        String taken = androidId + "@taken.test";
        // Another user, "o" plus this id, verifies the taken address first, so sending a code to
        // it must fail with already_email and keep the code section hidden.
        verifyEmail("o" + androidId, taken);
        serverPost(JOIN, "android_id", androidId, "user_email", email, "user_password", "pw1");
        EmailVerificationActivity state0 = open();
        assertEquals(View.GONE, state0.llConfirmCode.getVisibility());
        type(state0, R.id.etEmail, taken);
        click(state0, R.id.rlEmail);
        waitUntil(() -> str(R.string.already_email).equals(text(state0, R.id.tvEmailError)));
        assertEquals(View.GONE, state0.llConfirmCode.getVisibility());
        type(state0, R.id.etEmail, email);
        click(state0, R.id.rlEmail);
        waitUntil(() -> state0.llConfirmCode.getVisibility() == View.VISIBLE);
        click(state0, R.id.rlVerificationCode);
        // This check runs without waiting, so the empty-code message must appear at once, before
        // any server call.
        assertEquals(str(R.string.enter_verification_code), text(state0, R.id.tvError));
        type(state0, R.id.etVerificationCode, "wrong");
        click(state0, R.id.rlVerificationCode);
        waitUntil(() -> str(R.string.not_same_code).equals(text(state0, R.id.tvError)));

        // Reopening after a code was sent must restore the pending address and the code section.
        EmailVerificationActivity state2 = open();
        assertEquals(View.VISIBLE, state2.llConfirmCode.getVisibility());
        assertEquals(email, text(state2, R.id.etEmail));

        // The code is confirmed on the server, not on screen, so this reopen shows what the screen
        // builds from the server's verified state alone.
        serverPost("/api/app/verify_email_code.php", "android_id", androidId, "veri_code", lastMail(email, "code"));
        EmailVerificationActivity state1 = open();
        assertEquals(email, text(state1, R.id.etEmail));
        assertFalse(state1.findViewById(R.id.etEmail).isEnabled());
        assertEquals(View.GONE, state1.rlEmail.getVisibility());
        assertEquals(View.GONE, state1.llConfirmCode.getVisibility());
    }

    @Test
    public void aFailedSendShowsTheSendButtonAgain() throws Exception {
        serverPost(JOIN, "android_id", androidId, "user_email", androidId + "@send.test", "user_password", "pw1");
        EmailVerificationActivity screen = open();
        type(screen, R.id.etEmail, androidId + "@send.test");
        // A send made while the server is unreachable must bring the send button back, with the
        // progress bar hidden again.
        withoutServer(() -> {
            click(screen, R.id.rlEmail);
            waitUntil(() -> screen.rlEmail.getVisibility() == View.VISIBLE);
        });
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aFailedStatusFetchSaysSoAndCloses() throws Exception {
        // The activity is built inside the block so its first status fetch fails. It must show
        // check_network and finish by itself.
        withoutServer(() -> {
            EmailVerificationActivity screen = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
            waitUntil(screen::isFinishing);
        });
        assertEquals(str(R.string.check_network), ShadowToast.getTextOfLatestToast());
    }
}
