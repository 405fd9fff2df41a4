package dordalio.time;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Ticks every interval milliseconds on the main thread, whichever thread starts it. With a count
 * above 0, timeComplete follows the count-th tick and the checker stops; with 0 it ticks until
 * stop.
 */
public class TimeChecker {
    private final int count;
    private final int interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnTimeCheckerHandler> handlers = new ArrayList<>();
    private int ticks = 0;
    /** stop() called from a tick keeps the next one from being posted. */
    private boolean running = false;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ++ticks;
            for (OnTimeCheckerHandler h : handlers) {
                h.tick();
            }
            if (count > 0 && ticks >= count) {
                stop();
                for (OnTimeCheckerHandler h : handlers) {
                    h.timeComplete();
                }
            } else if (running) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public TimeChecker(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    public void addOnTimeCheckerHandler(OnTimeCheckerHandler onTimeCheckerHandler) {
        handlers.add(onTimeCheckerHandler);
    }

    /**
     * Starts counting again from 0.
     */
    public void start() {
        handler.removeCallbacks(runnable);
        ticks = 0;
        running = true;
        handler.postDelayed(runnable, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(runnable);
    }

    public interface OnTimeCheckerHandler {
        void timeComplete();
        void tick();
    }
}
