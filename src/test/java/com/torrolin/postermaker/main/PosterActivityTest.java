/*
 * Robolectric tests with native graphics that open PosterActivity from intent extras and inspect
 * the bitmap drawn into poster_image. The extras are a ratio, a profile and data that depends on
 * the profile: an asset name, a hex colour, a gradient or a cropped bitmap. Helpers here are
 * static so the editing and saved-poster tests can reuse them. Those helpers launch the activity,
 * build new-poster intents, read the shown bitmap and get reference colours from assets. Pixel
 * checks allow a small per-channel tolerance, and the save tests follow the share intent, the
 * written file and the USER rows in AppDatabase.
 */
package com.torrolin.postermaker.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;

import database.AppDatabase;
import database.TemplateItem;
import imagelayer.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    /**
     * setup() drives the activity through create, start and resume. Idling the main looper
     * afterwards runs any work it posted, so callers see the finished drawing.
     */
    static PosterActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class).putExtras(extras);
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * "loadUserFrame" true marks a new poster; "ratio" and "profile" pick its shape and background
     * kind, and the caller adds the extras that profile needs.
     */
    static Intent newPoster(String ratio, String profile) {
        return new Intent().putExtra("loadUserFrame", true).putExtra("ratio", ratio).putExtra("profile", profile);
    }

    /**
     * Casts to BitmapDrawable, so it throws ClassCastException if the view holds any other
     * drawable.
     */
    static Bitmap shown(PosterActivity activity) {
        ImageViewForGlide view = activity.findViewById(R.id.poster_image);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Decodes the bytes that JniUtils.decryptResourceJNI returns for the asset and uses its
     * top-left pixel as the reference colour.
     */
    static int assetColor(String asset) {
        byte[] data = JniUtils.decryptResourceJNI(RuntimeEnvironment.getApplication(), asset);
        return BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(0, 0);
    }

    /**
     * Compares red, green and blue within 3 each and ignores alpha. For example, 0xff336699
     * against 0xff35689a passes with differences of 2, 2 and 1.
     */
    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 3);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void backgroundAndColorPostersShowAtTheirRatio() {
        Bitmap background = shown(open(newPoster("4:5", "Background").putExtra("resourceName", "backgrounds/bg_3.png")));
        // Width:height 4:5 means 4·h equals 5·w; at 864×1080 both sides are 4320, and the delta of
        // 10 allows a pixel or two of rounding.
        assertEquals(4 * background.getHeight(), 5 * background.getWidth(), 5f * 2);
        assertColor(assetColor("backgrounds/bg_3.png"), background.getPixel(background.getWidth() / 2, background.getHeight() / 2));

        // A four-part ratio string is accepted; the check uses the first two parts as width:height
        // 16:9, so at 1920×1080 both sides are 17280.
        Bitmap color = shown(open(newPoster("16:9:1920:1080", "Color").putExtra("hex", "ff336699")));
        assertEquals(16 * color.getHeight(), 9 * color.getWidth(), 9f * 2);
        assertColor(0xff336699, color.getPixel(3, 3));
    }

    @Test
    public void textureAndGradientPostersShowTheirPattern() {
        Bitmap texture = shown(open(newPoster("1:1", "Texture").putExtra("resourceName", "texture_1")));
        // The texture is expected to start with the fixed colour rgb(245, 240, 230) at its
        // top-left pixel.
        assertColor(Color.rgb(245, 240, 230), texture.getPixel(0, 0));

        // Red to blue from top to bottom, so a pixel near the top must be strongly red and one
        // near the bottom strongly blue.
        Intent gradient = newPoster("1:2", "Gradient").putExtra("typeGradient", "LINEAR")
                .putExtra("colorArr", new int[]{Color.RED, Color.BLUE})
                .putExtra("orintation", GradientDrawable.Orientation.TOP_BOTTOM).putExtra("prog_radious", 0);
        Bitmap shown = shown(open(gradient));
        // Ratio 1:2 means the height is twice the width, within 2 pixels.
        assertEquals(2 * shown.getWidth(), shown.getHeight(), 2f);
        assertTrue(Color.red(shown.getPixel(5, 2)) > 240);
        assertTrue(Color.blue(shown.getPixel(5, shown.getHeight() - 3)) > 240);
    }

    @Test
    public void croppedImageBecomesABackgroundFile() {
        // The static CropActivity.bitmap carries the cropped image into the "Temp_Path" poster.
        // The test expects it to be drawn and written as exactly one file in the Background
        // folder.
        CropActivity.bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        CropActivity.bitmap.eraseColor(Color.GREEN);
        PosterActivity activity = open(newPoster("1:1", "Temp_Path"));
        assertColor(Color.GREEN, shown(activity).getPixel(10, 10));
        File backgrounds = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Background");
        assertEquals(1, backgrounds.listFiles().length);
    }

    /**
     * Saves a USER "Color" template and, when a sticker asset is given, one 540×540 layer at the
     * origin under key 0f.
     */
    static TemplateItem storeTemplate(String name, String color, String sticker) {
        TemplateItem item = new TemplateItem();
        item.setName(name);
        item.setRatio("1:1");
        item.setType("Color");
        item.setColorData(color);
        item.setTemplateType("USER");
        HashMap<Float, Object> layers = new HashMap<>();
        if (sticker != null) {
            ImageItem layer = new ImageItem();
            layer.setResName(sticker);
            layer.setPosX(0);
            layer.setPosY(0);
            layer.setWidth(540);
            layer.setHeight(540);
            layers.put(0f, layer);
        }
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveTemplate(item, layers);
        db.close();
        return item;
    }

    @Test
    public void storedTemplateShowsWithItsLayers() {
        storeTemplate("mine", "ffffffff", "stickers/offer/2.png");
        // loadUserFrame false with Temp_Type "MY_TEMP" loads the stored template named by
        // resourceName instead of building a new poster.
        PosterActivity activity = open(new Intent().putExtra("loadUserFrame", false)
                .putExtra("resourceName", "mine").putExtra("Temp_Type", "MY_TEMP"));
        Bitmap shown = shown(activity);
        // The quarter point is expected to fall inside the sticker layer at the origin, while the
        // bottom-right corner shows the white background.
        int quarter = shown.getWidth() / 4;
        assertColor(sampleSticker("stickers/offer/2.png"), shown.getPixel(quarter, quarter));
        assertColor(Color.WHITE, shown.getPixel(shown.getWidth() - 3, shown.getHeight() - 3));

        // After saving the loaded template there is still one USER row with one layer, so the save
        // does not add a second copy.
        activity.findViewById(R.id.btn_save).performClick();
        AppDatabase db = AppDatabase.getInstance(activity);
        assertEquals(1, db.getTemplatesByType("USER").size());
        assertEquals(1, db.getLayers(db.getTemplate("mine").getId()).size());
        db.close();
    }

    /**
     * Takes the sticker's centre pixel, which the tests compare with points on the poster where
     * the sticker's middle should land.
     */
    static int sampleSticker(String asset) {
        byte[] data = JniUtils.decryptResourceJNI(RuntimeEnvironment.getApplication(), asset);
        Bitmap sticker = BitmapFactory.decodeByteArray(data, 0, data.length);
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    @Test
    public void savingWritesTheWatermarkedPosterAndStoresTheTemplateOnce() {
        PosterActivity activity = open(newPoster("1:1", "Color").putExtra("hex", "ff00ff00"));
        activity.findViewById(R.id.btn_save).performClick();

        // Saving starts ShareImageActivity with way "Poster" and the path of a 1080-pixel-wide
        // file under Pictures/Poster Maker.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Poster", share.getStringExtra("way"));
        Bitmap saved = BitmapFactory.decodeFile(share.getData().getPath());
        assertTrue(share.getData().getPath().contains("Pictures/Poster Maker/"));
        assertEquals(1080, saved.getWidth());
        // The saved file's bottom-right corner is not plain green, but finalBitmap is green there,
        // so the mark appears only in the written file; the top-left of the file stays green.
        int corner = saved.getPixel(1070, 1070);
        assertNotEquals(Color.GREEN, corner);
        assertColor(Color.GREEN, PosterActivity.finalBitmap.getPixel(1070, 1070));
        assertColor(Color.GREEN, saved.getPixel(10, 10));

        // A second save still leaves one USER template, and its stored path points to an existing
        // file.
        activity.findViewById(R.id.btn_save).performClick();
        AppDatabase db = AppDatabase.getInstance(activity);
        assertEquals(1, db.getTemplatesByType("USER").size());
        assertTrue(new File(db.getTemplatesByType("USER").get(0).getPath()).exists());
        db.close();
    }

    @Test
    public void premiumPosterIsSavedWithoutWatermark() {
        ((PosterMakerApplication) RuntimeEnvironment.getApplication()).preferences.setPremium(true);
        PosterActivity activity = open(newPoster("1:1", "Color").putExtra("hex", "ff00ff00"));
        activity.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertColor(Color.GREEN, BitmapFactory.decodeFile(share.getData().getPath()).getPixel(1070, 1070));
    }
}
