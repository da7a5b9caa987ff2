package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import listeners.ContinueListener;

/**
 * Stand-in for the ad network (ad services are not rebuilt here). No ad is ever loaded: banners
 * stay empty, an interstitial continues at once, and no consent or privacy form is required.
 */
public class AdManager {
    private boolean premium;

    public AdManager(Context context) {
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void requestConsent(Activity activity) {
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity) {
    }

    public AdController loadBanner(ViewGroup container) {
        AdController controller = new AdController(container);
        if (premium) controller.remove();
        return controller;
    }

    public void loadNativeAd(ViewGroup container, boolean large) {
    }

    public void showInterstitial(Activity activity, ContinueListener listener) {
        listener.onContinue();
    }

    public void showMoreApps(Activity activity, ViewGroup container, MoreAppsAd.Options options) {
    }
}
