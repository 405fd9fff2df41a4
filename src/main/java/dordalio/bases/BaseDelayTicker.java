/*
 * Contract for starting a delay in milliseconds and being told when it ends.
 */
package dordalio.bases;

public interface BaseDelayTicker {
    void startDelay(int delayTime);
    void onFinishDelayTime();
}
