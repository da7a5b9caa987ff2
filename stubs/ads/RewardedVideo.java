package ads;

import android.app.Activity;

/**
 * Stand-in for the ad network's rewarded video (ad services are not rebuilt here). No video is
 * shown and no reward is granted, unless a test's own call says otherwise.
 */
public class RewardedVideo {
    public interface RewardListener {
        void onRewardResult(boolean rewarded);
    }

    private static boolean rewardForTest = false;

    /**
     * For tests only: what the next videos answer.
     */
    public static void setRewardForTest(boolean rewarded) {
        rewardForTest = rewarded;
    }

    public void show(Activity activity, RewardListener listener) {
        listener.onRewardResult(rewardForTest);
    }
}
