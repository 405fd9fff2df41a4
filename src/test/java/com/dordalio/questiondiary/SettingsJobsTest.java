/*
 * Robolectric tests of SettingActivity: the id row and its clipboard copy, the contact, social and
 * translation links, the rows that depend on login and billing, the theme dialog and the language
 * picker. Each test builds its own screen through settings(). contentBg resolves the theme's
 * contentBg attribute so that themes can be compared as colours. The default Locale is captured
 * when the test object is created and restored after each test, so a language chosen in one test
 * does not leak into the next.
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dordalio.questiondiary.models.UserInfo;
import com.dordalio.questiondiary.payment.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The id and its copy icon, contact, Facebook and translation support. */
    @Test
    public void settingsScreenCopiesTheIdAndOpensItsLinks() {
        SettingActivity activity = settings();
        // With no login the row shows the device id supplied by AppTestBase.
        assertEquals(androidId, text(activity, R.id.tvAndroidId));

        // Copy puts that same id on the system clipboard as the first clip item and shows the
        // copied toast.
        activity.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(androidId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Contact starts a SENDTO intent with a mailto URI; only the action and the scheme are
        // checked.
        activity.findViewById(R.id.tvContact).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.findViewById(R.id.ivFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().contains("facebook"));

        // The support link is started asynchronously, so the test waits until some activity has
        // been started before it reads the intent.
        activity.findViewById(R.id.tvSupport).performClick();
        waitUntil(() -> nextStarted(activity) != null);
        Intent translate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        assertTrue(translate.getDataString().contains("com.dordalio.questiondiary"));

        // Without billing the no-ads row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llNoAds).getVisibility());
    }

    /** Logged in, the e-mail replaces the id and its copy icon; the no-ads row follows billing. */
    @Test
    public void settingsFollowLoginAndBilling() {
        Context app = RuntimeEnvironment.getApplication();
        // The e-mail and the purchase flag are stored before the screen is built, because the
        // screen reads them when it is set up; the e-mail then replaces the id and hides the copy
        // icon.
        UserInfo.saveEmail(app, "ann@example.com");
        BillingManager.Companion.setCanPurchase(app, true);
        SettingActivity activity = settings();
        assertEquals("ann@example.com", text(activity, R.id.tvAndroidId));
        assertEquals(View.GONE, activity.findViewById(R.id.ivCopy).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAds).getVisibility());
        assertEquals(activity.getString(R.string.no_ad), text(activity, R.id.tvNoAds));
    }

    /**
     * Resolves the attribute through the context's theme with references followed, so value.data
     * holds the final colour value and not a resource id.
     */
    private static int contentBg(Context themed) {
        TypedValue value = new TypedValue();
        themed.getTheme().resolveAttribute(R.attr.contentBg, value, true);
        return value.data;
    }

    /** The dialog offers six themes; a choice opens MainActivity in it. */
    @Test
    public void themeChoiceOpensMainInThatTheme() {
        SettingActivity activity = settings();
        // The starting colour is taken before any choice, so the test can show that the chosen
        // theme differs from it.
        int whiteBg = contentBg(activity);
        activity.findViewById(R.id.tvTheme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five swatches are checked for visibility; the sixth, brown, is the one clicked.
        for (int id : new int[]{R.id.ivWhite, R.id.ivBlack, R.id.ivBlue, R.id.ivBluish, R.id.ivPink}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        // Clicking a swatch closes the dialog and starts MainActivity, and building MainActivity
        // from that intent applies the chosen theme.
        dialog.findViewById(R.id.ivBrown).performClick();
        assertFalse(dialog.isShowing());

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(ContextCompat.getColor(mainActivity, R.color.brownContentBg), contentBg(mainActivity));
        assertTrue(whiteBg != contentBg(mainActivity));
    }

    /** Each of the six saved themes gives its own colours. */
    @Test
    public void everyThemeHasItsOwnColours() {
        // Each pass saves theme 0 to 5 through one screen and destroys it, then builds a new
        // screen that reads the saved theme. Six distinct values in the set mean that no two
        // themes share a contentBg.
        Set<Integer> colours = new HashSet<>();
        for (int theme = 0; theme < 6; theme++) {
            ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
            controller.get().setDiaryTheme(theme);
            controller.destroy();
            colours.add(contentBg(settings()));
        }
        assertEquals(6, colours.size());
    }

    /** A language chosen in LanguageActivity is saved and the app restarts in it. */
    @Test
    public void languageChoiceRestartsTheAppInIt() {
        SettingActivity activity = settings();
        activity.findViewById(R.id.llLanguage).performClick();
        // The language screen is started for a result, so its result has to be delivered back by
        // hand with receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LanguageActivity.class.getName(), pick.getComponent().getClassName());

        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        ListView list = language.findViewById(R.id.lvLanguage);
        // Finds the row whose Locale has the language code ko; the index stays -1 if no row
        // matches.
        int korean = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("ko".equals(((Locale) list.getAdapter().getItem(i)).getLanguage())) korean = i;
        }
        shadowOf(list).performItemClick(korean);
        assertTrue(language.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());

        // The delivered result makes Settings restart the app at LaunchActivity, whose resources
        // then resolve the language string to ko.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, restart).setup().get();
        assertEquals("ko", launch.getString(R.string.language));

        // A fresh Settings screen names the chosen language in that language, using Locale's
        // display name in Korean.
        Locale ko = new Locale("ko");
        assertEquals(ko.getDisplayName(ko), text(settings(), R.id.tvChoiceLanguage));
    }
}
