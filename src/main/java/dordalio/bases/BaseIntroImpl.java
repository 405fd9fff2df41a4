package dordalio.bases;

import java.util.Timer;
import java.util.TimerTask;

public class BaseIntroImpl implements BaseDelayTicker {
    protected BaseDelayTicker intro;
    public BaseIntroImpl(BaseDelayTicker intro){
        this.intro = intro;
    }
    @Override
    public void startDelay(int delayTime) {
        // Each call starts a new Timer with its own thread, and delayTime is in milliseconds. The
        // callback runs on that thread, not the UI thread, and the thread ends after it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onFinishDelayTime();
                timer.cancel();
            }
        }, delayTime);
    }

    @Override
    public void onFinishDelayTime() {
        // With a null intro, finishing does nothing.
        if(intro != null){
            intro.onFinishDelayTime();
        }
    }
}
