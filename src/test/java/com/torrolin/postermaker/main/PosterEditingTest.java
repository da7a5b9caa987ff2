/*
 * Robolectric tests of editing a white 1:1 poster in PosterActivity and checking the result pixel
 * by pixel. They add stickers from the sticker panel's grid, including a locked one that goes
 * through PremiumActivity. They also add text through an AlertDialog and drag a layer with made-up
 * touch events while the guideline view flags alignment. Background changes go through
 * SelectImageTwoActivity. Activities started for a result are not run by Robolectric, so a test
 * builds the target from the recorded intent or makes up its reply, then hands the result back
 * with receiveResult.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.BackgroundAssets;
import database.AppDatabase;

import static com.torrolin.postermaker.main.PosterActivityTest.assertColor;
import static com.torrolin.postermaker.main.PosterActivityTest.assetColor;
import static com.torrolin.postermaker.main.PosterActivityTest.newPoster;
import static com.torrolin.postermaker.main.PosterActivityTest.open;
import static com.torrolin.postermaker.main.PosterActivityTest.sampleSticker;
import static com.torrolin.postermaker.main.PosterActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterEditingTest {

    /**
     * Runs every task queued on the main looper, so redraws posted by clicks finish before pixels
     * are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PosterActivity whitePoster() {
        return open(newPoster("1:1", "Color").putExtra("hex", "ffffffff"));
    }

    /**
     * Opens the sticker panel, requires it to be visible, and returns its grid for item clicks.
     */
    private static GridView openStickers(PosterActivity activity) {
        activity.findViewById(R.id.btn_sticker).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_panel).getVisibility());
        return activity.findViewById(R.id.grid);
    }

    /**
     * Sends a single-pointer event with the same down and event time and no meta state, using
     * coordinates in the view's own space.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickerFromACategoryIsAddedInTheMiddle() {
        PosterActivity activity = whitePoster();
        // Clicking item 0 with a null view hides the panel and places the sticker so that its
        // centre colour is at the poster's centre, while the corner stays white.
        openStickers(activity).performItemClick(null, 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_panel).getVisibility());
        Bitmap poster = shown(activity);
        assertColor(sampleSticker(BackgroundAssets.offerStickers[0]), poster.getPixel(poster.getWidth() / 2, poster.getHeight() / 2));
        assertColor(Color.WHITE, poster.getPixel(3, 3));
    }

    @Test
    public void lockedStickerGoesToPremium() {
        PosterActivity activity = whitePoster();
        // Item 9 is expected to be locked. The click starts PremiumActivity for a result with type
        // STICKER instead of adding the sticker.
        openStickers(activity).performItemClick(null, 9, 9);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.STICKER, request.intent.getSerializableExtra("rewardVideoDialogType"));

        // Replying RESULT_OK with isGetRewarded true makes the activity add sticker 9 at the
        // centre after all.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER).putExtra("isGetRewarded", true));
        idle();
        Bitmap poster = shown(activity);
        assertColor(sampleSticker(BackgroundAssets.offerStickers[9]), poster.getPixel(poster.getWidth() / 2, poster.getHeight() / 2));
    }

    @Test
    public void textIsAddedAndDrawn() {
        PosterActivity activity = whitePoster();
        activity.findViewById(R.id.btn_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text field is found by walking the dialog's view tree, then the positive button
        // confirms it.
        findEditText(dialog.getWindow().getDecorView()).setText("SALE");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Bitmap poster = shown(activity);
        // On the white poster, pixels on the middle row with red below 80 count as drawn text;
        // more than 5 of them pass.
        int dark = 0;
        for (int x = 0; x < poster.getWidth(); x++) {
            if (Color.red(poster.getPixel(x, poster.getHeight() / 2)) < 80) dark++;
        }
        assertTrue("text pixels on the middle line: " + dark, dark > 5);
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dragMovesTheLayerAndLightsTheCentreGuide() {
        PosterActivity activity = whitePoster();
        openStickers(activity).performItemClick(null, 0, 0);
        idle();
        // The guides button makes the guideline view visible, and its highlight flags are read
        // during the drag.
        activity.findViewById(R.id.btn_guides).performClick();
        GuidelineImageView guides = activity.findViewById(R.id.guidelines);
        assertEquals(View.VISIBLE, guides.getVisibility());
        View poster = activity.findViewById(R.id.poster_image);
        float cx = shown(activity).getWidth() / 2f, cy = shown(activity).getHeight() / 2f;

        int color = sampleSticker(BackgroundAssets.offerStickers[0]);
        // Before the drag, the pixel 30 px left of centre and 1 px up is sticker-coloured.
        assertColor(color, shown(activity).getPixel((int) cx - 30, (int) cy - 1));
        touch(poster, MotionEvent.ACTION_DOWN, cx, cy);
        // Moving 40 px right keeps the layer's vertical centre on the poster's centre, so only the
        // horizontal flag lights. The old spot turns white and the sticker colour shows up 40 px
        // to the right.
        touch(poster, MotionEvent.ACTION_MOVE, cx + 40, cy);
        assertFalse(guides.highlightVertical);
        assertTrue(guides.highlightHorizontal);
        assertColor(Color.WHITE, shown(activity).getPixel((int) cx - 30, (int) cy - 1));
        assertColor(color, shown(activity).getPixel((int) cx + 40, (int) cy - 1));

        // Returning to the centre lines up the horizontal position too, so the vertical flag is
        // set by the time of release.
        touch(poster, MotionEvent.ACTION_MOVE, cx, cy);
        touch(poster, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(guides.highlightVertical);
    }

    /**
     * Copies the recorded request's extras into an explicit intent and builds
     * SelectImageTwoActivity from it.
     */
    private static SelectImageTwoActivity openTwin(ShadowActivity.IntentForResult request) {
        Intent twinIntent = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class).putExtras(request.intent);
        SelectImageTwoActivity twin = Robolectric.buildActivity(SelectImageTwoActivity.class, twinIntent).setup().get();
        idle();
        return twin;
    }

    @Test
    public void backgroundChangeThroughTheTwinScreenRedrawsSaveKeepsTheLayersAndACropKeepsTheRatio() {
        PosterActivity activity = whitePoster();
        openStickers(activity).performItemClick(null, 0, 0);
        activity.findViewById(R.id.btn_background).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectImageTwoActivity.class.getName(), request.intent.getComponent().getClassName());
        // The current poster's profile, "Color", is passed on to the background screen.
        assertEquals("Color", request.intent.getStringExtra("profile"));

        SelectImageTwoActivity twin = openTwin(request);
        assertEquals("Ratio: (1:1)", ((android.widget.TextView) twin.findViewById(R.id.textview_rat)).getText().toString());
        // Page 0 with grid item 4 picks BackgroundAssets.backgrounds[4]. The background screen
        // finishes with RESULT_OK, and its result intent is handed back to the poster.
        twin.pager.setCurrentItem(0, false);
        idle();
        ((GridView) twin.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
        assertTrue(twin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(twin).getResultCode());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(twin).getResultIntent());
        Bitmap poster = shown(activity);
        assertColor(assetColor(BackgroundAssets.backgrounds[4]), poster.getPixel(3, 3));

        activity.findViewById(R.id.btn_save).performClick();
        AppDatabase db = AppDatabase.getInstance(activity);
        // Saving after the change stores the template as "Background" and keeps the one sticker
        // layer.
        assertEquals("Background", db.getTemplatesByType("USER").get(0).getType());
        assertEquals(1, db.getLayers(db.getTemplatesByType("USER").get(0).getId()).size());
        db.close();

        // Another ratio chosen on the twin screen comes back with a cropped photo too.
        activity.findViewById(R.id.btn_background).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        twin = openTwin(request);
        // The ratio text opens the size choices, and size_btn04 picks 9:16.
        twin.findViewById(R.id.textview_rat).performClick();
        twin.findViewById(R.id.size_btn04).performClick();
        // A 900×1600 image is passed in directly. The crop request that follows is answered
        // RESULT_OK with no data, and the result then carries ratio "9:16".
        twin.onImageLoaded(Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888));
        shadowOf(twin).receiveResult(shadowOf(twin).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("9:16", shadowOf(twin).getResultIntent().getStringExtra("ratio"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(twin).getResultIntent());
        poster = shown(activity);
        // 9:16 means 9·h equals 16·w; at 608×1080 that is 9720 against 9728, inside the delta of
        // 32.
        assertEquals(9 * poster.getHeight(), 16 * poster.getWidth(), 16f * 2);
    }
}
