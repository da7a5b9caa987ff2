/*
 * Robolectric tests of SavedHistoryActivity, which lists poster images from Pictures/Poster Maker,
 * and ShareImageActivity, which shows one saved poster with controls for sharing, rating and
 * removing the watermark. poster() writes 60×60 PNG files with a chosen colour and modified time,
 * so the tests control both the content and the sort order. share() opens ShareImageActivity with
 * a file Uri and a "way" extra, either "Gallery" or "Poster". Before each test FileProvider's
 * static root cache is emptied, because the share intent turns the file into a content Uri.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.torrolin.postermaker.main.PosterActivityTest.assertColor;
import static com.torrolin.postermaker.main.TemplatesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedPostersTest {

    /**
     * FileProvider keeps the roots it resolved in a static cache, while Robolectric gives every
     * test new storage folders.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Looked up by name through reflection; if the library has no field called sCache,
        // NoSuchFieldException fails every test in this class.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a PNG (the quality value does not matter for this lossless format) and sets its
     * modified time in milliseconds, which decides where it appears in the list.
     */
    private static File poster(String name, int color, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Poster Maker");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Polls until the grid has an adapter, so the list has been filled before any checks.
     */
    private static SavedHistoryActivity openHistory() throws InterruptedException {
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        waitFor(() -> activity.gridView.getAdapter() != null);
        return activity;
    }

    @Test
    public void listShowsSavedPostersNewestFirstOrTheEmptyText() throws Exception {
        SavedHistoryActivity empty = openHistory();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rel_text).getVisibility());

        // Only a.png and b.jpg are expected in the list; c.txt is left out even though it is the
        // newest file, so the count is 2.
        File older = poster("a.png", Color.RED, 1_000_000L);
        File newer = poster("b.jpg", Color.BLUE, 2_000_000L);
        poster("c.txt", Color.BLUE, 3_000_000L);
        SavedHistoryActivity activity = openHistory();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_text).getVisibility());
        assertEquals(2, activity.gridView.getAdapter().getCount());

        // Position 0 is b.jpg, modified at 2,000,000 ms against 1,000,000, so the newest file
        // comes first. Opening it shares it with way "Gallery" and leaves the older file in place.
        activity.gridView.performItemClick(null, 0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(newer), share.getData());
        assertEquals("Gallery", share.getStringExtra("way"));
        assertTrue(older.exists());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFileOnYes() throws Exception {
        File file = poster("only.png", Color.RED, 1_000_000L);
        SavedHistoryActivity activity = openHistory();
        GridView grid = activity.gridView;

        // A long press opens the item menu, and its delete entry asks for confirmation; btn_ok
        // answers no and the file stays.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(file.exists());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // btn_conti confirms: the file is deleted, the adapter empties and the empty-list text
        // comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_conti).performClick();
        assertFalse(file.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_text).getVisibility());
    }

    private static ShareImageActivity share(File file, String way) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .setData(Uri.fromFile(file)).putExtra("way", way);
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shareSendsTheImageWithTheShareText() throws Exception {
        ShareImageActivity activity = share(poster("s.png", Color.RED, 1_000_000L), "Gallery");
        // When opened with way "Gallery", the watermark-removal button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_remowatermark).getVisibility());
        activity.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser around ACTION_SEND whose stream is a content Uri and whose text
        // contains the app name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        // More opens the developer's store page built from dev_name. Home starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.dev_name)),
                shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRatingChoiceOpensTheStoreThenMoreAppsShow() throws Exception {
        File file = poster("r.png", Color.RED, 1_000_000L);
        ShareImageActivity activity = share(file, "Gallery");
        // The rating panel shows at first. Choosing excellent shows the excellent follow-up and
        // hides the bad one, and its tab opens the store listing for a result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        activity.findViewById(R.id.lay_excellent).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_UseExcellent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_UseBad).getVisibility());
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torrolin.postermaker"), store.intent.getData());

        // When the store returns, the panel hides and the more-apps block shows. A fresh share
        // screen for the same file keeps the panel hidden, so the choice lasts beyond this
        // activity.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppAd_rel).getVisibility());
        assertEquals(View.GONE, share(file, "Gallery").findViewById(R.id.lay_helpFeedback).getVisibility());
    }

    /**
     * After idling, the image view must have a positive height and its bottom must lie inside its
     * parent.
     */
    private static void assertPosterShown(ShareImageActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View viewer = activity.findViewById(R.id.image);
        assertTrue(viewer.getHeight() > 0);
        assertTrue(viewer.getBottom() <= ((View) viewer.getParent()).getHeight());
    }

    @Test
    public void premiumUserSeesThePosterWithAndWithoutTheRatingPanel() throws Exception {
        ((PosterMakerApplication) RuntimeEnvironment.getApplication()).preferences.setPremium(true);
        ShareImageActivity activity = share(poster("p.png", Color.RED, 1_000_000L), "Poster");
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertPosterShown(activity);

        // Calling onActivityResult with request code 2299 and RESULT_OK hides the rating panel,
        // and the poster must still fit.
        activity.onActivityResult(2299, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertPosterShown(activity);
    }

    @Test
    public void rewardForTheWatermarkResavesTheCleanPoster() throws Exception {
        File file = poster("w.png", Color.RED, 1_000_000L);
        // The green finalBitmap stands apart from the red file on disk, so a later green read
        // shows the file was rewritten from finalBitmap.
        PosterActivity.finalBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        PosterActivity.finalBitmap.eraseColor(Color.GREEN);
        ShareImageActivity activity = share(file, "Poster");
        // Way "Poster" first shows the saved dialog with its message; its OK button dismisses it
        // and reveals the watermark-removal button.
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        assertEquals("Saved to Pictures :-> Poster Maker", ((TextView) saved.findViewById(R.id.txt_free)).getText().toString());
        saved.findViewById(R.id.btn_ok).performClick();
        View remove = activity.findViewById(R.id.btn_remowatermark);
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        // The remove button starts PremiumActivity for a result with type WATERMARK and
        // showRewardVideoDialog true.
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        assertTrue(premium.intent.getBooleanExtra("showRewardVideoDialog", false));

        // A rewarded result hides the button. Once the latest dialog stops showing, the file on
        // disk decodes green at its centre.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, new Intent()
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK).putExtra("isGetRewarded", true));
        assertEquals(View.GONE, remove.getVisibility());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertColor(Color.GREEN, BitmapFactory.decodeFile(file.getPath()).getPixel(30, 30));
    }
}
