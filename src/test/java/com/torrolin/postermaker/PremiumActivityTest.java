/*
 * Robolectric tests for the premium screen, its reward-video dialog, the general dialog, the item
 * list and the locked items in the background grid. RewardedVideo and BillingClient each have a
 * test switch that decides whether a video grants a reward or a purchase goes through. Results
 * travel back as a RESULT_OK intent carrying rewardVideoDialogType and isGetRewarded, and the grid
 * tests show SelectImageActivity checking both before it opens PosterActivity.
 */
package com.torrolin.postermaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrolin.postermaker.main.PosterActivity;
import com.torrolin.postermaker.main.SelectImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.RewardedVideo;
import app.dialog.DialogPresenter;
import app.dialog.GeneralDialog;
import app.listview.ItemListView;
import billing.BillingClient;
import app.fragments.BackgroundAssets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @After
    public void resetStandIns() {
        // The switches are static, so both go back to false after each test and a granted reward
        // or purchase can't reach the next test.
        RewardedVideo.setRewardForTest(false);
        BillingClient.setPurchasedForTest(false);
    }

    /**
     * The two extras decide whether the reward dialog opens and for which item type; idling the
     * looper runs work queued during start before the test looks.
     */
    private static ActivityController<PremiumActivity> premium(boolean rewardDialog, PremiumActivity.RewardDialogType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", rewardDialog).putExtra("rewardVideoDialogType", type);
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void premiumScreenListsItsGainsAndCannotBeBought() {
        PremiumActivity activity = premium(false, null).get();
        // The rows sit in the first child of premium_list: five of them, the first being the
        // no-ads line.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.premium_list)).getChildAt(0);
        assertEquals(5, list.getChildCount());
        TextView first = (TextView) ((LinearLayout) list.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.premium_no_ads), first.getText().toString());
        // Without showRewardVideoDialog no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // With purchases off, buying only shows a toast; the user stays non-premium and the screen
        // stays open.
        activity.findViewById(R.id.btn_buy).performClick();
        assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(((PosterMakerApplication) activity.getApplication()).isPremium());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back closes the screen without any result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void purchaseThatATestAllowsMakesTheUserPremium() {
        BillingClient.setPurchasedForTest(true);
        PremiumActivity activity = premium(false, null).get();
        activity.findViewById(R.id.btn_buy).performClick();
        assertTrue(((PosterMakerApplication) activity.getApplication()).isPremium());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true means a missing extra would fail here, so a purchase must send
        // isGetRewarded explicitly as false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void rewardDialogOffersAVideoThatGrantsNothingUntilATestSaysSo() {
        PremiumActivity activity = premium(true, PremiumActivity.RewardDialogType.STICKER).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.reward_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // With rewards off, the video button shows a toast and the screen stays.
        dialog.findViewById(R.id.dialog_done).performClick();
        assertEquals(activity.getString(R.string.video_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Turning rewards on between clicks lets the same dialog's button succeed, so the outcome
        // is decided at click time.
        RewardedVideo.setRewardForTest(true);
        dialog.findViewById(R.id.dialog_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries back the type the screen was opened with, here STICKER.
        assertEquals(PremiumActivity.RewardDialogType.STICKER, result.getSerializableExtra("rewardVideoDialogType"));
        assertTrue(result.getBooleanExtra("isGetRewarded", false));
    }

    @Test
    public void closingTheRewardDialogKeepsThePremiumScreen() {
        PremiumActivity activity = premium(true, PremiumActivity.RewardDialogType.WATERMARK).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the premium screen stays open.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void generalDialogReportsEachButtonAsItsOwnChoiceWhileShownWithReadableDefaultText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        DialogPresenter.Listener listener = new DialogPresenter.Listener() {
            public void onNegativeClick() {
                clicks.add("negative");
            }

            public void onPositiveClick() {
                clicks.add("positive");
            }
        };
        GeneralDialog shown = GeneralDialog.builder(activity, listener).build();
        shown.show();
        // Dropping the only strong reference and running the collector up to five times, stopping
        // once it clears, lets the clicks below show that the shown dialog still reaches the
        // listener without the caller holding the GeneralDialog.
        WeakReference<GeneralDialog> presenter = new WeakReference<>(shown);
        shown = null;
        for (int i = 0; i < 5 && presenter.get() != null; i++) System.gc();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A builder given no colors shows title and description in black.
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.dialog_title)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.dialog_description)).getCurrentTextColor());

        dialog.findViewById(R.id.dialog_done).performClick();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        // Each button reports only its own choice, in click order.
        assertEquals(Arrays.asList("positive", "negative"), clicks);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void itemListGivesEveryMarginTheSameDpScale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemListView list = ItemListView.builder(activity).setMargins(8, 8, 8, 8).build();
        list.addItems(Arrays.asList("one"));
        // The row is the first child of the first child of the list's view.
        TextView row = (TextView) ((ViewGroup) ((ViewGroup) list.getView()).getChildAt(0)).getChildAt(0);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        assertEquals(12, margins.topMargin);
        assertEquals(12, margins.leftMargin);
    }

    private static SelectImageActivity selectImage() {
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView backgroundGrid(SelectImageActivity activity) {
        return activity.findViewById(R.id.gridview);
    }

    @Test
    public void lockedBackgroundLeadsToPremiumAndAReward() {
        SelectImageActivity activity = selectImage();
        GridView grid = backgroundGrid(activity);
        // Item 8 is free and item 9 is locked.
        assertEquals(View.GONE, grid.getChildAt(8).findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(9).findViewById(R.id.img_lock).getVisibility());

        // Clicking the locked item opens the premium screen for a result with the reward dialog
        // set to BACKGROUND.
        grid.performItemClick(null, 9, 9);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.BACKGROUND, request.intent.getSerializableExtra("rewardVideoDialogType"));
        shadowOf(activity).clearNextStartedActivities();

        Intent wrongType = new Intent().putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER)
                .putExtra("isGetRewarded", true);
        // A reward for another item type is ignored: nothing starts although isGetRewarded is
        // true.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, wrongType);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The earlier request was cleared, so clicking again gives a fresh request to answer.
        grid.performItemClick(null, 9, 9);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        Intent reward = new Intent().putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND)
                .putExtra("isGetRewarded", true);
        // A reward matching BACKGROUND opens PosterActivity with the clicked background,
        // backgrounds[9], as resourceName.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, reward);
        Intent poster = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals(BackgroundAssets.backgrounds[9], poster.getStringExtra("resourceName"));
    }

    @Test
    public void premiumLetsTheLockedItemThrough() {
        ((PosterMakerApplication) RuntimeEnvironment.getApplication()).preferences.setPremium(true);
        // Premium is set before the activity is built, so item 9 shows no lock and its click opens
        // PosterActivity with no premium request; Robolectric gives each test a fresh application,
        // so the flag stays in this test.
        SelectImageActivity activity = selectImage();
        GridView grid = backgroundGrid(activity);
        assertEquals(View.GONE, grid.getChildAt(9).findViewById(R.id.img_lock).getVisibility());

        grid.performItemClick(null, 9, 9);
        Intent poster = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals(BackgroundAssets.backgrounds[9], poster.getStringExtra("resourceName"));
        // The profile extra tells PosterActivity the poster starts from a background.
        assertEquals("Background", poster.getStringExtra("profile"));
    }
}
