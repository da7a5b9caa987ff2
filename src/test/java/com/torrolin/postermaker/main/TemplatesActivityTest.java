/*
 * Robolectric tests for the list of saved designs and for the view that draws a stored design.
 * Designs are written with PosterActivityTest.storeTemplate. Tests then poll with waitFor, which
 * both sleeps and idles the looper, until the first page's progress bar is gone and its hint
 * shows. List rows exist only after grid() has measured and laid out the RecyclerView. Each tap,
 * long press or dialog button is checked through what it leaves behind: an intent, a dialog, a
 * toast, a file or a database row.
 */
package com.torrolin.postermaker.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postermaker.R;
import com.torrolin.postermaker.test.DynamicTemplateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import database.AppDatabase;
import database.TemplateItem;

import static com.torrolin.postermaker.main.PosterActivityTest.assertColor;
import static com.torrolin.postermaker.main.PosterActivityTest.storeTemplate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the rendered bitmap's pixels be read and compared by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesActivityTest {

    /**
     * Tries the condition up to 100 times, sleeping 20 ms and draining the main looper between
     * tries, about two seconds in all. It then asserts, so a load that never ends fails instead of
     * hanging. The sleep gives other threads time, and the idle runs whatever they post back.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The first page has finished loading once its progress bar is gone and its hint layout is
     * shown.
     */
    private static TemplatesActivity open() throws InterruptedException {
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        View page = activity.pagerAdapter.getFragment(0).getView();
        waitFor(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && page.findViewById(R.id.lay_dialog).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View page(TemplatesActivity activity) {
        return activity.pagerAdapter.getFragment(0).getView();
    }

    private static String hint(TemplatesActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.txt_dialog)).getText().toString();
    }

    /**
     * RecyclerView makes no rows until it is measured and laid out, so it first gets a fixed 320 x
     * 480 box. Without that, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView grid(TemplatesActivity activity) {
        RecyclerView grid = page(activity).findViewById(R.id.recyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        return grid;
    }

    @Test
    public void listShowsTheStoredDesignsWithTheirHint() throws Exception {
        TemplatesActivity empty = open();
        // With nothing stored, the hint says there are no designs.
        assertEquals(empty.getString(R.string.NoDesigns), hint(empty));

        storeTemplate("first", "ffff0000", null);
        storeTemplate("second", "ff00ff00", null);
        // A new activity reads the two stored rows and switches the hint to the instruction text.
        ActivityController<TemplatesActivity> controller = Robolectric.buildActivity(TemplatesActivity.class).setup();
        TemplatesActivity two = controller.get();
        waitFor(() -> page(two).findViewById(R.id.lay_dialog).getVisibility() == View.VISIBLE);
        assertEquals(two.getString(R.string.DesignOptionsInstruction), hint(two));
        assertEquals(2, grid(two).getAdapter().getItemCount());

        storeTemplate("third", "ff0000ff", null);
        // The third row appears after pause and resume, once isChanged is set in the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(two).edit().putBoolean("isChanged", true).commit();
        controller.pause().resume();
        assertEquals(3, grid(two).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheDesignInTheEditorOnce() throws Exception {
        storeTemplate("mine", "ffff0000", null);
        TemplatesActivity activity = open();
        View thumb = grid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        thumb.performClick();
        // The tap opens PosterActivity for a result with the design's name, loadUserFrame false
        // and Temp_Type MY_TEMP.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PosterActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("mine", request.intent.getStringExtra("resourceName"));
        assertFalse(request.intent.getBooleanExtra("loadUserFrame", true));
        assertEquals("MY_TEMP", request.intent.getStringExtra("Temp_Type"));
        // A second tap on the same thumbnail starts nothing more.
        thumb.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static Dialog askToDelete(TemplatesActivity activity, RecyclerView grid) {
        // A press held past the long-press time and released opens the options, not the editor.
        View thumb = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image);
        long down = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the looper clock on by a second, past the long-press timeout, so the long click
        // fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        thumb.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Delete in the options dialog opens a yes/no confirmation showing msg_del.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_del), ((TextView) confirm.findViewById(R.id.msg)).getText().toString());
        return confirm;
    }

    @Test
    public void deleteOnYesRemovesTheRowItsLayersAndItsThumbnail() throws Exception {
        // A real thumbnail file lets the test check that delete removes it.
        File thumbnail = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TemplateItem stored = storeTemplate("doomed", "ffff0000", "stickers/sale/1.png");
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Saving again under the same name updates that row so it points at the thumbnail, and its
        // layers are saved with it.
        stored.setPath(thumbnail.getPath());
        db.saveTemplate(stored, db.getLayers(stored.getId()));
        db.close();
        storeTemplate("kept", "ff00ff00", null);

        TemplatesActivity activity = open();
        RecyclerView grid = grid(activity);
        // No leaves the file and both rows in place.
        askToDelete(activity, grid).findViewById(R.id.no).performClick();
        assertTrue(thumbnail.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        askToDelete(activity, grid).findViewById(R.id.yes).performClick();

        // Yes shows the deleted toast and removes the row, its layers and its thumbnail file,
        // leaving only kept.
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(thumbnail.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        db = AppDatabase.getInstance(activity);
        assertNull(db.getTemplate("doomed"));
        assertTrue(db.getLayers(stored.getId()).isEmpty());
        assertEquals(1, db.getTemplatesByType("USER").size());
        db.close();
    }

    @Test
    public void loadTemplateDrawsTheTemplate() {
        TemplateItem item = storeTemplate("drawn", "ff3366cc", "stickers/food/1.png");
        DynamicTemplateView view = new DynamicTemplateView(RuntimeEnvironment.getApplication(), null);
        view.loadTemplate(RuntimeEnvironment.getApplication(), 200, 1, item);
        Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The renderer takes a whole percentage of the full size: 18 % of 1080 is 194.
        assertEquals(194, drawn.getWidth());
        // (190, 190) lies near the far corner of the 194-pixel image, on the background colour,
        // while (48, 48) falls on the sticker.
        assertColor(Color.parseColor("#3366cc"), drawn.getPixel(190, 190));
        assertColor(PosterActivityTest.sampleSticker("stickers/food/1.png"), drawn.getPixel(48, 48));
    }
}
