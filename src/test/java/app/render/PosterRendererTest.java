/*
 * Robolectric tests, with native graphics so pixels can be read, for a PosterRenderer built on a
 * 1080 by 1080 base. They cover the fit and crop helpers, the word-break rule and text fitting,
 * rendering a poster whose pixel size comes from the template's ratio string, and the white
 * fallback for backgrounds that can't be read. renderPoster also writes static fields in
 * BackgroundAssets and rescales the layer objects it is given, and the tests read both back.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import app.fragments.BackgroundAssets;
import database.TemplateItem;
import imagelayer.ImageItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterRendererTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own renderer.
     */
    private final PosterRenderer renderer = new PosterRenderer(RuntimeEnvironment.getApplication(), 1080, 1080);

    @Test
    public void fitAndCropFollowTheRatio() {
        // A 1000 by 1000 box at 4:5 is limited by height, giving 1000 * 4 / 5 = 800 wide; at 16:9
        // it is limited by width, giving 1000 * 9 / 16 = 562.5, rounded to 563.
        assertArrayEquals(new int[]{800, 1000}, renderer.computeFitSize(1000, 1000, 4, 5));
        assertArrayEquals(new int[]{1000, 563}, renderer.computeFitSize(1000, 1000, 16, 9));
        // An empty spec leaves the given size as it is.
        assertArrayEquals(new int[]{300, 200}, renderer.parseFitSize(300, 200, ""));

        Bitmap wide = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        // 1000 by 800 at 1:1 keeps the shorter side, so the width is cut to 800.
        Bitmap square = renderer.cropToRatio(wide, 1, 1);
        assertEquals(800, square.getWidth());
        assertEquals(800, square.getHeight());
        // 5:4 already matches 1000:800, so the same bitmap object comes back, as it does for an
        // empty spec.
        assertSame(wide, renderer.cropToRatioSpec(wide, "5:4"));
        assertSame(wide, renderer.cropToRatioSpec(wide, ""));
    }

    @Test
    public void textFitsOnlyWhenItWrapsAtWordBreaks() {
        // A space or hyphen before a letter counts as a break; two letters in a row do not.
        assertTrue(renderer.isWordBreak(' ', 'a'));
        assertTrue(renderer.isWordBreak('-', 'a'));
        assertFalse(renderer.isWordBreak('a', 'b'));
        android.text.TextPaint paint = new android.text.TextPaint();
        assertEquals(-1, renderer.measureTextFit(10, "big sale", new android.graphics.RectF(0, 0, 400, 100), paint));
        assertEquals(1, renderer.measureTextFit(200, "big sale", new android.graphics.RectF(0, 0, 400, 100), paint));
    }

    @Test
    public void renderTakesThePixelSizeOfTheRatioAndScalesLayers() {
        TemplateItem item = new TemplateItem();
        item.setType("Color");
        item.setColorData("ff000000");
        // The first two fields give the ratio and the last two the pixel size, so the poster comes
        // out 200 by 100.
        item.setRatio("2:1:200:100");
        ImageItem sticker = new ImageItem();
        sticker.setResName("stickers/shape/1.png");
        sticker.setColorType("white");
        // The sticker sits at x 540 in 1080 base units.
        sticker.setPosX(540);
        sticker.setWidth(540);
        sticker.setHeight(540);
        HashMap<Float, Object> layers = new HashMap<>();
        layers.put(0f, sticker);

        Bitmap poster = renderer.renderPoster(item, layers, 100);
        assertEquals(200, poster.getWidth());
        assertEquals(100, poster.getHeight());
        assertEquals(200, BackgroundAssets.canvasWidth);
        assertEquals(2, BackgroundAssets.ratioWidth);
        // 540 scaled from the 1080 base to the 200-pixel width is 540 * 200 / 1080 = 100.
        assertEquals(100, sticker.getPosX(), 0.01);
        // ff000000 is opaque black as ARGB hex, so the background shows black where no layer
        // covers it.
        assertEquals(Color.BLACK, poster.getPixel(5, 50));

        Bitmap mark = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        // drawCornerImage works on the poster just rendered, placing the 30 by 10 mark at its
        // bottom right corner.
        Bitmap marked = renderer.drawCornerImage(mark);
        assertEquals(Color.RED, marked.getPixel(199, 99));
        // x 130 lies left of the mark, which spans x 170 to 199, so the poster's black shows
        // there.
        assertEquals(Color.BLACK, marked.getPixel(130, 99));
    }

    /**
     * Builds a template with the same 200 by 100 ratio and no layers, so only the background
     * decides the pixels.
     */
    private Bitmap render(String type, String colorData, String tempPath) {
        TemplateItem item = new TemplateItem();
        item.setType(type);
        item.setColorData(colorData);
        item.setTempPath(tempPath);
        item.setRatio("2:1:200:100");
        return renderer.renderPoster(item, new HashMap<>(), 100);
    }

    @Test
    public void unreadableBackgroundsFallBackToWhiteOnANewBitmap() {
        // 12345 does not parse as a color, so the background falls back to white.
        assertEquals(Color.WHITE, render("Color", "12345", null).getPixel(5, 5));

        // Each unreadable background gets a bitmap of its own, and the poster before it stays.
        String[][] unreadable = {{"Gradient", "{\"Orient\":\"TOP_BOTTOM\"}", null}, {"Temp_Path", null, "/no/such/photo.png"}};
        for (String[] background : unreadable) {
            Bitmap black = render("Color", "ff000000", null);
            // The gradient spec has an orientation but no colors, and the photo path points at no
            // file; both must come out white.
            assertEquals(Color.WHITE, render(background[0], background[1], background[2]).getPixel(5, 5));
            assertEquals(Color.BLACK, black.getPixel(5, 5));
        }
    }
}
