package listeners;

/**
 * A saved-posters screen: continuing after the interstitial shares the chosen image.
 */
public interface HistoryActions extends ContinueListener {
    void shareImage();

    @Override
    default void onContinue() {
        shareImage();
    }
}
