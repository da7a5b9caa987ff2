/*
 * A Scroller with a decelerating curve whose scrolls always take a fixed duration.
 */
package ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scrolls every page change over the same time, however far it goes.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * Milliseconds, as with all Scroller durations.
     */
    private static final int DURATION = 400;

    public FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
