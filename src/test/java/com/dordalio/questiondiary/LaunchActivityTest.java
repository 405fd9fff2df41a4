/*
 * Tests the app's start path and first-start guide under Robolectric. launch() resolves the
 * package's launcher intent, builds LaunchActivity from it, polls with waitUntil until that screen
 * has started its next screen and is finishing, and returns the started intent. The tests write
 * shared-preference values first to choose between the guide, the main screen and the PIN screen.
 * They point the questiondiary.server property at a port nothing listens on to reach the
 * network-failure path, then restore it in finally so later tests use the normal server. The last
 * test steps GuideActivity through its six texts by clicks.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (Start) and 2 (First-start guide). */
public class LaunchActivityTest extends AppTestBase {
    /** Launches the manifest's launcher activity as the launcher does and waits (2 s intro, real time) for the screen it opens. */
    private static Intent launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the class named by the launcher intent makes the test depend on the manifest
        // entry rather than on a directly built activity.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // Both conditions are needed: the intro opens the next screen and also closes itself, and
        // the test asserts on the opened screen only after both have happened.
        waitUntil(() -> nextStarted(launch) != null && launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void firstStartLogsInAndOpensTheGuide() {
        // No firstStart flag is written in this test, so the launch takes the first-start branch.
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        // Prints the guide's visible texts to the test output, which helps when the following
        // assertion fails.
        System.out.println("Screen: " + guide.getClass().getName() + " " + visibleTexts(guide.getWindow().getDecorView()));
        assertTrue(visibleTexts(guide.getWindow().getDecorView()).contains(guide.getString(R.string.guide_01)));
    }

    @Test
    public void laterStartsOpenMainOrPasswordAndNoServerClosesTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With firstStart false and no PIN saved, the launch skips the guide and opens
        // MainActivity.
        app.getSharedPreferences(LaunchActivity.KEY_SHARED_PREF, 0).edit().putBoolean("firstStart", false).commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Once a PIN is saved, the same launch opens PasswordActivity instead of MainActivity.
        app.getSharedPreferences(PasswordActivity.KEY_PASSWORD_PREF, 0).edit().putString(PasswordActivity.KEY_PASSWORD, "1234").commit();
        assertEquals(PasswordActivity.class.getName(), launch().getComponent().getClassName());

        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket leaves that port with no
        // listener, so the app's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("questiondiary.server", "http://127.0.0.1:" + closedPort);
        try {
            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // Polls for up to 300 × 50 ms = 15 s, idling the main looper each time so the posted
            // failure toast can appear.
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) { // until the failure arrives
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
            // Waiting past the 2 s intro shows that the failure stops the next screen from ever
            // being started, not merely delays it.
            Thread.sleep(2100); // past the intro
            ShadowLooper.idleMainLooper();
            assertNull(nextStarted(launch));
            assertTrue(launch.isFinishing());
        } finally {
            System.setProperty("questiondiary.server", server());
        }
    }

    @Test
    public void guideShowsEachTextInTurnAndStartOpensMain() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Idling before each read lets a posted text change take effect; the click on the root
        // layout then advances to the next text.
        for (int id : new int[]{R.string.guide_01, R.string.guide_02, R.string.guide_03, R.string.guide_04,
                R.string.guide_05, R.string.guide_06}) {
            ShadowLooper.idleMainLooper();
            TextView message = guide.findViewById(R.id.tvMessage);
            assertEquals(guide.getString(id), message.getText().toString());
            guide.findViewById(R.id.activity_guide).performClick();
        }
        ShadowLooper.idleMainLooper();
        // A click on the last text leaves guide_06 shown, so the guide does not wrap back to the
        // first text.
        assertEquals(guide.getString(R.string.guide_06), ((TextView) guide.findViewById(R.id.tvMessage)).getText().toString());
        guide.findViewById(R.id.llStart).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
