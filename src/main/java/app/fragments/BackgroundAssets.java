/*
 * Holds static art and measures shared by the app's screens. It has asset and drawable name lists
 * built from numbered patterns, and preset canvas sizes per platform as SizeItem arrays. It can
 * tile a texture into a bitmap and draw a drawable into a new bitmap. Fonts are loaded from the
 * assets once per file name and kept in a synchronized cache; the panel slide animations load from
 * resources on each call.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torrolin.postermaker.R;

import java.util.HashMap;

import app.sizes.SizeItem;

/**
 * The app's shared art and measures: background, texture and sticker names, the preset sizes of
 * each platform, the fonts, the panel animations and the screen sizes that screens store here.
 */
public class BackgroundAssets {

    /**
     * Screen and canvas measures that other code writes and reads; nothing in this class sets
     * them, so they stay 0 until assigned.
     */
    public static int displayWidth;
    public static int screenWidth;
    public static float availableHeight;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int ratioWidth;
    public static int ratioHeight;

    /**
     * Asset names, read through JniUtils.
     */
    public static String[] backgrounds = names("backgrounds/bg_%d.png", 12);
    /**
     * Drawable names.
     */
    public static String[] textures = names("texture_%d", 12);

    /**
     * Each category holds ten asset paths, stickers/<category>/1.png to 10.png, with the category
     * string used verbatim as the folder.
     */
    public static String[] offerStickers = stickers("offer");
    public static String[] saleStickers = stickers("sale");
    public static String[] bannerStickers = stickers("banner");
    public static String[] sportsStickers = stickers("sports");
    public static String[] ribbonStickers = stickers("ribbon");
    public static String[] birthStickers = stickers("birth");
    public static String[] decorStickers = stickers("decorat");
    public static String[] partyStickers = stickers("party");
    public static String[] musicStickers = stickers("music");
    public static String[] festivalStickers = stickers("festival");
    public static String[] loveStickers = stickers("love");
    public static String[] collegeStickers = stickers("college");
    public static String[] circleStickers = stickers("circle");
    public static String[] coffeeStickers = stickers("coffee");
    public static String[] caresStickers = stickers("cares");
    public static String[] natureStickers = stickers("nature");
    public static String[] wordStickers = stickers("word");
    public static String[] hallowStickers = stickers("hallow");
    public static String[] animalStickers = stickers("animal");
    public static String[] cartoonStickers = stickers("cartoon");
    public static String[] shapeStickers = stickers("shape");
    public static String[] whiteStickers = stickers("white");
    public static String[] easterStickers = stickers("easter");
    public static String[] foodStickers = stickers("food");

    /**
     * Maps asset file names to loaded fonts; reads and writes happen only inside getAssetTypeface
     * while holding this map's lock.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Numbers start at 1: names("texture_%d", 12) gives texture_1 through texture_12.
     */
    private static String[] names(String pattern, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) names[i] = String.format(pattern, i + 1);
        return names;
    }

    private static String[] stickers(String category) {
        return names("stickers/" + category + "/%d.png", 10);
    }

    /**
     * size("Post", 1200, 630, icon) passes "Post", "1200 x 630", "1200:630" and icon. The ratio
     * string is not reduced, so 1080 by 1080 gives "1080:1080".
     */
    private static SizeItem size(String label, int width, int height, String icon) {
        return new SizeItem(label, width + " x " + height, width + ":" + height, icon);
    }

    /**
     * Every get*Sizes call builds new SizeItem objects in a new array, so a caller may change its
     * copy without affecting later calls.
     */
    public static SizeItem[] getFacebookSizes(Context context) {
        return new SizeItem[]{size("Post", 1200, 630, "size_facebook"), size("Cover", 820, 312, "size_facebook"),
                size("Event Cover", 1920, 1005, "size_facebook"), size("Story", 1080, 1920, "size_facebook"),
                size("Ad", 1080, 1080, "size_facebook")};
    }

    public static SizeItem[] getInstagramSizes(Context context) {
        return new SizeItem[]{size("Post", 1080, 1080, "size_instagram"), size("Portrait", 1080, 1350, "size_instagram"),
                size("Story", 1080, 1920, "size_instagram"), size("Landscape", 1080, 566, "size_instagram")};
    }

    public static SizeItem[] getYoutubeSizes(Context context) {
        return new SizeItem[]{size("Thumbnail", 1280, 720, "size_youtube"), size("Channel Art", 2560, 1440, "size_youtube"),
                size("Profile", 800, 800, "size_youtube")};
    }

    public static SizeItem[] getTwitterSizes(Context context) {
        return new SizeItem[]{size("Post", 1600, 900, "size_twitter"), size("Header", 1500, 500, "size_twitter"),
                size("Profile", 400, 400, "size_twitter")};
    }

    public static SizeItem[] getLinkSizes(Context context) {
        return new SizeItem[]{size("Post", 1200, 627, "size_linkedin"), size("Banner", 1584, 396, "size_linkedin"),
                size("Company Cover", 1128, 191, "size_linkedin")};
    }

    public static SizeItem[] getTwiSizes(Context context) {
        return new SizeItem[]{size("Banner", 1200, 480, "size_twitch"), size("Offline Screen", 1920, 1080, "size_twitch"),
                size("Panel", 320, 160, "size_twitch")};
    }

    /**
     * Width comes first, so the paper sizes are taller than wide, e.g. A4 gives "2480 x 3508".
     */
    public static SizeItem[] getPaperSizes(Context context) {
        return new SizeItem[]{size("A3", 3508, 4961, "size_paper"), size("A4", 2480, 3508, "size_paper"),
                size("A5", 1748, 2480, "size_paper")};
    }

    public static SizeItem[] getLetterSizes(Context context) {
        return new SizeItem[]{size("Letter", 2550, 3300, "size_letter"), size("Legal", 2550, 4200, "size_letter"),
                size("Tabloid", 3300, 5100, "size_letter")};
    }

    public static SizeItem[] getDeviceSizes(Context context) {
        return new SizeItem[]{size("Phone", 1080, 1920, "size_device"), size("Tablet", 1536, 2048, "size_device"),
                size("Watch", 454, 454, "size_device")};
    }

    public static SizeItem[] getDeskSizes(Context context) {
        return new SizeItem[]{size("Full HD", 1920, 1080, "size_desktop"), size("QHD", 2560, 1440, "size_desktop"),
                size("4K", 3840, 2160, "size_desktop")};
    }

    public static SizeItem[] getLogoSizes(Context context) {
        return new SizeItem[]{size("Square", 500, 500, "size_logo"), size("Large", 1000, 1000, "size_logo"),
                size("Wide", 500, 300, "size_logo")};
    }

    public static SizeItem[] getGoogleSizes(Context context) {
        return new SizeItem[]{size("Medium Rectangle", 300, 250, "size_google"), size("Leaderboard", 728, 90, "size_google"),
                size("Large Rectangle", 336, 280, "size_google"), size("Skyscraper", 160, 600, "size_google")};
    }

    public static SizeItem[] getTumblrSizes(Context context) {
        return new SizeItem[]{size("Post", 540, 810, "size_tumblr"), size("Header", 3000, 1055, "size_tumblr"),
                size("Profile", 128, 128, "size_tumblr")};
    }

    public static SizeItem[] getPinterestSizes(Context context) {
        return new SizeItem[]{size("Pin", 1000, 1500, "size_pinterest"), size("Square Pin", 1000, 1000, "size_pinterest"),
                size("Long Pin", 1000, 2100, "size_pinterest")};
    }

    public static SizeItem[] getPresentSizes(Context context) {
        return new SizeItem[]{size("Widescreen", 1920, 1080, "size_presentation"), size("Standard", 1024, 768, "size_presentation")};
    }

    public static SizeItem[] getInfoSizes(Context context) {
        return new SizeItem[]{size("Tall", 800, 2000, "size_infographic"), size("Social", 1080, 2700, "size_infographic")};
    }

    /**
     * Fills target with the texture drawable tiled at scale percent of its size.
     */
    public static Bitmap createTextureBitmap(Context context, String textureName, Bitmap target, int scale) {
        // getIdentifier returns 0 when no drawable has this name, so textureName must name an
        // existing drawable for the decode and scaling to work.
        int resId = context.getResources().getIdentifier(textureName, "drawable", context.getPackageName());
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        // Zero or a negative scale means full size (100 percent).
        if (scale <= 0) scale = 100;
        // The size is cut by integer division and kept at least 1 pixel. A 200 by 120 tile at 50
        // becomes 100 by 60; at 1 it becomes 2 by 1.
        tile = Bitmap.createScaledBitmap(tile, Math.max(1, tile.getWidth() * scale / 100), Math.max(1, tile.getHeight() * scale / 100), true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Paints the whole of target with the repeating tile, starting at its top-left corner.
        // Target must be a mutable bitmap, because a Canvas cannot wrap an immutable one.
        new Canvas(target).drawPaint(paint);
        // Returns the same target object that was passed in, now drawn over.
        return target;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Resets the drawable's bounds to the new size as a side effect, so a drawable shared with
        // a view keeps these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each call loads a new Animation object, so two panels do not share running state.
     */
    public static Animation getShowAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_in);
    }

    public static Animation getHideAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_out);
    }

    /**
     * The font file of the assets, loaded once.
     */
    public static Typeface getAssetTypeface(Context context, String fontName) {
        // Doing the lookup and the store under one lock means concurrent callers load a given font
        // file only once.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontName);
            if (typeface == null) {
                // If loading throws, nothing is stored, so the next call tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                typefaces.put(fontName, typeface);
            }
            return typeface;
        }
    }

    public static Typeface getTextTypeface(Context context) {
        return getAssetTypeface(context, "defaultfont.ttf");
    }

    public static Typeface getTitleTypeface(Context context) {
        return getAssetTypeface(context, "BEBAS.ttf");
    }

    /**
     * Header and primary fonts use the same file, so both getters return the same cached Typeface
     * object; the same holds for the defaultfont.ttf and BEBAS.ttf getters.
     */
    public static Typeface getHeaderTypeface(Context context) {
        return getAssetTypeface(context, "OpenSans-Bold.ttf");
    }

    public static Typeface getPrimaryTypeface(Context context) {
        return getAssetTypeface(context, "OpenSans-Bold.ttf");
    }

    public static Typeface getSecondaryTypeface(Context context) {
        return getAssetTypeface(context, "defaultfont.ttf");
    }

    public static Typeface getTypeface(Context context) {
        return getAssetTypeface(context, "defaultfont.ttf");
    }

    public static Typeface getTabFont(Context context) {
        return getAssetTypeface(context, "BEBAS.ttf");
    }
}
