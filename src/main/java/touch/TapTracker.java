package touch;

/**
 * Tap state for MainActivityTouchListener: on each release it sets quickTap (the release came
 * within 300 ms of the previous one) and lastTapTime, and calls onTap in between.
 */
public abstract class TapTracker {
    /**
     * Time of the previous release, which the next release compares against the 300 ms window.
     */
    public long lastTapTime;
    public boolean quickTap;

    public abstract void onTap();
}
