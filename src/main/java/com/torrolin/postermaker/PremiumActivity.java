/*
 * Shows the premium feature list with back and buy buttons. When the intent asks for it, a
 * rewarded-video dialog also opens on top. A finished purchase stores premium in the preferences
 * and the ad manager, then returns RESULT_OK with isGetRewarded false. A watched video returns
 * RESULT_OK with isGetRewarded true. Both results echo back the rewardVideoDialogType from the
 * intent.
 */
package com.torrolin.postermaker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import ads.RewardedVideo;
import app.dialog.DialogContent;
import app.dialog.DialogPresenter;
import app.dialog.GeneralDialog;
import app.listview.ItemListView;
import billing.BillingClient;

/**
 * Offers premium, and, when asked, a rewarded video that unlocks one item of rewardVideoDialogType.
 * A reward or a purchase finishes with a result; a plain back press returns no data.
 */
public class PremiumActivity extends AppCompatActivity implements DialogPresenter.Listener {

    /**
     * Sent in and out as a Serializable extra under "rewardVideoDialogType".
     */
    public enum RewardDialogType {BACKGROUND, TEXTURE, STICKER, WATERMARK, RATIO}

    private RewardDialogType rewardDialogType;
    private GeneralDialog rewardDialog;
    private final BillingClient billingClient = new BillingClient();
    private final RewardedVideo rewardedVideo = new RewardedVideo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // Null when the intent has no such extra; the result then carries null for this type.
        rewardDialogType = (RewardDialogType) getIntent().getSerializableExtra("rewardVideoDialogType");

        ItemListView list = ItemListView.builder(this)
                .setTextSize(18)
                .setTextColor(ContextCompat.getColor(this, R.color.black1))
                .setFontPath("defaultfont.ttf")
                .setGravity(Gravity.START)
                .setMargins(0, 8, 0, 8)
                .build();
        list.addItems(Arrays.asList(getString(R.string.premium_no_ads), getString(R.string.premium_backgrounds),
                getString(R.string.premium_stickers), getString(R.string.premium_sizes_all), getString(R.string.premium_watermark)));
        ((ViewGroup) findViewById(R.id.premium_list)).addView(list.getView());

        // finish() without setResult leaves the result at RESULT_CANCELED with no data.
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // On success the flag is saved before leaving, so later isPremium calls see it. A failed
        // purchase keeps the screen open and shows a toast.
        findViewById(R.id.btn_buy).setOnClickListener(v -> billingClient.purchasePremium(this, purchased -> {
            if (purchased) {
                PosterMakerApplication app = (PosterMakerApplication) getApplication();
                app.preferences.setPremium(true);
                app.adManager.setPremium(true);
                finishWithResult(false);
            } else {
                Toast.makeText(this, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show();
            }
        }));

        // rewardDialog stays null unless this extra is true. The click callbacks below reach it,
        // but they come only from this dialog, which gets this activity as its listener.
        if (getIntent().getBooleanExtra("showRewardVideoDialog", false)) {
            rewardDialog = GeneralDialog.builder(this, this)
                    .setViewBackgroundColor(Color.WHITE)
                    .setTitleTextColor(ContextCompat.getColor(this, R.color.black1))
                    .setTextColor(ContextCompat.getColor(this, R.color.black1))
                    .setHeaderTextLineColor(ContextCompat.getColor(this, R.color.colorTheme))
                    .setButtonBackgroundColor(ContextCompat.getColor(this, R.color.colorTheme))
                    .setCancelBtnBackgroundColor(ContextCompat.getColor(this, R.color.black1))
                    .setButtonTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setButtonTextSize(16)
                    .setTitleFontPath("OpenSans-Bold.ttf")
                    .setTextFontPath("defaultfont.ttf")
                    .build();
            // Fills all four texts; per DialogContent a null or empty text would keep the layout's
            // own.
            rewardDialog.applyText(new DialogContent(getString(R.string.reward_title), getString(R.string.reward_msg),
                    getString(R.string.close), getString(R.string.watch_video)));
            rewardDialog.show();
        }
    }

    /**
     * The done button ("watch video") reports a positive click.
     */
    @Override
    public void onPositiveClick() {
        // A finished video closes the dialog and leaves with isGetRewarded true. Otherwise the
        // dialog stays open, so the user can try again or close.
        rewardedVideo.show(this, rewarded -> {
            if (rewarded) {
                rewardDialog.dismiss();
                finishWithResult(true);
            } else {
                Toast.makeText(this, R.string.video_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cancel button ("close") reports a negative click.
     */
    @Override
    public void onNegativeClick() {
        // Closing the dialog leaves the user on the premium offer, without a result.
        rewardDialog.dismiss();
    }

    /**
     * Both purchase and reward return RESULT_OK; a caller tells them apart by isGetRewarded.
     */
    private void finishWithResult(boolean rewarded) {
        Intent data = new Intent();
        data.putExtra("rewardVideoDialogType", rewardDialogType);
        data.putExtra("isGetRewarded", rewarded);
        setResult(RESULT_OK, data);
        finish();
    }
}
