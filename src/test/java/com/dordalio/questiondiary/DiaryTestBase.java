package com.dordalio.questiondiary;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dordalio.questiondiary.adapters.FragmentPagerAdapter;
import com.dordalio.questiondiary.components.ProgressViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the diary job tests: this user's server calls, MainActivity's list and WriteActivity's page. */
public abstract class DiaryTestBase extends AppTestBase {
    /** A call of this user straight to the server. */
    String post(String path, String... fields) throws Exception {
        String[] all = new String[fields.length + 4];
        all[0] = "android_id";
        all[1] = androidId;
        all[2] = "language";
        all[3] = "en";
        System.arraycopy(fields, 0, all, 4, fields.length);
        return serverPost("/api/question_diary/" + path + ".php", all);
    }

    /** The user's diaries as the server holds them, newest first. */
    JSONArray serverDiaries() throws Exception {
        return new JSONObject(post("select_diary", "page", "0")).getJSONObject("data").getJSONArray("list");
    }

    /** MainActivity as the app opens it, with its list loaded. */
    static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitLoaded(main.get());
        return main;
    }

    static void waitLoaded(MainActivity main) {
        ProgressViewGroup progress = main.findViewById(R.id.pvDiary);
        waitUntil(() -> !progress.isShownProgress());
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.lvDiary);
    }

    /** The i-th row view on screen, after a layout pass. */
    static View row(MainActivity main, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list(main).getChildAt(i - list(main).getFirstVisiblePosition());
    }

    /** The page on screen, once its diary has loaded. */
    static View page(WriteActivity write) {
        ViewPager pager = write.findViewById(R.id.viewPager);
        waitUntil(() -> page(pager) != null && page(pager).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page(pager);
    }

    static View page(ViewPager pager) {
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        return pages.getCount() == 0 ? null : pages.getItem(pager.getCurrentItem()).getView();
    }
}
