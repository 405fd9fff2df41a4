package com.dordalio.questiondiary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stub server (stubs/server.py), started once per test JVM on a free
 * port and handed to the app through the questiondiary.server setting. Each test gets a fresh
 * device id, so it starts as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final List<String> serverOutput = Collections.synchronizedList(new ArrayList<>());
    private static String address;

    protected String androidId;

    @Before
    public void newUser() throws Exception {
        System.setProperty("questiondiary.server", server());
        androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    /** The stub server's address, starting it on first use. */
    protected static synchronized String server() throws Exception {
        if (address == null) {
            Process process = new ProcessBuilder("python3", "stubs/server.py", "0")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && !line.startsWith("listening on ")) {
            }
            if (line == null) throw new IllegalStateException("stub server did not start");
            address = "http://127.0.0.1:" + line.substring("listening on ".length()).trim();
            Thread pump = new Thread(() -> {
                try {
                    for (String l; (l = reader.readLine()) != null; ) serverOutput.add(l);
                } catch (Exception ignored) {
                }
            });
            pump.setDaemon(true);
            pump.start();
        }
        return address;
    }

    /** Posts form fields straight to the stub server, as another device would; returns the body. */
    protected static String serverPost(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                code < 400 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8))) {
            StringBuilder answer = new StringBuilder();
            for (String l; (l = in.readLine()) != null; ) answer.append(l);
            return answer.toString();
        }
    }

    /** The value of key (e.g. "code" or "password") in the newest mail the server sent to email. */
    protected static String lastMail(String email, String key) {
        Pattern pattern = Pattern.compile("MAIL to=" + Pattern.quote(email) + " " + key + "=(\\S+)");
        waitUntil(() -> lastMatch(pattern) != null);
        return lastMatch(pattern);
    }

    private static String lastMatch(Pattern pattern) {
        synchronized (serverOutput) {
            for (int i = serverOutput.size() - 1; i >= 0; i--) {
                Matcher m = pattern.matcher(serverOutput.get(i));
                if (m.find()) return m.group(1);
            }
        }
        return null;
    }

    /** Gives this device's user a verified e-mail through the server's own calls. */
    protected void verifyEmail(String email) throws Exception {
        verifyEmail(androidId, email);
    }

    /** Gives the user of another device id a verified e-mail through the server's own calls. */
    protected static void verifyEmail(String androidId, String email) throws Exception {
        serverPost("/api/question_diary/join.php", "android_id", androidId, "language", "en",
                "user_email", email, "user_password", "secret1");
        serverPost("/api/app/send_verification_email.php", "android_id", androidId, "veri_email", email);
        serverPost("/api/app/verify_email_code.php", "android_id", androidId, "veri_code", lastMail(email, "code"));
    }

    /** Idles the main looper until the condition holds; HTTP answers arrive there. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Builds and shows the activity that from started last, with the intent it sent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last; its listeners run on the main looper. */
    protected static void pressOk() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Every visible text on the screen, in view order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs step with the app pointed at a closed port, as with no network, then at the server again. */
    protected static void withoutServer(Runnable step) throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("questiondiary.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            step.run();
        } finally {
            System.setProperty("questiondiary.server", server());
        }
    }
}
