package ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network's banner (ad services are not rebuilt here): it holds the banner
 * area and never shows an ad in it.
 */
public class AdController {
    private final ViewGroup container;

    AdController(ViewGroup container) {
        this.container = container;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /**
     * Takes the banner area off the screen, as for a user without ads.
     */
    public void remove() {
        if (container != null) container.setVisibility(View.GONE);
    }
}
