package com.dordalio.questiondiary;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LaunchActivityTest extends AppTestBase {
    @Test
    public void firstStartLogsInAndOpensTheGuide() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.llLoading));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil(() -> nextStarted(activity) != null || false);
        Intent next = nextStarted(activity);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
