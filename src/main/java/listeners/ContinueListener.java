package listeners;

/**
 * Called once an interstitial closes, or at once when none is shown.
 */
public interface ContinueListener {
    void onContinue();
}
