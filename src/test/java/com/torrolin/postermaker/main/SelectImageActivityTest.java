/*
 * Robolectric tests for the screen where a new poster is begun. Each test opens
 * SelectImageActivity or SelectImageTwoActivity, taps its views, and checks the intent it starts
 * next. Most often that intent is for PosterActivity, and its extras carry the chosen background,
 * texture, colour, gradient, image or size. The tests' own checks show the pager pages as 0
 * background, 1 texture, 2 image, 3 gradient and 4 colour. Two values outlive one activity: the
 * premium flag in the application's preferences, and the static CropActivity.bitmap that carries a
 * picked image to the crop screen.
 */
package com.torrolin.postermaker.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.fragments.BackgroundAssets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmaps, so the PNG files written below decode back to their
 * true width and height, which the crop checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageActivityTest {

    /**
     * Runs every task queued on the main looper. Robolectric holds posted work until then, so
     * fragments, list rows and dialogs posted by a tap would not exist yet without it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and the idle after it
     * lets work posted during those steps finish.
     */
    private static SelectImageActivity open() {
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Passing false jumps to the page without a scroll animation. The idle then lets the page's
     * fragment create its view, which tests read through fields such as imageFragment.
     */
    private static void showPage(SelectImageActivity activity, int page) {
        activity.pager.setCurrentItem(page, false);
        idle();
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call sees a later one. It
     * fails unless that intent is for PosterActivity with loadUserFrame true, and it throws if
     * nothing was started.
     */
    private static Intent startedPoster(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("loadUserFrame", false));
        return intent;
    }

    /**
     * The label reads either "Ratio: (w:h)" or "Size: w x h", as the expected strings below show.
     */
    private static String ratioLabel(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textview_rat)).getText().toString();
    }

    @Test
    public void sizePanelSetsARatioOrAPresetSize() {
        // The size panel is already open when the screen first shows.
        SelectImageActivity activity = open();
        View panel = activity.findViewById(R.id.image_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The tab host's first child is the strip of tabs, here sixteen of them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabhost)).getChildAt(0);
        assertEquals(16, tabs.getChildCount());

        // A fixed ratio button sets only a ratio, shown as "Ratio: (9:16)", and closes the panel.
        activity.findViewById(R.id.size_btn04).performClick();
        assertEquals("Ratio: (9:16)", ratioLabel(activity));
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.textview_rat).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView sizes = activity.findViewById(R.id.recyclerView);
        // Lets the list lay out its rows; before that, findViewHolderForAdapterPosition returns
        // null.
        idle();
        // For a user who is not premium, the first size is locked. The tap opens PremiumActivity
        // for a result with the RATIO reward type instead of applying the size.
        sizes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img1).performClick();
        ShadowActivity.IntentForResult locked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), locked.intent.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.RATIO, locked.intent.getSerializableExtra("rewardVideoDialogType"));

        ((PosterMakerApplication) activity.getApplication()).preferences.setPremium(true);
        shadowOf(activity).receiveResult(locked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Size: 1200 x 630", ratioLabel(activity));
        activity.findViewById(R.id.textview_rat).performClick();
        // Tab 1 swaps the list to another group, whose second row reads 1080 x 1350. Tapping that
        // row sets the size and closes the panel with no unlock.
        tabs.getChildAt(1).performClick();
        idle();
        TextView label = sizes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt2);
        assertEquals("1080 x 1350", label.getText().toString());
        sizes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img1).performClick();
        assertEquals("Size: 1080 x 1350", ratioLabel(activity));
        assertEquals(View.GONE, panel.getVisibility());

        // With the panel open, back closes the panel, and the test goes on using the same
        // activity.
        activity.findViewById(R.id.textview_rat).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        // Drops any intents still queued, so startedPoster reads the one the grid tap starts.
        shadowOf(activity).clearNextStartedActivities();
        ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The ratio extra joins the reduced ratio and the pixel size. 1080 and 1350 divided by 270
        // give 4:5, so the extra is 4:5:1080:1350.
        assertEquals("4:5:1080:1350", startedPoster(activity).getStringExtra("ratio"));
    }

    /**
     * Counts fragments tagged "fragment", the tag the size panel is found by. A recreated activity
     * that added a new panel beside the restored one would count two.
     */
    private static long sizePanels(androidx.appcompat.app.AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> "fragment".equals(f.getTag())).count();
    }

    /**
     * Taps the first, locked size, and comes back from the premium screen as a premium user.
     */
    private static void unlockFirstSize(Activity activity) {
        RecyclerView sizes = activity.findViewById(R.id.recyclerView);
        sizes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img1).performClick();
        // If the tap started nothing for a result, as for an unlocked size, the next line throws a
        // NullPointerException.
        ShadowActivity.IntentForResult locked = shadowOf(activity).getNextStartedActivityForResult();
        ((PosterMakerApplication) activity.getApplication()).preferences.setPremium(true);
        // In these tests, a cancelled result arriving once the flag is set is what applies the
        // size.
        shadowOf(activity).receiveResult(locked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Size: 1200 x 630", ratioLabel(activity));
    }

    @Test
    public void bothCreateScreensKeepOneSizePanelWhenRecreatedAndUnlockASizeBeforeTheirPagesAreBuilt() {
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        idle();
        // recreate destroys the activity and builds a new one from its saved state, and the
        // fragment manager restores the fragments it held.
        controller.recreate();
        idle();
        assertEquals(1, sizePanels(controller.get()));
        // The locked size must still unlock after the screen is rebuilt.
        unlockFirstSize(controller.get());

        ((PosterMakerApplication) RuntimeEnvironment.getApplication()).preferences.setPremium(false);
        // Opens the second screen with a colour background's extras, a white hex and a 1:1 ratio.
        Intent colourPoster = new Intent(RuntimeEnvironment.getApplication(), SelectImageTwoActivity.class)
                .putExtra("loadUserFrame", true).putExtra("profile", "Color").putExtra("hex", "ffffffff").putExtra("ratio", "1:1");
        ActivityController<SelectImageTwoActivity> twin = Robolectric.buildActivity(SelectImageTwoActivity.class, colourPoster).setup();
        // On this screen the label tap shows the size list, and the idle lays out its rows before
        // the first size is tapped.
        twin.get().findViewById(R.id.textview_rat).performClick();
        idle();
        unlockFirstSize(twin.get());
        // This time the unlock comes before recreate, and the rebuilt screen must still hold
        // exactly one panel.
        twin.recreate();
        idle();
        assertEquals(1, sizePanels(twin.get()));
    }

    @Test
    public void backgroundPageOpensTheEditorWithTheBackground() {
        SelectImageActivity activity = open();
        ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        // Position 2 sends BackgroundAssets.backgrounds[2] as resourceName, and with no size
        // chosen the ratio is 1:1.
        Intent poster = startedPoster(activity);
        assertEquals("1:1", poster.getStringExtra("ratio"));
        assertEquals("Background", poster.getStringExtra("profile"));
        assertEquals(BackgroundAssets.backgrounds[2], poster.getStringExtra("resourceName"));
    }

    @Test
    public void texturePageOpensTheEditorWithTheTexture() {
        SelectImageActivity activity = open();
        showPage(activity, 1);
        // The grid is looked up in the fragment's own view, because the background page also holds
        // a view with id gridview that a lookup on the activity could find first.
        GridView grid = activity.textureFragment.getView().findViewById(R.id.gridview);
        grid.performItemClick(null, 3, 3);
        Intent poster = startedPoster(activity);
        assertEquals("Texture", poster.getStringExtra("profile"));
        // Texture names count from one, so position 3 gives texture_4.
        assertEquals("texture_4", poster.getStringExtra("resourceName"));
    }

    @Test
    public void colorPageOpensThePickerAndItsColour() {
        SelectImageActivity activity = open();
        // Turning to page 4 is enough to open the colour picker dialog.
        showPage(activity, 4);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Accepting without picking sends the starting colour as eight hex digits, alpha first:
        // ff4149b6.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent poster = startedPoster(activity);
        assertEquals("Color", poster.getStringExtra("profile"));
        assertEquals("ff4149b6", poster.getStringExtra("hex"));
    }

    @Test
    public void gradientPageAppliesTheRadialGradient() {
        SelectImageActivity activity = open();
        showPage(activity, 3);
        View page = activity.gradientFragment.getView();
        // One tap on the orientation button sets it to TR_BL.
        page.findViewById(R.id.btn_orientation).performClick();
        page.findViewById(R.id.radio_radial).performClick();
        ((SeekBar) page.findViewById(R.id.seek_radius)).setProgress(40);
        page.findViewById(R.id.btn_apply).performClick();
        Intent poster = startedPoster(activity);
        assertEquals("Gradient", poster.getStringExtra("profile"));
        assertEquals("RADIAL", poster.getStringExtra("typeGradient"));
        // The seek bar's value 40 goes out unchanged as prog_radious, and colorArr holds the
        // starting colour #4149b6 followed by white.
        assertEquals(40, poster.getIntExtra("prog_radious", 0));
        assertEquals(GradientDrawable.Orientation.TR_BL, poster.getSerializableExtra("orintation"));
        assertArrayEquals(new int[]{Color.parseColor("#4149b6"), Color.WHITE}, poster.getIntArrayExtra("colorArr"));
    }

    @Test
    public void galleryImageGoesThroughTheCropToTheEditor() throws Exception {
        // With the read permission already granted, the gallery button goes straight to a chooser,
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SelectImageActivity activity = open();
        showPage(activity, 2);
        activity.imageFragment.getView().findViewById(R.id.btn_gal).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // 1123 is the request code the picked image comes back under; the unreadable-image test
        // below passes it directly.
        assertEquals(1123, gallery.requestCode);

        // Writes a 2000 x 1200 PNG and returns its file Uri as the chooser's result.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The decoded image reaches CropActivity through its static bitmap field at its full width
        // of 2000.
        assertEquals(2000, CropActivity.bitmap.getWidth());

        shadowOf(activity).clearNextStartedActivities();
        // A successful crop opens the editor with profile Temp_Path, even though the result
        // carries no data.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals("Temp_Path", startedPoster(activity).getStringExtra("profile"));
    }

    @Test
    public void cameraAsksForItsPermissionThenSettingsThenTakesAPhoto() throws Exception {
        new SavedPostersTest().forgetFileProviderRoots();
        SelectImageActivity activity = open();
        showPage(activity, 2);
        View camera = activity.imageFragment.getView().findViewById(R.id.btn_cam);
        // Without the camera permission, the tap asks for it instead of opening the camera.
        camera.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // -1 is PackageManager.PERMISSION_DENIED. A first denial shows a rationale dialog whose
        // positive button reads Allow and asks again.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.allow), rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(activity).getLastRequestedPermission();
        // A second denial shows a dialog whose positive button opens the app's details page in
        // system settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(activity).clearNextStartedActivities();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, the same tap starts an image capture and passes an
        // output Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The test writes a 1000 x 800 photo to that Uri, as a camera app would, and returns
        // RESULT_OK with no data. The activity must therefore read the image from the Uri it
        // passed, which gives the crop a width of 1000.
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1000, CropActivity.bitmap.getWidth());
    }

    @Test
    public void smallImageIsEnlargedForTheCropAndAnUnreadableOneReported() {
        SelectImageActivity activity = open();
        // The 100 x 50 image is scaled to the screen's width with its 2:1 aspect kept; were
        // screenWidth 720, it would come out 720 x 360.
        activity.onImageLoaded(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        assertEquals((int) activity.screenWidth, CropActivity.bitmap.getWidth());
        assertEquals((int) activity.screenWidth / 2, CropActivity.bitmap.getHeight());

        // Under the gallery request code, a Uri that names no file shows the error dialog with
        // error_msg, and the crop screen is not opened.
        activity.onActivityResult(1123, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such.png")));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_free);
        assertEquals(activity.getString(R.string.error_msg), message.getText().toString());
    }

    /**
     * Sends one event whose down time and event time are both now, with no modifier keys. x and y
     * are in the view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropDragsAndResizesItsRectangle() {
        // The crop screen takes its image from this static field, so it is set before the activity
        // is built.
        CropActivity.bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("value", "image")).setup();
        idle();
        CropActivity activity = controller.get();
        View view = activity.findViewById(R.id.crop_view);
        // The image is fitted into the view by its smaller side and centred. For a 320 x 480 view,
        // scale is 0.8, left is 0 and top is (480 - 320) / 2 = 80.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 400f;
        float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 400 * scale) / 2;
        // The rectangle starts a tenth inside the image; its top-left corner is dragged to the
        // image's top-left, then the whole rectangle is moved right by a tenth.
        touch(view, MotionEvent.ACTION_DOWN, left + 40 * scale, top + 40 * scale);
        touch(view, MotionEvent.ACTION_MOVE, left, top);
        touch(view, MotionEvent.ACTION_UP, left, top);
        // The second drag starts in the middle of the rectangle, so it moves the rectangle instead
        // of pulling a corner.
        touch(view, MotionEvent.ACTION_DOWN, left + 200 * scale, top + 200 * scale);
        touch(view, MotionEvent.ACTION_MOVE, left + 300 * scale, top + 200 * scale);
        touch(view, MotionEvent.ACTION_UP, left + 300 * scale, top + 200 * scale);
        // Done returns RESULT_OK and leaves the crop in the static field. The corner drag took
        // left and top from 40 to 0 while right and bottom stayed at 360, so each side is 360, and
        // the move keeps that size.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(360, CropActivity.bitmap.getWidth());
        assertEquals(360, CropActivity.bitmap.getHeight());

        // A crop screen built with no extras still answers RESULT_CANCELED when cancelled.
        CropActivity cancelled = Robolectric.buildActivity(CropActivity.class).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
