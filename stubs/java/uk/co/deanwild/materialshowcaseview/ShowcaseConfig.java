// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview): ShowcaseConfig.
package uk.co.deanwild.materialshowcaseview;

/** Settings shared by the items of a MaterialShowcaseSequence: the wait before each item shows. */
public class ShowcaseConfig {

    private long mDelay;

    /** Milliseconds to wait before each item of the sequence is shown. */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }
}
