/*
 * Lets the account tests read app strings without an activity and read the numeric status out of a
 * server answer. It also lets them reach a logged-in state through the real login screen, rather
 * than by writing UserInfo directly.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Screen steps shared by the account, e-mail, security key and PIN lock job tests. */
public abstract class AccountJobsBase extends AppTestBase {
    /**
     * Join endpoint that tests post to directly, to create accounts the screens must then find.
     */
    static final String JOIN = "/api/question_diary/join.php";

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int status(String body) throws Exception {
        return new JSONObject(body).getInt("status");
    }

    /** Logs in through LoginActivity and waits until it closes. */
    static void logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.rlLogin);
        // A failed login keeps the screen open, as the login tests assert, so waitUntil would then
        // fail after its 30-second limit.
        waitUntil(login::isFinishing);
    }
}
