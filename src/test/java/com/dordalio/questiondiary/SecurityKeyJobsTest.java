/*
 * Robolectric tests of security keys, which are other ids whose diaries the main list can show in
 * place of the own id's diaries. The helpers from AccountJobsBase post to the test server, tap
 * views, follow started activities and poll with waitUntil. keys opens SecurityKeyActivity through
 * Settings, and pick taps a row and checks that the screen closes. One test adds another id's key
 * and switches between the two ids, watching the diary count change. The other test checks that
 * short, unknown and account-linked keys are refused.
 */
package com.dordalio.questiondiary;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dordalio.utils.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Security keys. */
public class SecurityKeyJobsTest extends AccountJobsBase {
    /** Opens SecurityKeyActivity from Settings by tapping the shown id. */
    private static ActivityController<SecurityKeyActivity> keys(MainActivity main) throws Exception {
        click(main, R.id.ivSettings);
        SettingActivity settings = follow(main);
        click(settings, R.id.tvAndroidId);
        return Robolectric.buildActivity(SecurityKeyActivity.class, nextStarted(settings)).setup();
    }

    /**
     * Clicks the row at the given position; a choice must finish SecurityKeyActivity.
     */
    private static void pick(ActivityController<SecurityKeyActivity> keys, int position) {
        shadowOf((ListView) keys.get().findViewById(R.id.lvSecurity)).performItemClick(position);
        assertTrue(keys.get().isFinishing());
    }

    @Test
    public void anAddedKeyShowsThatIdsDiariesAndTheOwnIdSwitchesBack() throws Exception {
        // Prefixing the own id gives an id that differs from it. The server then registers that id
        // and gives it two diaries, while the main list starts with one row, so the row count
        // shows which id is active.
        String otherId = "k" + androidId;
        serverPost("/api/question_diary/login.php", "android_id", otherId);
        for (int i = 0; i < 2; i++) {
            serverPost("/api/question_diary/next_diary.php", "android_id", otherId, "registration", DateUtil.getToday());
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView diaries = main.get().findViewById(R.id.lvDiary);
        waitUntil(() -> diaries.getAdapter().getCount() == 1);

        ActivityController<SecurityKeyActivity> keys = keys(main.get());
        click(keys.get(), R.id.ivAdd);
        AddSecurityKeyActivity add = follow(keys.get());
        type(add, R.id.etSecurityKey, otherId);
        click(add, R.id.rlOk);
        waitUntil(add::isFinishing);
        // Pausing and resuming reloads the key list, which must show the own id first and the
        // added key second.
        keys.pause().resume();
        ListView list = keys.get().findViewById(R.id.lvSecurity);
        assertEquals(androidId, list.getAdapter().getItem(0));
        assertEquals(otherId, list.getAdapter().getItem(1));
        // Picking row 1 selects the other id, and after main resumes it lists two diaries; picking
        // row 0 later brings the count back to one.
        pick(keys, 1);
        main.pause().resume();
        waitUntil(() -> diaries.getAdapter().getCount() == 2);

        pick(keys(main.get()), 0);
        main.pause().resume();
        waitUntil(() -> diaries.getAdapter().getCount() == 1);
    }

    @Test
    public void addRejectsShortUnknownAndAccountKeys() throws Exception {
        // An id joined with an e-mail and password, whose key must be refused just like an unknown
        // key.
        String accountId = "e" + androidId;
        serverPost(JOIN, "android_id", accountId, "user_email", androidId + "@key.test", "user_password", "pw1");
        AddSecurityKeyActivity add = Robolectric.buildActivity(AddSecurityKeyActivity.class).setup().get();
        // A four-letter key padded with spaces is rejected with enter_security_key straight away,
        // without any wait.
        type(add, R.id.etSecurityKey, " abcd ");
        click(add, R.id.rlOk);
        assertEquals(str(R.string.enter_security_key), text(add, R.id.tvError));
        // Unknown and account keys both end at no_data_security_key once the server answers;
        // afterwards the screen stays open and no key is stored.
        for (String key : new String[]{"unknown" + androidId, accountId}) {
            type(add, R.id.etSecurityKey, key);
            click(add, R.id.rlOk);
            waitUntil(() -> str(R.string.no_data_security_key).equals(text(add, R.id.tvError)));
        }
        assertFalse(add.isFinishing());
        assertTrue(SecurityKeyUtil.INSTANCE.getSecurityKeys(add).isEmpty());
    }
}
