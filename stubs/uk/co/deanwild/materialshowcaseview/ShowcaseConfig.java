/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig (materialshowcaseview library,
 * not served here): settings a MaterialShowcaseSequence applies to each of its items. Only the
 * delay is used by the app.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    public static final long DEFAULT_DELAY = 0L;

    private long delay = DEFAULT_DELAY;

    public ShowcaseConfig() {
    }

    /** Milliseconds to wait before each item of the sequence is shown. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
