/*
 * Renders a poster template into one bitmap, sized from a base layout size, an optional ratio spec
 * and a percentage scale. renderPoster builds the background from a decoded resource, a tiled
 * texture, a flat color, a gradient or a file image. It lays an optional effect pass and a square
 * overlay on it, then hands the canvas to makePosterAll, which draws image and text layers in
 * ascending key order. Layer coordinates are in base-size units and are multiplied in place by
 * scaleX and scaleY, which renderPoster sets before any layer is drawn. Each text layer is
 * rendered at the largest size found by a binary search over measureTextFit, then placed on a
 * padded, rotated plate. drawCornerImage reuses the canvas and outputBitmap left by the last
 * renderPoster call, so it works only after one.
 */
package app.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.torrolin.postermaker.main.JniUtils;

import app.fragments.BackgroundAssets;

import textlayer.LayerItem;

import database.TemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import callbacks.ActivityResultCallback;
import imaging.BitmapLoader;
import imaging.CompressConfig;

import org.json.JSONException;
import org.json.JSONObject;

import compress.CompressOptions;
import compress.ImageCompressor;

import utils.DeviceUtils;
import utils.MediaIntentHelper;

import imagelayer.FilterUtils;
import imagelayer.ImageItem;

public class PosterRenderer {

    /**
     * Canvas over outputBitmap; renderPoster creates it and drawCornerImage draws on it again.
     */
    Canvas canvas;
    /**
     * These start at 200 and are replaced by the real background bitmap size in renderPoster.
     */
    int canvasWidth = 200;
    int canvasHeight = 200;
    /**
     * Size of the layout that layer coordinates are given in; scaleX and scaleY are the output
     * size divided by these.
     */
    int baseWidth;
    int baseHeight;
    private final Context context;
    /**
     * Output size: the base size or the size from the ratio spec, multiplied by the scale
     * percentage in renderPoster.
     */
    float targetWidth, targetHeight;
    private int textureResId = 0;
    /**
     * Stays 1 in this class; it divides the text shadow radius and the size of tiled text
     * backgrounds.
     */
    float textureScale = 1.0f;
    Bitmap outputBitmap = null;
    /**
     * Factors from base units to output pixels; for example, a base width of 1080 and an output
     * width of 540 give 0.5.
     */
    float scaleX = 1f, scaleY = 1f;

    /**
     * The base size and the first target size both come from w and h, with the base truncated to
     * int.
     */
    public PosterRenderer(Context context, float w, float h) {
        this.context = context;
        baseWidth = (int) w;
        baseHeight = (int) h;
        targetWidth = w;
        targetHeight = h;
    }

    /**
     * Draws each layer in the map in ascending key order, so a larger key draws over a smaller
     * one. ImageItem values are scaled to output units, and any other value is cast to LayerItem.
     * Each item's position and size fields are overwritten with the scaled values before it is
     * drawn. An empty map returns at once, and the result is false either way.
     */
    private boolean makePosterAll(Canvas canvas, final HashMap<Float, Object> all) {
        if (all.size() == 0) return false;
        List<Float> mKeys = new ArrayList<>(all.keySet());
        Collections.sort(mKeys);
        final int size = mKeys.size();
        try {
            for (int i = 0; i < size; i++) {
                Object o = all.get(mKeys.get(i));
                if (o instanceof ImageItem) {
                    ImageItem v = ((ImageItem) o);
                    float tmpW = v.getWidth();
                    float tmpH = v.getHeight();

                    v.setPosX(scaleX * v.getPosX());
                    v.setPosY(scaleY * v.getPosY());
                    v.setWidth((int) (scaleX * tmpW));
                    v.setHeight((int) (scaleY * tmpH));
                    drawImageItem(canvas, v.getResName(), v.getImagePath(), v);


                } else {
                    // Text layers are shrunk by their padding on every side before scaling, using
                    // 1.5dp when the padding is 0. Example: posX 100, padding 4 and scaleX 2 give
                    // 208, and width 50 gives (50 - 8) * 2 = 84.
                    LayerItem item = ((LayerItem) o);
                    float tmpW = item.getWidth();
                    float tmpH = item.getHeight();
                    int padding = item.getPadding();
                    if (padding == 0) padding = Math.round(DeviceUtils.dpToPx(context, 1.5F));
                    item.setPosX(scaleX * (item.getPosX() + padding));
                    item.setPosY(scaleY * (item.getPosY() + padding));
                    item.setWidth((int) (scaleX * (tmpW - (padding * 2))));
                    item.setHeight((int) (scaleY * (tmpH - (padding * 2))));
                    // The shadow radius follows scaleX only, even when scaleY differs.
                    item.setShadowRadius((int) (scaleX * item.getShadowRadius()));
                    drawDecoratedLayer(canvas, item, null);
                }
            }
        } catch (OutOfMemoryError e) {
            // The OutOfMemoryError is logged and rethrown so renderPoster can recycle its output
            // bitmap.
            e.printStackTrace();
            throw e;
        }

        return false;
    }

    /**
     * Runs the image through an ImageCompressor set up with a fresh CompressOptions and returns
     * the processed bitmap; renderPoster blends this result over the background at the template's
     * effect alpha.
     */
    private Bitmap applyEffect(Activity activity, Bitmap image) {
        Bitmap decodedBitmap = null;
        try {
            ImageCompressor mImageCompressor = new ImageCompressor(activity);
            CompressOptions mCompressOptions = new CompressOptions();
            mImageCompressor.setOptions(mCompressOptions);
            // setValue(100) is applied through a CompressConfig that wraps the same options
            // object, before prepare is called.
            new CompressConfig(mCompressOptions).setValue(100);
            mImageCompressor.prepare();
            decodedBitmap = mImageCompressor.process(image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }
        return decodedBitmap;


    }

    /**
     * Renders a text layer into a bitmap the size of bounds. It picks a typeface, fits the text
     * size, applies color, alpha and shadow, lays out the lines with the layer's alignment and
     * centers them vertically. bounds must sit at origin 0,0, as drawDecoratedLayer builds it,
     * because the measuring rectangle takes its width and height as right and bottom.
     */
    private Bitmap renderText(LayerItem layers, Rect bounds, float x, float y) {
        String text = layers.getText();

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        try {
            // A font name of "default" or empty uses the system default; any other name is an
            // asset path, and if loading it fails the paint keeps its default typeface.
            if (layers.getFontName().equals("default") || layers.getFontName().equals(""))
                textPaint.setTypeface(Typeface.DEFAULT);
            else
                textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), layers.getFontName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RectF txtRect1 = new RectF(bounds.left, bounds.top, bounds.width(), bounds.height());
        // Searches sizes 10 to 999 for the largest one whose layout fits the rectangle without
        // breaking inside a word.
        int iSize = findTextSize(10, 1000, text, txtRect1,
                textPaint);
        textPaint.setTextSize(iSize);
        textPaint.setColor(layers.getTextColor());
        int alpha = layers.getTextAlpha();
        // Text alpha is stored as a percentage; 50 becomes round(127.5) = 128.
        alpha = Math.round(alpha / 100.0f * 255.0f);
        textPaint.setAlpha(alpha);
        // The shadow takes the same alpha, so it fades together with the text.
        int iv = ColorUtils.setAlphaComponent(layers.getShadowColor(), alpha);
        textPaint.setShadowLayer(layers.getShadowRadius() / textureScale, 0.0f, 0.0f, iv);

        StaticLayout staticLayout = null;
        // Gravity "L" aligns left and "R" aligns right; null or any other value centers each line.
        if (layers.getGravity() == null) {
            staticLayout = new StaticLayout(text, textPaint,
                    bounds.width(), Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, true);
        } else if (layers.getGravity().equals("L")) {
            staticLayout = new StaticLayout(text, textPaint,
                    bounds.width(), Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f, true);
        } else if (layers.getGravity().equals("R")) {
            staticLayout = new StaticLayout(text, textPaint,
                    bounds.width(), Layout.Alignment.ALIGN_OPPOSITE,
                    1f, 0f, true);
        } else {
            staticLayout = new StaticLayout(text, textPaint,
                    bounds.width(), Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, true);
        }

        Bitmap b;
        try {
            b = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas tcanvas = new Canvas(b);
            tcanvas.save();

            // Vertical centering uses integer division: a 100 px box holding 61 px of text starts
            // drawing at y = 19.
            int textHeight = staticLayout.getHeight();
            float txtY = (bounds.height() - textHeight) / 2;
            tcanvas.translate(bounds.left, txtY);
            staticLayout.draw(tcanvas);
            tcanvas.restore();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }

        return b;
    }

    /**
     * Fills a targetWidth by targetHeight bitmap with a drawable resource repeated in both
     * directions after resizing the tile by scale; a scale of zero or less counts as 1. Example: a
     * 200x100 tile at scale 0.5 repeats as 100x50 cells.
     */
    private Bitmap createTiledBitmap(Context context, int image, int targetWidth, int targetHeight, float scale) {
        if (scale <= 0)
            scale = 1;
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                image, opt);
        bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale),
                (int) (bmp.getHeight() * scale), false);
        BitmapShader shader = new BitmapShader(bmp, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
        paint.setShader(shader);
        Bitmap tmpOut = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpOut);
        canvas.drawRect(rect, paint);
        return tmpOut;

    }

    /**
     * Draws an image layer. It loads the bitmap, fits it into the layer box keeping its aspect
     * ratio and centers it on the spare axis. It then applies opacity and a color filter, rotates
     * and optionally mirrors it about its center, and places it at the layer position.
     */
    private void drawImageItem(Canvas figCanvas, String name, String uri,
                               ImageItem imageLayer) {
        float x = imageLayer.getPosX();
        float y = imageLayer.getPosY();
        float w = imageLayer.getWidth();
        float h = imageLayer.getHeight();
        Bitmap mBitmap = null;

        float av_w = w, av_h = h;


        try {
            // An empty path means a bundled resource, decrypted by name through JniUtils;
            // otherwise the image is read from the file path, and a missing file draws nothing.
            if (uri.equals("")) {
                byte[] data = JniUtils.decryptResourceJNI(context, name);
                BitmapFactory.Options bo = new BitmapFactory.Options();
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bo);
            } else {
                File file = new File(uri);
                if (file.exists()) {
                    try {
                        mBitmap = MediaIntentHelper.loadBitmap(uri, 1, new ActivityResultCallback());

                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }


            if (mBitmap != null) {
                float bw = mBitmap.getWidth();
                float bh = mBitmap.getHeight();


                // Fit trace: a 400x200 image in a 300x300 box has aspect 2 and a width-fitted
                // height of 150, so it draws 300x150 moved down 75. A 200x400 image would need
                // height 600 at full width, so it takes the second branch and draws 150x300 moved
                // right 75.
                float aspect_ratio = bw / bh;
                float tmp_width = aspect_ratio * av_h;
                float tmp_height = av_w / aspect_ratio;

                if (av_w <= w && tmp_height <= av_h) {
                    float tmp_y = av_h - tmp_height;
                    av_h = tmp_height;

                    y += tmp_y / 2.0;
                } else if (tmp_width <= av_w && av_h <= av_h) {
                    float tmp_x = av_w - tmp_width;
                    av_w = tmp_width;
                    x += tmp_x / 2.0;
                }

                // A box that truncates to zero width or height draws nothing.
                if (((int) av_w) > 0 && ((int) av_h) > 0) {
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) av_w, (int) av_h, true);


                    Paint paint = new Paint();
                    // Opacity is a percentage mapped to 0..255.
                    int alpha = imageLayer.getOpacity();
                    alpha = Math.round(alpha / 100.0f * 255.0f);
                    paint.setAlpha(alpha);

                    ColorFilter mColorFilter = null;

                    // Color type "white" replaces every pixel's RGB with the layer color when that
                    // color is non-zero (multiply 0, add color); LightingColorFilter leaves alpha
                    // as it is. Otherwise hue 0 paints the image white and hue 360 black. Hues 1
                    // to 5 leave it unfiltered, and any other hue goes to FilterUtils.adjustHue.
                    if (imageLayer.getColorType().equals("white")) {
                        if (imageLayer.getColor() != 0) mColorFilter = new LightingColorFilter(0x00000000, imageLayer.getColor());
                    } else {
                        if (imageLayer.getHue() == 0) {
                            mColorFilter = new LightingColorFilter(0x00000000, 0xffFFFFFF);
                        } else if (imageLayer.getHue() == 360) {
                            mColorFilter = new LightingColorFilter(0x00000000, 0xff000000);
                        } else if (imageLayer.getHue() >= 1 && imageLayer.getHue() <= 5) {
                            mColorFilter = null;
                        } else {
                            mColorFilter = FilterUtils.adjustHue(imageLayer.getHue());
                        }
                    }

                    if (mColorFilter != null) paint.setColorFilter(mColorFilter);
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    int cx = ((int) av_w) / 2;
                    int cy = ((int) av_h) / 2;
                    // The mirror is pre-concatenated after the rotation, so it acts on the bitmap
                    // first. Both turn about the scaled bitmap's center, and the final translation
                    // puts its top-left at the fitted x, y.
                    Matrix matrix = new Matrix();

                    matrix.preRotate(imageLayer.getRotation(), cx, cy);

                    if (imageLayer.getFlip() != 0.0f) {
                        // Flip Image
                        matrix.preScale(-1, 1, cx, cy);
                    }
                    matrix.postTranslate(x, y);

                    figCanvas.drawBitmap(mBitmap, matrix, paint);

                    // The scaled bitmap is recycled as soon as it has been drawn.
                    mBitmap.recycle();
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;

        }

    }

    /**
     * Draws a text layer as a plate: the text bitmap over an optional tiled drawable or solid
     * background color. The plate is larger than the layer box by a scaled 1.5dp on every side and
     * is rotated about its center.
     */
    private void drawDecoratedLayer(Canvas figCanvas, LayerItem layers,
                                    LayerItem w) {

        float x = layers.getPosX();
        float y = layers.getPosY();
        float av_w = layers.getWidth();
        float av_h = layers.getHeight();
        int t1_w = (int) (av_w);
        int t1_h = (int) (av_h);
        // A layer that truncates to zero width or height draws nothing.
        if (t1_w > 0 && t1_h > 0) {
            Rect textRect = new Rect(0, 0, t1_w, t1_h);
            Bitmap bitmap_text, bitmap_textplate, output;
            Canvas canvas_textplate;

            try {
                bitmap_text = renderText(layers, textRect, x, y);
                // Example: if 1.5dp rounds to 4 px and scaleX is 2, the padding is 8, so a 100x40
                // layer gets a 116x56 plate placed 8 px up and left of the layer position.
                float padding = Math.round(DeviceUtils.dpToPx(context, 1.5f)) * scaleX;
                float tx = x - padding;
                float ty = y - padding;
                float use_width = padding * 2;
                int new_w = (int) (av_w + use_width);
                int new_h = (int) (av_h + use_width);
                bitmap_textplate = Bitmap.createBitmap(new_w, new_h, Bitmap.Config.ARGB_8888);
                canvas_textplate = new Canvas(bitmap_textplate);
                Paint paint = new Paint();

                if (layers.getBgColor() != 0)
                    paint.setColor(layers.getBgColor());
                else paint.setColor(Color.TRANSPARENT);

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas_textplate.translate(0, 0);


                // bgAlpha goes straight to setAlpha as a 0..255 value; it comes after setColor, so
                // it replaces the color's own alpha.
                paint.setAlpha(layers.getBgAlpha());
                Bitmap tileBitmap;

                // A background drawable name of "0" means none. Any other name is looked up as a
                // drawable resource and tiled at half size over the layer box, starting at the
                // plate's top-left.
                if (!layers.getBgDrawable().equals("0")) {
                    int resId = context.getResources().getIdentifier(layers.getBgDrawable(), "drawable", context.getPackageName());
                    tileBitmap = createTiledBitmap(context, resId, (int) ((layers.getWidth()) / textureScale), (int) ((layers.getHeight()) / textureScale), 0.5f);
                    canvas_textplate.drawBitmap(tileBitmap, 0, 0, paint);
                    tileBitmap.recycle();

                } else {

                    // With no drawable, a background color of 0 leaves the plate transparent.
                    if (layers.getBgColor() != 0) {
                        canvas_textplate.drawPaint(paint);
                    }
                }
                // A fresh paint draws the text so the background alpha does not dim it.
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas_textplate.drawBitmap(bitmap_text, padding, padding,
                        paint);
                output = bitmap_textplate;
                // The plate's center is moved to the origin, rotated there, then moved to (tx +
                // half width, ty + half height), so an unrotated plate lands with its top-left at
                // (tx, ty).
                Matrix matrix = new Matrix();
                int trans_x = new_w / 2;
                int trans_y = new_h / 2;
                matrix.preTranslate(-trans_x, -trans_y);
                matrix.postRotate(layers.getRotation());
                matrix.postTranslate(tx + trans_x, ty + trans_y);
                figCanvas.drawBitmap(output, matrix, paint);

                bitmap_text.recycle();
                output.recycle();


            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                throw e;
            }

        }


    }

    /**
     * Returns the largest width and height with ratio tempWidth:tempHeight that fit inside
     * fskWidth by fskHeight, trimming one side only. Example: 1000x500 at 1:1 gives {500, 500}.
     * For 500x1000 at 16:9 the needed height is 281.25, and 1000 - (int) 718.75 gives {500, 282}.
     */
    public int[] computeFitSize(float fskWidth, float fskHeight, int tempWidth, int tempHeight) {
        float temp = scaledHeight(tempWidth, tempHeight, fskWidth,
                fskHeight);
        float temp1 = scaledWidth(tempWidth, tempHeight, fskWidth,
                fskHeight);
        if (temp1 < fskWidth) {
            int f_width = (int) fskWidth;
            f_width = f_width - (int) (fskWidth - temp1);
            return new int[]{f_width, (int) fskHeight};
        } else if (temp < fskHeight) {
            int f_h = (int) fskHeight;
            f_h = f_h - (int) (fskHeight - temp);
            return new int[]{(int) fskWidth, f_h};
        }
        return new int[]{(int) fskWidth, (int) fskHeight};
    }

    /**
     * Parses "w:h", reading only the first two parts, and fits that ratio into width by height; an
     * empty ratio returns the size unchanged.
     */
    public int[] parseFitSize(int width, int height, String ratio) {
        if (ratio.equals("")) return new int[]{width, height};
        String[] tempVal = ratio.split(":");
        return computeFitSize(width, height, Integer.parseInt(tempVal[0]), Integer.parseInt(tempVal[1]));

    }

    /**
     * Center-crops original to the ratio tempWidth:tempHeight by trimming equal amounts from both
     * ends of the axis that is too long. Example: 1200x800 at 1:1 keeps x 200 to 1000. When the
     * ratio already matches exactly, original itself is returned.
     */
    public Bitmap cropToRatio(Bitmap original, int tempWidth, int tempHeight) {
        Bitmap output = null;

        float fskWidth = original.getWidth();
        float fskHeight = original.getHeight();
        float temp = scaledHeight(tempWidth, tempHeight, fskWidth,
                fskHeight);
        float temp1 = scaledWidth(tempWidth, tempHeight, fskWidth,
                fskHeight);
        if (temp1 < fskWidth) {
            output = Bitmap.createBitmap(original,
                    (int) ((fskWidth - temp1) / 2), 0, (int) temp1,
                    (int) fskHeight);
        }
        if (temp < fskHeight) {
            output = Bitmap.createBitmap(original, 0,
                    (int) ((fskHeight - temp) / 2), (int) fskWidth,
                    (int) temp);
        }
        if (temp1 == fskWidth && temp == fskHeight) {
            output = original;
        }
        return output;
    }

    /**
     * An empty ratio returns the bitmap as it is; otherwise the first two parts of "w:h" give the
     * crop ratio.
     */
    public Bitmap cropToRatioSpec(Bitmap original, String ratio) {
        if (ratio.equals("")) return original;
        String[] tempVal = ratio.split(":");
        return cropToRatio(original, Integer.parseInt(tempVal[0]), Integer.parseInt(tempVal[1]));

    }

    /**
     * The ratio spec is "w:h" or "w:h:W:H", where W and H replace the base size as the output
     * size. scale is a percentage: a base width of 1080 at 50 becomes 540, which makes scaleX 0.5.
     * On OutOfMemoryError the partly built output is recycled and the error is rethrown.
     */
    public Bitmap renderPoster(TemplateItem templateItem, HashMap map, int scale) {
        if ("".equals(templateItem.getRatio())) {
            targetWidth = baseWidth;
            targetHeight = baseHeight;
        } else {
            String[] vals = templateItem.getRatio().split(":");

            if (vals.length > 2) {
                int wi = Integer.parseInt(vals[2]);
                int he = Integer.parseInt(vals[3]);
                targetWidth = wi;
                targetHeight = he;
            } else {
                targetWidth = baseWidth;
                targetHeight = baseHeight;
            }

            // The first two ratio parts are stored in BackgroundAssets' static fields even when W
            // and H are given, and the scaled output size is stored there as well.
            BackgroundAssets.ratioWidth = Integer.parseInt(vals[0]);
            BackgroundAssets.ratioHeight = Integer.parseInt(vals[1]);

        }
        Log.i("drawimage", targetWidth + " / " + targetHeight + " / " + scale);
        targetWidth = targetWidth * scale / 100f;
        targetHeight = targetHeight * scale / 100f;

        Log.i("drawimage", targetWidth + " / " + targetHeight);
        BackgroundAssets.canvasWidth = (int) targetWidth;
        BackgroundAssets.canvasHeight = (int) targetHeight;


        // These factors must be set here, before makePosterAll scales the layers.
        scaleX = targetWidth / baseWidth;
        scaleY = targetHeight / baseHeight;
        try {
            // Image from a temp path, drawn onto a blank bitmap of the same size
            Bitmap mtPlate = null;
            // "Background" decodes a decrypted bundled resource, crops it to the ratio and resizes
            // it to the output size.
            if (templateItem.getType().equals("Background")) {
                byte[] data = JniUtils.decryptResourceJNI(context, templateItem.getBackgroundName());
                BitmapFactory.Options bo = new BitmapFactory.Options();
                outputBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bo);
                outputBitmap = cropToRatioSpec(outputBitmap, templateItem.getRatio());
                outputBitmap = MediaIntentHelper.resizeBitmap(outputBitmap, (int) targetWidth, (int) targetHeight, new ActivityResultCallback());
            } else {

                if (templateItem.getType().equals("Texture")) {
                    // The texture scale is a percentage multiplied by scaleX, so 80 at scaleX 0.5
                    // becomes 40; a value that cannot be parsed keeps 100 without scaling.
                    textureResId = context.getResources().getIdentifier(templateItem.getBackgroundName(), "drawable", context.getPackageName());
                    String strtScale = templateItem.getTextureScale();
                    int iScale = 100;
                    try {
                        iScale = Integer.parseInt(strtScale);
                        iScale = (int) (iScale * scaleX);
                    } catch (NumberFormatException e) {
                    }
                    // A blank bitmap of output size is passed in as the target for the texture.
                    outputBitmap = Bitmap.createBitmap((int) (targetWidth), (int) (targetHeight), Bitmap.Config.ARGB_8888);

                    outputBitmap = BackgroundAssets.createTextureBitmap(context, templateItem.getBackgroundName(), outputBitmap, iScale);

                } else if (templateItem.getType().equals("Color")) {
                    // The colour is hex without the '#'. If parsing throws an
                    // IllegalArgumentException, the background stays white.
                    String bgColor = templateItem.getColorData();
                    int bColor = Color.WHITE;
                    try {
                        bColor = Color.parseColor("#" + bgColor);
                    } catch (IllegalArgumentException e) {
                    }
                    outputBitmap = MediaIntentHelper.createColorBitmap(bColor, (int) targetWidth, (int) targetHeight);

                } else if (templateItem.getType().equals("Gradient")) {
                    try {
                        // Gradient data is JSON with the keys Orient (a
                        // GradientDrawable.Orientation constant name), Color1 and Color2 (int
                        // colors), Type, and Prog_radius for radial gradients.
                        JSONObject mJsonObject = new JSONObject(templateItem.getColorData());
                        String orient = mJsonObject.getString("Orient");
                        int gColor1 = mJsonObject.getInt("Color1");
                        int gColor2 = mJsonObject.getInt("Color2");


                        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.valueOf(orient), new int[]{gColor1, gColor2});
                        gradientDrawable.mutate();
                        // The gradient is drawn at the largest ratio-shaped size that fits inside
                        // the output.
                        int[] fskS = parseFitSize((int) targetWidth, (int) targetHeight, templateItem.getRatio());
                        // Only type "LINEAR" is cropped to the ratio afterwards; any other type is
                        // drawn as a radial gradient.
                        if (mJsonObject.getString("Type").equals("LINEAR")) {
                            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            outputBitmap = BackgroundAssets.drawableToBitmap(gradientDrawable, fskS[0], fskS[1]);
                            outputBitmap = cropToRatioSpec(outputBitmap, templateItem.getRatio());
                        } else {
                            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                            // The radial radius is Prog_radius percent of the shorter side, so
                            // 600x400 at 50 gives 200.
                            if (fskS[0] > fskS[1])
                                gradientDrawable.setGradientRadius((int) (((fskS[1] * mJsonObject.getInt("Prog_radius")) / 100)));
                            else
                                gradientDrawable.setGradientRadius((int) (((fskS[0] * mJsonObject.getInt("Prog_radius")) / 100)));

                            outputBitmap = BackgroundAssets.drawableToBitmap(gradientDrawable, fskS[0], fskS[1]);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Colour data that cannot be read leaves a white background.
                        outputBitmap = MediaIntentHelper.createColorBitmap(Color.WHITE, (int) targetWidth, (int) targetHeight);
                    }
                } else if (templateItem.getType().equals("Temp_Path")) {

                    // The loaded image goes into mtPlate. outputBitmap is created as a blank
                    // bitmap of the same size, and mtPlate is drawn onto it once the canvas
                    // exists. A missing or unreadable image leaves a white background.
                    outputBitmap = null;
                    File file = new File(templateItem.getTempPath());
                    if (file.exists()) {
                        try {
                            mtPlate = MediaIntentHelper.loadScaledBitmap(templateItem.getTempPath(), targetWidth, targetHeight, new ActivityResultCallback());
                            mtPlate = cropToRatioSpec(mtPlate, templateItem.getRatio());
                            mtPlate = MediaIntentHelper.resizeBitmap(mtPlate, (int) targetWidth, (int) targetHeight, new ActivityResultCallback());
                            outputBitmap = Bitmap.createBitmap(mtPlate.getWidth(), mtPlate.getHeight(), Bitmap.Config.ARGB_8888);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                    if (outputBitmap == null)
                        outputBitmap = MediaIntentHelper.createColorBitmap(Color.WHITE, (int) targetWidth, (int) targetHeight);

                }
            }


            // From here the canvas size is whatever the background produced, which for a fitted
            // gradient can be smaller than the target size.
            canvasWidth = outputBitmap.getWidth();
            canvasHeight = outputBitmap.getHeight();
            canvas = new Canvas(outputBitmap);

            if (mtPlate != null) {
                canvas.drawBitmap(mtPlate, 0, 0, null);
            }

            // The effect is computed from the background drawn so far and blended over it at
            // effectAlpha, a 0..255 value; this cast requires the context to be an Activity.
            if (templateItem.getEffectAlpha() > 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setAlpha(templateItem.getEffectAlpha());


                Bitmap out = applyEffect((Activity) context, outputBitmap);
                canvas.drawBitmap(out, 0, 0, paint);
                out.recycle();
            }


            // The overlay drawable is decoded with sampling toward the output size.
            if (!templateItem.getOverlayName().equals("") && templateItem.getOverlayOpacity() > 0) {
                int resId = context.getResources().getIdentifier(templateItem.getOverlayName(), "drawable", context.getPackageName());

                Bitmap overLayBitmap = null;
                overLayBitmap = BitmapLoader.decodeSampledResource(context.getResources(), resId, (int) targetWidth, (int) targetHeight);

                Paint paint = new Paint();

                paint.setAlpha(templateItem.getOverlayOpacity());

                int overlLayWidth = overLayBitmap.getWidth();
                int overlLayHeight = overLayBitmap.getHeight();

                // Square overlay sized to the longer side, centered on the canvas
                int dx1 = 0, dy1 = 0, dx2 = 0, dy2 = 0;
                // Example: a 600x1000 canvas gets a 1000 px square from x -200 to 800, so the
                // overlay overflows both sides equally.
                if (canvasHeight > canvasWidth) {
                    dx1 = -(canvasHeight - canvasWidth) / 2;
                    dx2 = dx1 + canvasHeight;
                    dy2 = canvasHeight;
                } else {
                    dy1 = -(canvasWidth - canvasHeight) / 2;
                    dx2 = canvasWidth;
                    dy2 = dy1 + canvasWidth;

                }

                Rect src = new Rect(0, 0, overlLayWidth, overlLayHeight);
                Rect dst = new Rect(dx1, dy1, dx2, dy2);


                canvas.drawBitmap(overLayBitmap, src, dst, paint);
                overLayBitmap.recycle();
            }
            // Layers are drawn last, over the background, the effect and the overlay.
            makePosterAll(canvas, map);

        } catch (OutOfMemoryError e){
            e.printStackTrace();
            if (outputBitmap != null) {
                outputBitmap.recycle();
                outputBitmap = null;
            }
            throw e;
        }


        return outputBitmap;
    }

    /**
     * Draws bitmap in the bottom-right corner of the last rendered poster at a third of the canvas
     * width, keeping its aspect ratio. When that would be taller than the canvas, it fits to the
     * canvas height instead. Example: on a 900x600 canvas, a 300x150 image draws at 300x150 at
     * (600, 450). It returns the same output bitmap, now changed.
     */
    public Bitmap drawCornerImage(Bitmap bitmap) {
        // These locals hide the fields and read the size of the canvas itself.
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float aspectRatio = bitmapWidth / bitmapHeight;
        float inverseAspectRatio = bitmapHeight / bitmapWidth;

        float scaledBitmapWidth = canvasWidth / 3f;
        float scaledBitmapHeight = scaledBitmapWidth * inverseAspectRatio;

        Bitmap scaledBitmap;
        if (scaledBitmapWidth > canvasWidth) {
            // If scaledBitmapWidth exceeds canvas width, scale based on canvas width
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, canvasWidth, (int) (canvasWidth * inverseAspectRatio), false);
        } else if (scaledBitmapHeight > canvasHeight) {
            // If scaledBitmapHeight exceeds canvas height, scale based on canvas height
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (canvasHeight * aspectRatio), canvasHeight, false);
        } else {
            // Otherwise, scale the bitmap with the calculated width and height
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledBitmapWidth, (int) scaledBitmapHeight, false);
            Log.i("testing","In else condition");
        }

        // The position uses the output bitmap's size, which is the canvas's backing bitmap.
        canvas.drawBitmap(scaledBitmap, outputBitmap.getWidth() - scaledBitmap.getWidth(), outputBitmap.getHeight() - scaledBitmap.getHeight(), null);

        // Recycle the scaled bitmap to release memory
        scaledBitmap.recycle();
        return outputBitmap;
    }


    /**
     * Returns -1 when content at this size fits inside rectF and 1 when it does not; it never
     * returns 0. The text does not fit when any line but the last breaks other than after a space
     * or hyphen, as when one word is wider than the box. It also does not fit when the widest line
     * or the full layout height overflows rectF. The paint is left at the tested size.
     */
    public int measureTextFit(int size, String content, RectF rectF,
                              TextPaint textPaint) {
        int textHeight, maxLineWidth = -1, textWidth;
        textPaint.setTextSize(size);
        RectF mReusableRect = new RectF();
        StaticLayout layout = new StaticLayout(content, textPaint,
                (int) rectF.width(), Layout.Alignment.ALIGN_NORMAL,
                1, 0, true);
        textHeight = layout.getHeight();
        mReusableRect.bottom = (float) textHeight;

        final int lineCount = layout.getLineCount();
        int lastEnd = 0;
        for (int i = 0; i < lineCount; i++) {
            lastEnd = layout.getLineEnd(i);

            // Requiring a line that is not the last and has a positive end keeps both charAt
            // indexes inside content.
            if (i < lineCount - 1 && // not the last line
                    lastEnd > 0) { // has some text in the line
                final char lastChar = content.charAt(lastEnd - 1);
                final char nextChar = content.charAt(lastEnd);
                // If the line doesn't end at a word delimiter,
                // exit now.
                if (!isWordBreak(lastChar, nextChar))
                    return 1;
            }

            // Line width is taken from the line's left and right edges, each truncated to int.
            if (maxLineWidth < layout.getLineRight(i)
                    - layout.getLineLeft(i)) {
                maxLineWidth = (int) layout.getLineRight(i)
                        - (int) layout.getLineLeft(i);
            }
        }

        textWidth = maxLineWidth;

        mReusableRect.right = textWidth;
        // from : 0:0 - textWidth: textHeight
        mReusableRect.offsetTo(0, 0);
        if (rectF.contains(mReusableRect)) {
            return -1;
        } else
            return 1;
    }

    /**
     * Binary search for the largest size from min to max - 1 that measureTextFit reports as
     * fitting; it assumes fit shrinks as size grows. Trace with 10 and 14: the range is 10..13,
     * mid 11 fits so min becomes 12, mid 12 fails so max and oldSize become 11, and 11 is
     * returned. If no size fits, the result is min - 1.
     */
    private int binarySearchTextSize(int min, int max, String text,
                                     RectF bounds, TextPaint textPaint) {

        int mid, oldSize = min;
        max--;
        while (min <= max) {
            mid = (min + max) >>> 1;
            int fit = measureTextFit(mid, text, bounds, textPaint);
            if (fit < 0) {
                // Fits: keep the previous lower bound and try larger sizes
                oldSize = min;
                min = mid + 1;
            } else if (fit > 0) {
                // On a miss, oldSize follows max, so after the last miss it is the size just below
                // the one that failed.
                max = mid - 1;
                oldSize = max;
            } else {
                return mid;
            }
        }
        return oldSize;
    }

    /**
     * Thin wrapper over the binary search; the end size is exclusive.
     */
    private int findTextSize(int mStartSize, int mEndSize, String txt, RectF txtRect, TextPaint mTextPaint) {
        return binarySearchTextSize(mStartSize, mEndSize, txt, txtRect,
                mTextPaint);
    }

    /**
     * Height that keeps the frame's aspect at the given width: a 16:9 frame at width 1600 gives
     * 900.
     */
    private float scaledHeight(int frameWidth, int frameHeight,
                               float width, float height) {
        return frameHeight * width / frameWidth;
    }

    /**
     * Width that keeps the frame's aspect at the given height: a 16:9 frame at height 900 gives
     * 1600.
     */
    private float scaledWidth(int frameWidth, int frameHeight,
                              float width, float height) {
        return frameWidth * height / frameHeight;
    }

    /**
     * Only a space or hyphen ending the line counts as a word break; nextChar is not examined.
     */
    public boolean isWordBreak(char lastChar, char nextChar) {
        if (lastChar == ' ')
            return true;
        if (lastChar == '-')
            return true;
        return false;
    }
}
