/*
 * Tests the PIN lock through its screens. enter() turns digit strings into keypad clicks. launch()
 * drains intents left by earlier screens, starts LaunchActivity and waits until it opens its next
 * screen. follow() then builds that screen. A PIN is registered by typing it twice, after which
 * the start opens PasswordActivity; main's lock icon leads to UnlockPasswordActivity to remove it.
 * The reset link stores a time in the password preferences, and a PIN screen opened after that
 * time clears the PIN and goes to main.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PIN lock. */
public class PasswordLockJobsTest extends AccountJobsBase {
    /**
     * Index 0..8 holds keys 1..9 and index 9 holds key 0.
     */
    private static final int[] KEYS = {R.id.tvNumA, R.id.tvNumB, R.id.tvNumC, R.id.tvNumD, R.id.tvNumE,
            R.id.tvNumF, R.id.tvNumG, R.id.tvNumH, R.id.tvNumI, R.id.tvNumJ};
    /**
     * 86,400,000 ms, one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Taps the keypad: 1..9 are tvNumA..tvNumI, 0 is tvNumJ. */
    private static void enter(Activity pin, String digits) {
        // (c - '1' + 10) % 10 maps '1' to 0 and '9' to 8, and maps '0' to (-1 + 10) % 10 = 9, the
        // tvNumJ key.
        for (char c : digits.toCharArray()) click(pin, KEYS[(c - '1' + 10) % 10]);
    }

    /**
     * The dot's color filter tells a filled dot from an empty one.
     */
    private static ColorFilter dot(Activity pin, int id) {
        return ((ImageView) pin.findViewById(id)).getColorFilter();
    }

    /** Starts the app at LaunchActivity and waits until it opens its next screen. */
    private static LaunchActivity launch() {
        // Started intents are kept for the whole app: drop those of earlier screens first.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch screen stays open here; only the started intent is needed.
        waitUntil(() -> nextStarted(launch) != null);
        return launch;
    }

    private static <T extends PasswordActivity> T pinScreen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void aPinLocksTheNextStartAndTheLockIconRemovesIt() throws Exception {
        launch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no PIN saved, main shows the unlock icon, and tapping it opens registration.
        click(main.get(), R.id.ivUnlock);
        RegistrationPasswordActivity registration = follow(main.get());
        enter(registration, "1234");
        // The first four digits do not save anything; the screen asks for the same PIN again.
        assertEquals(str(R.string.registration_password_check), text(registration, R.id.tvMessage));
        enter(registration, "1234");
        assertTrue(registration.isFinishing());
        // Pausing and resuming main makes it show the new lock state in its icons.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.ivUnlock).getVisibility());

        PasswordActivity pin = follow(launch());
        enter(pin, "123");
        // After three digits the third dot is filled and the fourth is still empty.
        assertNotEquals(dot(pin, R.id.ivPointC), dot(pin, R.id.ivPointD));
        enter(pin, "5");
        // "1235" is wrong: the dots reset, so D matches the empty A again, and the screen stays
        // open.
        assertEquals(dot(pin, R.id.ivPointA), dot(pin, R.id.ivPointD));
        assertFalse(pin.isFinishing());
        // The right PIN closes the lock screen and opens main.
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(pin).getComponent().getClassName());

        click(main.get(), R.id.ivLock);
        UnlockPasswordActivity unlock = follow(main.get());
        enter(unlock, "1234");
        assertTrue(unlock.isFinishing());
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ivUnlock).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.ivLock).getVisibility());
    }

    @Test
    public void theResetLinkRemovesThePinADayLater() throws Exception {
        // "12341234" is the PIN and its confirmation in one pass.
        enter(pinScreen(RegistrationPasswordActivity.class), "12341234");
        PasswordActivity pin = pinScreen(PasswordActivity.class);
        click(pin, R.id.tvResetPassword);
        // The link asks for confirmation first; OK saves the reset time.
        pressOk();
        assertEquals(str(R.string.reset_password_confirm_msg), ShadowToast.getTextOfLatestToast());
        long reset = PasswordActivity.getResetSavePassword(pin);
        // The tolerance of 3,700,000 ms is just over an hour, enough for a clock change within the
        // day.
        assertEquals(System.currentTimeMillis() + DAY, reset, 3700000); // a day, give or take a clock change
        // Before the reset time the PIN screen stays open as usual.
        assertFalse(pinScreen(PasswordActivity.class).isFinishing());

        // PasswordActivity reads the wall clock (Calendar.getInstance), which Robolectric's clock
        // does not move: the saved reset time is set to a moment just passed instead.
        pin.getSharedPreferences(PasswordActivity.KEY_PASSWORD_PREF, Context.MODE_PRIVATE).edit()
                .putLong(PasswordActivity.KEY_RESET_PASSWORD, System.currentTimeMillis() - 1000).commit();
        // Opened after the reset time, the PIN screen clears the PIN, shows the complete message
        // and opens main.
        PasswordActivity later = pinScreen(PasswordActivity.class);
        assertEquals(str(R.string.reset_password_complete_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertEquals("", PasswordActivity.getSavedPassword(later));
    }

    @Test
    public void wrongEntriesKeepThePinAsItWas() {
        RegistrationPasswordActivity registration = pinScreen(RegistrationPasswordActivity.class);
        // A mismatching second entry saves nothing and sends the screen back to its first prompt.
        enter(registration, "12345678");
        assertFalse(registration.isFinishing());
        assertEquals(str(R.string.registration_password), text(registration, R.id.tvMessage));
        assertEquals("", PasswordActivity.getSavedPassword(registration));
        enter(registration, "12341234");
        assertTrue(registration.isFinishing());
        assertEquals("1234", PasswordActivity.getSavedPassword(registration));

        UnlockPasswordActivity unlock = pinScreen(UnlockPasswordActivity.class);
        // A wrong unlock PIN keeps the screen open and the saved PIN unchanged.
        enter(unlock, "0000");
        assertFalse(unlock.isFinishing());
        assertEquals("1234", PasswordActivity.getSavedPassword(unlock));
    }
}
