package billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service (billing is not rebuilt here). Every purchase
 * answers unpaid, unless a test's own call says otherwise.
 */
public class BillingClient {
    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    private static boolean purchasedForTest = false;

    /**
     * For tests only: what the next purchases answer.
     */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
    }

    public void purchasePremium(Activity activity, PurchaseListener listener) {
        listener.onPurchaseResult(purchasedForTest);
    }
}
