/*
 * Exercises library classes directly. touchFrom builds ACTION_MOVE MotionEvents with chosen
 * pointer ids and coordinates, and the two gesture tests record the listener calls as formatted
 * strings to compare. BaseUIImpl runs against a real PurchaseActivity for toasts, dialogs and
 * inflation. TimeChecker ticks are counted by advancing Robolectric's main looper clock.
 * ModelManager is checked as a singleton whose models are rebound to each newly built activity.
 */
package com.dordalio.questiondiary;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import dordalio.bases.BaseUIImpl;
import dordalio.detectors.TouchGestureDetector;
import dordalio.models.BaseModelImpl;
import dordalio.models.ModelManager;
import dordalio.time.TimeChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Library calls the app makes nowhere, and the rules of TimeChecker and ModelManager. */
public class LibraryTest extends AppTestBase {
    /**
     * Pointer ids start at 0.
     */
    private static MotionEvent touch(float... xy) {
        return touchFrom(0, xy);
    }

    /**
     * xy holds x,y pairs, so n = xy.length / 2 pointers; integer division ignores an odd trailing
     * value.
     */
    private static MotionEvent touchFrom(int firstId, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids are consecutive from firstId, so a test can track fingers by id separately from
            // their index in the event.
            properties[i].id = firstId + i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coordinates are metaState 0, buttonState 0, x/y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers give move, zoom and rotation against the previous event; another finger count resets. */
    @Test
    public void touchGestureDetectorReportsDeltasBetweenTwoFingerEvents() {
        List<String> calls = new ArrayList<>();
        TouchGestureDetector detector = new TouchGestureDetector();
        detector.setOnTouchGestureDetectorListener(new TouchGestureDetector.OnTouchGestureDetectorListener() {
            public void move(float x, float y) { calls.add(String.format(Locale.ROOT, "move %.1f %.1f", x, y)); }
            public void zoom(float scale) { calls.add(String.format(Locale.ROOT, "zoom %.1f", scale)); }
            public void rotation(double radian) { calls.add(String.format(Locale.ROOT, "rotation %.3f", radian)); }
        });
        // The first two-finger event only sets the baseline: onTouch returns true and no listener
        // call is made.
        assertTrue(detector.onTouch(touch(0, 0, 100, 0)));
        assertTrue(calls.isEmpty());
        detector.onTouch(touch(10, 10, 110, 110));
        // Fingers (0,0),(100,0) move to (10,10),(110,110). The midpoint goes from (50,0) to
        // (60,60), giving move 10,60. The distance goes from 100 to about 141.4, giving zoom 41.4
        // as a difference, not a ratio. The angle goes from 0 to 45°, giving rotation π/4.
        assertEquals(List.of("move 10.0 60.0", "zoom 41.4", String.format(Locale.ROOT, "rotation %.3f", Math.PI / 4)), calls);

        calls.clear();
        // One finger returns false, and the two-finger event after it is treated as a new
        // baseline, so nothing is reported.
        assertFalse(detector.onTouch(touch(10, 10)));
        detector.onTouch(touch(0, 0, 100, 0));
        assertTrue(calls.isEmpty());
    }

    /** Fingers are found by id, not index; a turn through vertical stays a small turn. */
    @Test
    public void touchGestureDetectorFollowsPointerIdsAndTurnsThroughVertical() {
        List<String> calls = new ArrayList<>();
        TouchGestureDetector detector = new TouchGestureDetector();
        // This listener overrides only move and rotation, so only those calls are recorded.
        detector.setOnTouchGestureDetectorListener(new TouchGestureDetector.OnSimpleTouchGestureDetectorListener() {
            public void move(float x, float y) { calls.add(String.format(Locale.ROOT, "move %.1f %.1f", x, y)); }
            public void rotation(double radian) { calls.add(String.format(Locale.ROOT, "rotation %.2f", radian)); }
        });
        detector.onTouch(touchFrom(1, 0, 0, 100, 0));
        detector.onTouch(touchFrom(1, 10, 10, 110, 10));
        // Ids 1 and 2 are matched across events: the midpoint goes from (50,0) to (60,10) and the
        // distance and angle stay the same.
        assertEquals(List.of("move 10.0 10.0", "rotation 0.00"), calls);

        calls.clear();
        detector.onTouch(touch(0, 0));
        detector.onTouch(touch(0, 0, 1, 100));
        // Moving the second finger from (1,100) to (-1,100) crosses vertical. The midpoint moves
        // by -1 in x, and the turn is expected as about 0.02 rad rather than a jump near π.
        detector.onTouch(touch(0, 0, -1, 100));
        assertEquals(List.of("move -1.0 0.0", "rotation 0.02"), calls);
    }

    /** BaseUIImpl's toast, empty-text check (null, "", "null"), the app's alert dialog and inflate. */
    @Test
    public void baseUIImplToastsChecksShowsDialogsAndInflates() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // The UI helper is created without a context and gets the activity through applyContext
        // before any call that needs resources.
        BaseUIImpl ui = new BaseUIImpl(null);
        ui.applyContext(activity);
        ui.toast("Hello").show();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // An empty string returns true and shows the given resource string as a toast.
        assertTrue(ui.checkNullandToast("", R.string.wait_msg));
        assertEquals(activity.getString(R.string.wait_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(ui.checkNullandToast("null", "Empty"));
        assertTrue(ui.checkNullandToast(null, "Empty"));
        // Non-empty text returns false and shows no toast, so the latest toast is still "Empty"
        // from the null check.
        assertFalse(ui.checkNullandToast("text", "Not shown"));
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = ui.createAlertDialog(activity);
        dialog.setMessage("Message");
        dialog.show();
        assertTrue(dialog.isShowing());

        // With a null parent, inflate returns the inflated row itself.
        View row = ui.inflate(activity, R.layout.widget_layout, null);
        assertNotNull(row.findViewById(R.id.tvTitle));
        FrameLayout parent = new FrameLayout(activity);
        // With a parent, inflate returns the parent with the row added as its only child.
        assertSame(parent, ui.inflate(activity, R.layout.widget_layout, parent));
        assertEquals(1, parent.getChildCount());
    }

    /**
     * The returned array is filled by the handler as the checker runs: index 0 counts ticks, index
     * 1 counts completions.
     */
    private static int[] record(TimeChecker checker) {
        int[] ticksAndCompletes = new int[2];
        checker.addOnTimeCheckerHandler(new TimeChecker.OnTimeCheckerHandler() {
            public void tick() { ticksAndCompletes[0]++; }
            public void timeComplete() { ticksAndCompletes[1]++; }
        });
        return ticksAndCompletes;
    }

    /** A count n completes after n intervals and stops; count 0 ticks until stop(). */
    @Test
    public void timeCheckerCompletesAfterItsCountAndStopsOnStop() {
        TimeChecker counted = new TimeChecker(3, 100);
        int[] c = record(counted);
        counted.start();
        // Count 3 at 100 ms: within 250 ms, ticks fall at 100 and 200, so there are 2 ticks and no
        // completion yet.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(2, c[0]);
        assertEquals(0, c[1]);
        // A further second yields only a third tick and one completion, so the checker stops after
        // its count.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(3, c[0]);
        assertEquals(1, c[1]);

        TimeChecker endless = new TimeChecker(0, 33);
        int[] e = record(endless);
        endless.start();
        // Count 0 at 33 ms: 340 ms holds ticks at 33, 66 … 330, which is 10 ticks.
        ShadowLooper.idleMainLooper(340, TimeUnit.MILLISECONDS);
        assertEquals(10, e[0]);
        endless.stop();
        // After stop() the same span adds no tick, and a count of 0 never reports completion.
        ShadowLooper.idleMainLooper(340, TimeUnit.MILLISECONDS);
        assertEquals(10, e[0]);
        assertEquals(0, e[1]);
    }

    /** Activities share one set of models, each model holds the latest activity, also one added later. */
    @Test
    public void modelManagerKeepsOneSetOfModelsAndTheLatestContext() {
        ModelManager manager = ModelManager.getInstance();
        // Building the activity binds the shared models to it, as the assertion on diary's context
        // shows.
        PurchaseActivity first = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        int size = manager.size();
        BaseModelImpl diary = manager.getModel("DiaryModel");
        assertSame(first, diary.getContext());

        PurchaseActivity second = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // A second activity neither adds models nor replaces the DiaryModel instance; it only
        // becomes the models' context.
        assertEquals(size, manager.size());
        assertSame(diary, manager.getModel("DiaryModel"));
        assertSame(second, diary.getContext());
        assertSame(second, manager.getModel("CommonModel").getContext());

        BaseModelImpl later = new BaseModelImpl() {
            @Override
            public String getName() { return "LibraryTestModel"; }
        };
        // A model registered later gets the current latest activity at once and follows activities
        // built after it.
        manager.registerModel(later);
        assertSame(later, manager.getModel("LibraryTestModel"));
        assertSame(second, later.getContext());
        PurchaseActivity third = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertSame(third, later.getContext());
    }
}
