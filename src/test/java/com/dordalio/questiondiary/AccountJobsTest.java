/*
 * Drives the join, login, logout, forgotten-password and change-password screens through
 * Robolectric against the stub server. Accounts that must already exist are made with serverPost,
 * sometimes under an id derived from androidId so that they belong to someone else. Server answers
 * land on the main looper, so each step that waits on the network goes through waitUntil. Field
 * checks are table-driven: each row fills every field, clicks once and reads the error at once, so
 * those checks happen before any request.
 */
package com.dordalio.questiondiary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dordalio.questiondiary.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Join, log in and out with forgot password, change password. */
public class AccountJobsTest extends AccountJobsBase {
    @Test
    public void joinFromSettingsOpensEmailVerification() throws Exception {
        // Starting from SettingActivity tests the intent that tvJoin sends; follow builds
        // JoinActivity from that very intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.tvJoin);
        JoinActivity join = follow(settings);
        String email = androidId + "@join.test";
        type(join, R.id.etEmail, email);
        type(join, R.id.etPassword, "pw1");
        type(join, R.id.etPasswordChk, "pw1");
        click(join, R.id.rlJoin);
        waitUntil(join::isFinishing);
        // A successful join finishes the screen, starts EmailVerificationActivity and leaves the
        // new e-mail in UserInfo.
        assertEquals(EmailVerificationActivity.class.getName(), nextStarted(join).getComponent().getClassName());
        assertEquals(email, UserInfo.getEmail(join));
    }

    @Test
    public void joinChecksFieldsAndTakenEmail() throws Exception {
        String taken = androidId + "@taken.test";
        // The "o" prefix gives the taken e-mail to a different account id, so this device's join
        // meets it as someone else's.
        serverPost(JOIN, "android_id", "o" + androidId, "user_email", taken, "user_password", "pw1");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Rows are e-mail, password and check: empty e-mail, empty password, empty check, then two
        // passwords that differ; messages lines up with them index by index.
        String[][] cases = {{"", "a", "a"}, {"e@x.test", "", "a"}, {"e@x.test", "a", ""}, {"e@x.test", "a", "b"}};
        int[] messages = {R.string.input_email_msg, R.string.input_password_msg, R.string.input_passwordChk_msg,
                R.string.password_not_equal_msg};
        for (int i = 0; i < cases.length; i++) {
            type(join, R.id.etEmail, cases[i][0]);
            type(join, R.id.etPassword, cases[i][1]);
            type(join, R.id.etPasswordChk, cases[i][2]);
            click(join, R.id.rlJoin);
            assertEquals(str(messages[i]), text(join, R.id.tvError));
        }
        // etPassword still holds "a" from the last row, so a check of "a" makes every field valid
        // and the request reaches the server, which refuses the taken e-mail.
        type(join, R.id.etEmail, taken);
        type(join, R.id.etPasswordChk, "a");
        click(join, R.id.rlJoin);
        waitUntil(() -> str(R.string.exists_email).equals(text(join, R.id.tvError)));
        assertFalse(join.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanJoinNeedsTheTermsTicked() {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        assertEquals("ko", str(R.string.language));
        type(join, R.id.etEmail, androidId + "@ko.test");
        type(join, R.id.etPassword, "pw1");
        type(join, R.id.etPasswordChk, "pw1");
        click(join, R.id.rlJoin);
        assertEquals(str(R.string.not_msg_terms), text(join, R.id.tvError));
        // Idling lets any queued start run, so the null that follows shows no screen was opened
        // while the terms are unticked.
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted(join));
        // Clicking the row llCheck, not the box itself, is what ticks cbCheck.
        click(join, R.id.llCheck);
        assertTrue(((CheckBox) join.findViewById(R.id.cbCheck)).isChecked());
        click(join, R.id.rlJoin);
        waitUntil(join::isFinishing);
    }

    @Test
    public void loginShowsTheAccountAndLogoutReturnsToTheDeviceId() throws Exception {
        String email = androidId + "@login.test";
        // An account id other than the device id makes the switch visible: UserInfo moves to it on
        // login and back to androidId on logout.
        String accountId = "a" + androidId;
        serverPost(JOIN, "android_id", accountId, "user_email", email, "user_password", "pw1");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        click(settings, R.id.tvLogin);
        LoginActivity login = follow(settings);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, "pw1");
        click(login, R.id.rlLogin);
        waitUntil(login::isFinishing);
        // Pausing and resuming makes SettingActivity refresh with the logged-in account, as
        // returning from LoginActivity would.
        controller.pause().resume();
        assertEquals(email, text(settings, R.id.tvAndroidId));
        assertEquals(accountId, UserInfo.getAndroidId(settings));
        // These entries appear only for a logged-in account, which is why the change-password
        // tests log in first.
        for (int id : new int[]{R.id.tvLogout, R.id.tvChangePassword, R.id.tvEmailVerification}) {
            assertEquals(View.VISIBLE, settings.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, settings.findViewById(R.id.tvLogin).getVisibility());

        click(settings, R.id.tvLogout);
        // Logout asks for confirmation; pressOk accepts it and idles the looper, and the checks
        // that follow expect no network wait.
        pressOk();
        assertEquals(androidId, text(settings, R.id.tvAndroidId));
        assertEquals(androidId, UserInfo.getAndroidId(settings));
        // Once logged out, UserInfo.getEmail gives an empty string, not null.
        assertEquals("", UserInfo.getEmail(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvLogin).getVisibility());
    }

    @Test
    public void loginChecksFieldsWrongPairAndForgotPassword() throws Exception {
        String email = androidId + "@forgot.test";
        serverPost(JOIN, "android_id", androidId, "user_email", email, "user_password", "pw1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPassword, "pw1");
        click(login, R.id.rlLogin);
        assertEquals(str(R.string.input_email_msg), text(login, R.id.tvError));
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, "");
        click(login, R.id.rlLogin);
        assertEquals(str(R.string.input_password_msg), text(login, R.id.tvError));
        // With both fields filled, only the server can reject the pair, so the message is waited
        // for.
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.rlLogin);
        waitUntil(() -> str(R.string.fail_login).equals(text(login, R.id.tvError)));
        assertFalse(login.isFinishing());

        // An empty e-mail is refused locally with a toast, read right away. The unknown and the
        // real address both go to the server, so their toasts are waited for.
        forgotPassword(login, "");
        assertEquals(str(R.string.input_email_msg), ShadowToast.getTextOfLatestToast());
        // Prefixing "nobody" makes an address that no account has.
        forgotPassword(login, "nobody" + email);
        waitUntil(() -> str(R.string.forgot_password_no_email_msg).equals(ShadowToast.getTextOfLatestToast()));
        forgotPassword(login, email);
        waitUntil(() -> str(R.string.forgot_password_ok_msg).equals(ShadowToast.getTextOfLatestToast()));
        // On reset the server mails a new password; lastMail reads it from the server's output,
        // and logging in with it must succeed.
        type(login, R.id.etPassword, lastMail(email, "password"));
        click(login, R.id.rlLogin);
        waitUntil(login::isFinishing);
        assertEquals(email, UserInfo.getEmail(login));
    }

    /**
     * Opens the reset dialog and idles so it is shown, then types into the dialog's own etEmail
     * and confirms.
     */
    private static void forgotPassword(LoginActivity login, String email) {
        click(login, R.id.tvResetPassword);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmail)).setText(email);
        pressOk();
    }

    @Test
    public void changePasswordFromSettingsThenTheNewOneLogsIn() throws Exception {
        String email = androidId + "@change.test";
        serverPost(JOIN, "android_id", androidId, "user_email", email, "user_password", "old1");
        logIn(email, "old1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.tvChangePassword);
        ChangePasswordActivity change = follow(settings);
        type(change, R.id.etPrevPassword, "old1");
        type(change, R.id.etPassword, "new1");
        type(change, R.id.etPasswordChk, "new1");
        click(change, R.id.rlChangePassword);
        waitUntil(change::isFinishing);
        assertEquals(str(R.string.ok_change_user_password_msg), ShadowToast.getTextOfLatestToast());
        // Asks the server directly, bypassing the app, whether the new password is now the stored
        // one; the test counts status 200 as accepted.
        assertEquals(200, status(serverPost("/api/question_diary/check_login.php", "android_id", androidId,
                "user_email", email, "user_password", "new1")));
    }

    @Test
    public void changePasswordChecksFieldsAndTheOldPassword() throws Exception {
        String email = androidId + "@change.test";
        serverPost(JOIN, "android_id", androidId, "user_email", email, "user_password", "old1");
        logIn(email, "old1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The title shows the e-mail of the logged-in account.
        assertEquals(email, text(change, R.id.tvTitle));
        // Rows are previous, new and check; the last row leaves only the previous password empty,
        // which also gets input_password_msg.
        String[][] cases = {{"old1", "", ""}, {"old1", "n", ""}, {"old1", "n", "m"}, {"", "n", "n"}};
        int[] messages = {R.string.input_password_msg, R.string.input_passwordChk_msg,
                R.string.password_not_equal_msg, R.string.input_password_msg};
        for (int i = 0; i < cases.length; i++) {
            type(change, R.id.etPrevPassword, cases[i][0]);
            type(change, R.id.etPassword, cases[i][1]);
            type(change, R.id.etPasswordChk, cases[i][2]);
            click(change, R.id.rlChangePassword);
            assertEquals(str(messages[i]), text(change, R.id.tvError));
        }
        // New and check still hold "n" from the last row, so a wrong previous password passes the
        // local checks. The server then refuses it, shown with the same text as a mismatched
        // check.
        type(change, R.id.etPrevPassword, "bad1");
        click(change, R.id.rlChangePassword);
        waitUntil(() -> str(R.string.password_not_equal_msg).equals(text(change, R.id.tvError)));
        assertFalse(change.isFinishing());
    }
}
