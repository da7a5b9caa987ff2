/*
 * Shows a saved poster image from the launching intent's data URI in a zoomable view. The same
 * screen offers share, back, home, more-apps, watermark removal and a three-level feedback prompt.
 * Watermark removal opens PremiumActivity under request code 1111. When the result comes back and
 * the user is premium or was rewarded for the watermark, processImage passes
 * PosterActivity.finalBitmap and the current imageUri to FileHelper.saveImage on a background
 * thread, then redisplays the returned URI. Choosing a feedback level stores "feedBack" in shared
 * preferences, so later launches swap the feedback panel for the more-apps area; returns under
 * request 2299 make that swap at once. The banner ad follows the activity's pause, resume and
 * destroy, and is dropped once the user is premium.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.Serializable;

import app.fragments.BackgroundAssets;

import callbacks.ActivityResultCallback;

import listeners.ContinueListener;

import ads.AdController;
import ads.MoreAppsAd;

import utils.FileHelper;
import utils.MediaIntentHelper;

public class ShareImageActivity extends Activity implements View.OnClickListener, ContinueListener {
    /**
     * Set from the intent data in setupViews and replaced by whatever saveImage returns in
     * processImage; both the image view and onContinue read it.
     */
    private Uri imageUri = null;
    /**
     * The three rating arrays use the same order, index 0 bad, 1 good, 2 excellent; they are
     * filled in onCreate after setupViews, but are only read from click handlers.
     */
    View[] ratingImages = new View[3];
    RelativeLayout[] useLayouts = new RelativeLayout[3];
    TextView[] ratingTexts = new TextView[3];
    LinearLayout feedbackLayout;
    LinearLayout instructionsLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * The "way" extra, read only when the intent carries data; "Poster" pops the saved dialog and
     * "Gallery" hides the watermark button.
     */
    String source;
    private PosterMakerApplication app = null;
    /**
     * Banner controller from the ad manager; it stays null without a PosterMakerApplication and is
     * set back to null once premium removes it, so every use checks for null first.
     */
    AdController adHelper = null;
    RelativeLayout removeWatermarkButton;
    private SubsamplingScaleImageView imageView;
    Typeface regularTypeface;
    Typeface boldTypeface;

    /**
     * Shows a non-cancelable progress dialog, saves on a worker thread, and redisplays the saved
     * image when the dialog is dismissed.
     */
    private void processImage() {

        final ProgressDialog progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getResources().getString(R.string.plzwait));
        progressDlg.setCancelable(false);
        progressDlg.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The result overwrites imageUri, which the dismiss listener reads; if
                    // saveImage throws, imageUri keeps its previous value and the old image is
                    // shown again.
                    imageUri = FileHelper.saveImage(ShareImageActivity.this, PosterActivity.finalBitmap, imageUri, new ActivityResultCallback());
                    // Keeps the progress dialog up for at least one more second after the save
                    // returns.
                    Thread.sleep(1000);

                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                // Reached whether the save succeeded or failed, so the dismiss listener always
                // runs and the dialog cannot stay stuck on screen.
                progressDlg.dismiss();
            }
        }).start();
        progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                try {


                    // A large image can throw OutOfMemoryError here; the catch shows an error
                    // toast and closes the activity rather than leaving a blank view.
                    imageView.setImage(ImageSource.uri(imageUri));

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    finish();

                }
            }
        });


    }

    /**
     * Opens a mail app through ACTION_SENDTO with a mailto URI, under request 2299 so the return
     * hides the feedback panel; with no mail app installed only a toast appears.
     */
    private void sendFeedbackEmail() {

        String version = "V1.4 6";
        // The subject (app name plus a version label) and the body are passed through Uri.encode,
        // so spaces and punctuation survive as query values; the cc value is empty.
        String uriText = "mailto:" + getResources().getString(R.string.email_id) + "?cc=" + "" + "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " " + version) + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(uriText));
        try {
            startActivityForResult(emailIntent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelable, untitled dialog that tells the user where the poster was saved; its OK button
     * only dismisses it.
     */
    private void showSavedDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.save_success_dialog);

        TextView txt1 = (TextView) dialog.findViewById(R.id.txt_free);
        txt1.setTypeface(boldTypeface);

        TextView header = (TextView) dialog.findViewById(R.id.header);
        header.setText(getString(R.string.image_saved));
        TextView txt = (TextView) dialog.findViewById(R.id.txt_free);

        // The message is built from the saved string, the standard Pictures directory name and a
        // fixed folder label, not from the URI that saveImage actually produced.
        txt.setText(getString(R.string.saved) + Environment.DIRECTORY_PICTURES + " :-> " + "Poster Maker");

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setTypeface(boldTypeface, Typeface.BOLD);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the image URI and source from the intent, sets watermark-button visibility, loads the
     * image and wires the toolbar buttons; it relies on app having been set earlier in onCreate.
     */
    public void setupViews() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.getData() != null) {
                source = getIntent().getStringExtra("way");
                imageUri = intent.getData();
            }

        }
        if (source.equals("Poster")) {

            showSavedDialog();
        }
        removeWatermarkButton = (RelativeLayout) findViewById(R.id.btn_remowatermark);
        removeWatermarkButton.setOnClickListener(this);
        // Gallery images never show the watermark button; any other source shows it unless the
        // user is already premium.
        if (source.equals("Gallery")) {
            removeWatermarkButton.setVisibility(View.GONE);
        } else {

            boolean isPremium;
            if (app != null && app.isPremium()) {
                isPremium = true;
            } else {
                isPremium = false;
            }
            if (isPremium)
                removeWatermarkButton.setVisibility(View.GONE);
            else
                removeWatermarkButton.setVisibility(View.VISIBLE);

        }
        imageView = (SubsamplingScaleImageView) findViewById(R.id.image);
        try {

            // On OutOfMemoryError the activity shows an error toast and finishes instead of
            // showing an empty viewer.
            imageView.setImage(ImageSource.uri(imageUri));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();

        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

    }

    /**
     * Shows only the layout whose id matches and hides the other two; an id that matches none
     * hides all three.
     */
    public void showUseLayout(int id) {
        for (int i = 0; i < useLayouts.length; i++) {
            if (useLayouts[i].getId() == id)
                useLayouts[i].setVisibility(View.VISIBLE);
            else
                useLayouts[i].setVisibility(View.GONE);

        }
    }

    /**
     * Colours the matching label green1 and every other label black1, so exactly one rating looks
     * selected when the id is one of the three.
     */
    public void highlightRatingText(int id) {
        for (int i = 0; i < ratingTexts.length; i++) {
            if (ratingTexts[i].getId() == id)
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            else
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.black1));
        }
    }

    /**
     * Runs either directly from the share button or as the ContinueListener callback after the
     * interstitial; the premium flag is passed through to the share helper.
     */
    @Override
    public void onContinue() {
        String extraText = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name)
                + " " + getResources().getString(R.string.sharetext1);
        boolean isPremium;
        if (app != null && app.isPremium()) {
            isPremium = true;
        } else {
            isPremium = false;
        }
        MediaIntentHelper.share(this, imageUri, getResources().getString(R.string.app_name), extraText, isPremium, FileHelper.FileType.IMAGE, new ActivityResultCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the data check, because the store page and mail app may return with no
        // result data.
        if (requestCode == 2299) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        }

        if (data != null) {
            // Watermark flow from PremiumActivity; the reward type is read defensively, so a
            // missing or foreign extra leaves rewardDialogType null.
            if (requestCode == 1111) {
                Serializable serializableExtra = data.getSerializableExtra("rewardVideoDialogType");
                PremiumActivity.RewardDialogType rewardDialogType = null;
                if (serializableExtra instanceof PremiumActivity.RewardDialogType) {
                    rewardDialogType = (PremiumActivity.RewardDialogType) serializableExtra;
                }

                boolean isPremium;
                if (app != null && app.isPremium()) {
                    isPremium = true;
                } else {
                    isPremium = false;
                }
                // Premium users get the ad manager synced, the banner removed for good, and the
                // image re-saved.
                if (isPremium) {
                    app.adManager.setPremium(app.isPremium());
                    if (adHelper != null) {
                        adHelper.remove();
                        adHelper = null;
                    }

                    removeWatermarkButton.setVisibility(View.GONE);
                    processImage();
                } else if (data.getBooleanExtra("isGetRewarded", false)
                        && rewardDialogType == PremiumActivity.RewardDialogType.WATERMARK) {
                    removeWatermarkButton.setVisibility(View.GONE);
                    processImage();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_home:

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and drops the
                // activities above it; finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_share:

                // With the application present, the interstitial path calls onContinue back
                // through this listener; without it, sharing starts at once.
                if (app != null) {
                    app.adManager.showInterstitial(this, this);
                } else
                    onContinue();
                break;

            case R.id.btn_more:


                String packageName = getResources().getString(R.string.dev_name);
                String url = "https://play.google.com/store/apps/developer?id=" + packageName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                break;

            case R.id.btn_remowatermark:


                // Asks PremiumActivity to open its reward-video dialog for the watermark;
                // onActivityResult acts on the 1111 result.
                Intent i_remove = new Intent(this, PremiumActivity.class);
                i_remove.putExtra("showRewardVideoDialog", true);
                i_remove.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
                startActivityForResult(i_remove, 1111);

                break;

            // Marks feedback as given and opens this package's store page under request 2299.
            case R.id.lay_TabExcelent:

                // commit writes synchronously, so the flag is stored before another app takes
                // focus.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                String appPackageNameE = getPackageName();

                String urlsE = "https://play.google.com/store/apps/details?id=" + appPackageNameE;
                Intent iE = new Intent(Intent.ACTION_VIEW);
                iE.setData(Uri.parse(urlsE));
                startActivityForResult(iE, 2299);

                break;

            // Good and bad ratings both lead to the feedback email rather than the store.
            case R.id.lay_TabGood:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;

            case R.id.lay_TabBad:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;

            // Each rating has a visible and a hidden click target that behave the same; only the
            // chosen index gets its highlighted drawable, and the instructions are hidden.
            case R.id.lay_good:
            case R.id.lay_good_Hide:

                instructionsLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad);
                ratingImages[1].setBackgroundResource(R.drawable.good_2);
                ratingImages[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_g);
                showUseLayout(R.id.lay_UseGood);

                break;
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                instructionsLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad_2);
                ratingImages[1].setBackgroundResource(R.drawable.good);
                ratingImages[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_b);
                showUseLayout(R.id.lay_UseBad);
                break;
            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:

                instructionsLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad);
                ratingImages[1].setBackgroundResource(R.drawable.good);
                ratingImages[2].setBackgroundResource(R.drawable.excellent_2);
                highlightRatingText(R.id.txt_e);
                showUseLayout(R.id.lay_UseExcellent);
                break;

            default:
                break;
        }
    }

    /**
     * Order matters: app must be resolved before setupViews reads the premium state, and
     * prefsEditor must exist before any feedback click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // app stays null under any other Application class, and every ad and premium call below
        // checks it.
        if (getApplication() instanceof PosterMakerApplication)
            app = (PosterMakerApplication) getApplication();

        if (app != null) {
            adHelper = app.adManager.loadBanner((ViewGroup) findViewById(R.id.ad_container));
        }

        if (app != null) {
            MoreAppsAd.Options options = new MoreAppsAd.Options();
            options.themeColor = getResources().getColor(R.color.colorTheme);
            options.titleFont = "impact.ttf";
            options.textColor = getResources().getColor(R.color.white);
            options.textFont = "VERDANA.ttf";
            app.adManager.showMoreApps(this, (ViewGroup) findViewById(R.id.moreAppAd_rel), options);
        }

        prefsEditor = prefs.edit();

        regularTypeface = BackgroundAssets.getPrimaryTypeface(this);
        boldTypeface = BackgroundAssets.getSecondaryTypeface(this);

        TextView toolbarTxt = (TextView) findViewById(R.id.txt_toolbar);
        toolbarTxt.setTypeface(regularTypeface);

        TextView removetxt = (TextView) findViewById(R.id.txt_remove);
        removetxt.setTypeface(regularTypeface);

        // For premium users the watermark label text is changed to the gopremium string.
        if (app != null && app.isPremium()) {

            removetxt.setText(getResources().getString(R.string.gopremium));
        }

        setupViews();

        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);

        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        ratingImages[0] = findViewById(R.id.img_b);
        ratingImages[1] = findViewById(R.id.img_g);
        ratingImages[2] = findViewById(R.id.img_e);

        ratingTexts[0] = (TextView) findViewById(R.id.txt_b);
        ratingTexts[1] = (TextView) findViewById(R.id.txt_g);
        ratingTexts[2] = (TextView) findViewById(R.id.txt_e);

        useLayouts[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        useLayouts[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        useLayouts[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        feedbackLayout = (LinearLayout) findViewById(R.id.lay_helpFeedback);
        instructionsLayout = (LinearLayout) findViewById(R.id.lay_instructions);

        // The feedback panel and the more-apps area are shown mutually exclusively, based on
        // whether any feedback choice was stored earlier.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }

        TextView helpFeedTxt = (TextView) findViewById(R.id.txt_helpTitle);

        helpFeedTxt.setTypeface(regularTypeface);

        TextView goodText = (TextView) findViewById(R.id.txt_g);
        goodText.setTypeface(regularTypeface);

        TextView badText = (TextView) findViewById(R.id.txt_b);
        badText.setTypeface(regularTypeface);
        TextView excellentText = (TextView) findViewById(R.id.txt_e);
        excellentText.setTypeface(regularTypeface);

        TextView goodHideText = (TextView) findViewById(R.id.txt_g_h);
        goodHideText.setTypeface(regularTypeface);

        TextView badHideText = (TextView) findViewById(R.id.txt_b_h);
        badHideText.setTypeface(regularTypeface);
        TextView excellentHideText = (TextView) findViewById(R.id.txt_e_h);
        excellentHideText.setTypeface(regularTypeface);

        TextView fTxt1 = (TextView) findViewById(R.id.txt1);
        fTxt1.setTypeface(regularTypeface);
        TextView fTxt2 = (TextView) findViewById(R.id.txt2);
        fTxt2.setTypeface(regularTypeface);
        TextView fTxt3 = (TextView) findViewById(R.id.txt3);
        fTxt3.setTypeface(regularTypeface);
        TextView fTxt4 = (TextView) findViewById(R.id.txt4);
        fTxt4.setTypeface(regularTypeface);
        TextView fTxt5 = (TextView) findViewById(R.id.txt5);
        fTxt5.setTypeface(regularTypeface);
        TextView fTxt6 = (TextView) findViewById(R.id.txt6);
        fTxt6.setTypeface(regularTypeface);
        TextView fTxt7 = (TextView) findViewById(R.id.txt7);
        fTxt7.setTypeface(regularTypeface);
        TextView fTxt8 = (TextView) findViewById(R.id.txt8);
        fTxt8.setTypeface(regularTypeface);
        TextView fTxt9 = (TextView) findViewById(R.id.txt9);
        fTxt9.setTypeface(regularTypeface);
        TextView fTxt10 = (TextView) findViewById(R.id.txt11);
        fTxt10.setTypeface(regularTypeface);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null)
            adHelper.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    /**
     * Once the user is premium the banner is removed and adHelper nulled, so later pause and
     * destroy calls skip it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app != null && app.isPremium()) {
            if (adHelper != null) {
                adHelper.remove();
                adHelper = null;

            }


        } else {

            if (adHelper != null)
                adHelper.resume();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

}
