/*
 * Runs the poster editor: it builds a TemplateItem and an order-keyed map of layers, then redraws
 * the poster through PosterRenderer whenever the background, the layers or the poster area's size
 * changes. A new user poster takes its background from intent extras; a stored one is loaded from
 * AppDatabase with its layers. Stickers and text are added centred on the poster under the next
 * order key, and touch drags move the active layer in full-size pixels, converted through
 * displayScale. Saving renders at full size, writes the image and a thumbnail, stores the template
 * and layers, and opens the share screen. updateSize must run before render, so that fullWidth and
 * fullHeight match the current ratio.
 */
package com.torrolin.postermaker.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ads.AdController;
import app.render.PosterRenderer;
import app.sizes.StickerCategoryFragment;
import app.sizes.StickerSelectListener;
import callbacks.ActivityResultCallback;
import database.AppDatabase;
import database.TemplateItem;
import imagelayer.ImageItem;
import it.neokree.materialtabs.MaterialTabHost;
import tabs.TabItem;
import tabs.TabListener;
import textlayer.LayerItem;
import utils.FileHelper;

/**
 * The poster editor. The poster is what PosterRenderer draws from its template item and layers;
 * layer positions and sizes are kept in the poster's full-size pixels.
 */
public class PosterActivity extends AppCompatActivity implements StickerSelectListener, TabListener {
    /**
     * The last saved poster without the watermark.
     */
    public static Bitmap finalBitmap;

    /**
     * Request code for the background picker; onActivityResult acts only on results carrying this
     * code.
     */
    static final int BACKGROUND_REQUEST_CODE = 1125;
    /**
     * Tab order and pager page order both follow this array; each name becomes the fragment's
     * "categoryName" argument and, with its first letter upper-cased, the tab title.
     */
    static final String[] STICKER_CATEGORIES = {"offer", "sale", "banner", "sports", "ribbon", "birth", "decorat",
            "party", "music", "festival", "love", "college", "circle", "coffee", "cares", "nature", "word", "hallow",
            "animal", "cartoon", "shape", "white", "easter", "food"};

    private TemplateItem templateItem;
    /**
     * Layers keyed by drawing order, where a higher key is on top (layerAt prefers it); values are
     * ImageItem or LayerItem, since box, moveLayer and freshLayers cast anything that is not an
     * ImageItem to LayerItem.
     */
    private final HashMap<Float, Object> layers = new HashMap<>();
    /**
     * The layer that a drag moves: the one last added or last touched.
     */
    private Object activeLayer;
    /**
     * Set only by updateSize from the template's ratio; render, the centring of new layers and the
     * touch maths all read these values.
     */
    private int fullWidth, fullHeight;
    /**
     * The percentage of the full size at which the poster is shown.
     */
    private int displayScale = 100;
    /**
     * Previous touch point in full-size pixels; each move event drags by the difference from it.
     */
    private float lastX, lastY;

    private FrameLayout posterArea;
    private ImageViewForGlide posterImage;
    private GuidelineImageView guidelines;
    private View stickerPanel;
    private ViewPager stickerPager;
    private MaterialTabHost stickerTabs;
    private PosterMakerApplication app;
    private AdController adController;

    /**
     * The full size of a poster: W x H of a "w:h:W:H" ratio, else 1080 pixels wide at the ratio.
     */
    public static int[] posterSize(String ratio) {
        // "4:5:800:1000" gives {800, 1000}; "16:9" gives {1080, round(1080 × 9 / 16)} = {1080,
        // 608}; a string without a colon, such as "", splits into one part and gives {1080, 1080}.
        String[] parts = ratio.split(":");
        if (parts.length > 3) return new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[3])};
        if (parts.length < 2) return new int[]{1080, 1080};
        return new int[]{1080, Math.round(1080f * Integer.parseInt(parts[1]) / Integer.parseInt(parts[0]))};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        // app stays null under any other Application class; ads are then skipped and savePoster
        // always watermarks.
        if (getApplication() instanceof PosterMakerApplication) app = (PosterMakerApplication) getApplication();
        if (app != null) adController = app.adManager.loadBanner((ViewGroup) findViewById(R.id.ad_container));

        posterArea = findViewById(R.id.poster_area);
        posterImage = findViewById(R.id.poster_image);
        guidelines = findViewById(R.id.guidelines);
        stickerPanel = findViewById(R.id.sticker_panel);
        stickerPager = findViewById(R.id.sticker_pager);
        stickerTabs = findViewById(R.id.sticker_tabs);

        Intent intent = getIntent();
        // A missing extra counts as true, so a fresh user poster is built unless the caller passes
        // false.
        if (intent.getBooleanExtra("loadUserFrame", true)) {
            templateItem = new TemplateItem();
            templateItem.setTemplateType("USER");
            templateItem.setTextureScale("100");
            // The first picker sends its colour under "hex"; results from SelectImageTwoActivity
            // send it under "color" (see onActivityResult).
            applyBackgroundExtras(intent.getExtras(), "hex");
        } else {
            AppDatabase db = AppDatabase.getInstance(this);
            // The template is found by resourceName, and its layers keep the order keys they were
            // stored with.
            templateItem = db.getTemplate(intent.getStringExtra("resourceName"));
            layers.putAll(db.getLayers(templateItem.getId()));
            db.close();
        }
        // The size has to be known before the first render, which the layout listener below
        // triggers.
        updateSize();

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> savePoster());
        findViewById(R.id.btn_sticker).setOnClickListener(v -> toggleStickerPanel());
        findViewById(R.id.btn_text).setOnClickListener(v -> askText());
        findViewById(R.id.btn_guides).setOnClickListener(v ->
                guidelines.setVisibility(guidelines.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.btn_background).setOnClickListener(v -> changeBackground());
        posterImage.setOnTouchListener((v, event) -> onPosterTouch(event));
        // The poster is drawn at its area's size once that is laid out, and again whenever it
        // changes, as while the sticker panel is open.
        posterArea.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only real size changes redraw; post defers render until after the layout pass, so
            // posterArea.getWidth() already reports the new size.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) v.post(this::render);
        });
    }

    /**
     * Takes a background from SelectImageActivity's or SelectImageTwoActivity's extras; hexKey is
     * the name under which the colour comes.
     */
    private void applyBackgroundExtras(Bundle extras, String hexKey) {
        // A missing profile becomes "", which takes the Color/Gradient path below without matching
        // either.
        String profile = extras.getString("profile", "");
        if (extras.getString("ratio") != null) templateItem.setRatio(extras.getString("ratio"));
        // For these profiles the picked image comes through CropActivity.bitmap and is kept as a
        // file, whose path the template stores.
        if (profile.equals("Temp_Path") || profile.equals("no")) {
            templateItem.setType("Temp_Path");
            templateItem.setTempPath(writeBackgroundFile(CropActivity.bitmap));
            return;
        }
        templateItem.setType(profile);
        templateItem.setBackgroundName(extras.getString("resourceName", ""));
        if (profile.equals("Color")) {
            templateItem.setColorData(extras.getString(hexKey, ""));
        } else if (profile.equals("Gradient")) {
            // The gradient is packed into JSON under Orient, Color1, Color2, Type and Prog_radius;
            // changeBackground unpacks the same keys, so both must change together. colorArr needs
            // at least two entries.
            int[] colors = extras.getIntArray("colorArr");
            GradientDrawable.Orientation orientation = (GradientDrawable.Orientation) extras.getSerializable("orintation");
            try {
                JSONObject json = new JSONObject();
                json.put("Orient", orientation.name());
                json.put("Color1", colors[0]);
                json.put("Color2", colors[1]);
                json.put("Type", extras.getString("typeGradient"));
                json.put("Prog_radius", extras.getInt("prog_radious"));
                templateItem.setColorData(json.toString());
            } catch (JSONException e) {
                // The JSON is built only from values just read, so the checked exception is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Writes the cropped image to the app's Pictures folder under Background and gives its path.
     */
    private String writeBackgroundFile(Bitmap bitmap) {
        // The timestamp in the name gives each new crop its own file, so an older template keeps
        // its background.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Background");
        File file = new File(dir, "background_" + System.currentTimeMillis() + ".png");
        writePng(bitmap, file);
        return file.getAbsolutePath();
    }

    private static void writePng(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        // Creating the folder fails only if it still does not exist afterwards; both this and a
        // write error surface as IllegalStateException.
        if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("Cannot create " + dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private void updateSize() {
        int[] size = posterSize(templateItem.getRatio());
        fullWidth = size[0];
        fullHeight = size[1];
    }

    /**
     * Fresh copies of the layers: PosterRenderer scales the layers it draws in place.
     */
    private HashMap<Float, Object> freshLayers() {
        // Keys are shared, but each value is a copy, so the scaling PosterRenderer does leaves
        // positions in layers untouched.
        HashMap<Float, Object> copies = new HashMap<>();
        for (Map.Entry<Float, Object> e : layers.entrySet()) {
            Object layer = e.getValue();
            copies.put(e.getKey(), layer instanceof ImageItem ? ((ImageItem) layer).copy() : ((LayerItem) layer).copy());
        }
        return copies;
    }

    /**
     * Draws the poster at the size of the poster area.
     */
    void render() {
        // Padding is subtracted so that the poster fits inside the area's content box.
        int areaWidth = posterArea.getWidth() - posterArea.getPaddingLeft() - posterArea.getPaddingRight();
        int areaHeight = posterArea.getHeight() - posterArea.getPaddingTop() - posterArea.getPaddingBottom();
        // Before the first layout the area is 0 × 0; a square of the screen width stands in until
        // the layout listener renders again.
        if (areaWidth <= 0 || areaHeight <= 0) {
            areaWidth = getResources().getDisplayMetrics().widthPixels;
            areaHeight = areaWidth;
        }
        // Integer percent of the full size that fits both ways: an area of 540 × 900 with a 1080 ×
        // 1350 poster gives min(50, 66) = 50; the floor of 1 keeps the touch maths from dividing
        // by zero.
        displayScale = Math.max(1, Math.min(areaWidth * 100 / fullWidth, areaHeight * 100 / fullHeight));
        Bitmap poster = new PosterRenderer(this, fullWidth, fullHeight).renderPoster(templateItem, freshLayers(), displayScale);
        posterImage.setImageBitmap(poster);
        // The image view and guidelines take the bitmap's exact size, so a touch offset in the
        // view equals a poster pixel at displayScale and the guidelines overlay the poster.
        for (View view : new View[]{posterImage, guidelines}) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = poster.getWidth();
            params.height = poster.getHeight();
            view.setLayoutParams(params);
        }
    }

    private float nextOrderKey() {
        float key = 0;
        // One more than the highest key, or 0 with no layers: keys {0, 1, 2.5} give 3.5, placing
        // the new layer on top.
        for (Float k : layers.keySet()) key = Math.max(key, k + 1);
        return key;
    }

    @Override
    public void onStickerSelected(String name, String colorMode, String tag) {
        // The bytes are used here only to read the image's dimensions.
        byte[] data = JniUtils.decryptResourceJNI(this, name);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray fills outWidth and outHeight without
        // allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        ImageItem item = new ImageItem();
        item.setResName(name);
        item.setColorType(colorMode);
        item.setWidth(fullWidth / 3);
        // Keeps the sticker's aspect: a 1080-wide poster gives width 360, and a 200 × 100 image
        // then gives 360 × 100 / 200 = 180; if decoding gave no width, the layer is square.
        item.setHeight(bounds.outWidth > 0 ? item.getWidth() * bounds.outHeight / bounds.outWidth : item.getWidth());
        stickerPanel.setVisibility(View.GONE);
        addLayer(item);
    }

    private void addLayer(Object layer) {
        float[] box = box(layer);
        // moveLayer shifts by an offset from the current position, so a layer starting at 0, 0
        // ends centred: a 360-wide layer on a 1080-wide poster moves to x = 360.
        moveLayer(layer, (fullWidth - box[2]) / 2f, (fullHeight - box[3]) / 2f);
        // The key is taken before the put, so the new layer lands above every existing one and
        // becomes the one a drag moves.
        layers.put(nextOrderKey(), layer);
        activeLayer = layer;
        render();
    }

    private void askText() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_text)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    // Blank input adds nothing and closes the dialog.
                    if (input.getText().toString().trim().isEmpty()) return;
                    LayerItem item = new LayerItem();
                    item.setText(input.getText().toString());
                    item.setTextColor(Color.BLACK);
                    // Box sizes follow the poster width: 1080 gives a 648 × 162 text layer.
                    item.setWidth(fullWidth * 3 / 5);
                    item.setHeight(fullWidth * 3 / 20);
                    addLayer(item);
                })
                .show();
    }

    private void toggleStickerPanel() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
            return;
        }
        stickerPanel.setVisibility(View.VISIBLE);
        // The tabs and adapter are built only the first time the panel opens; later openings just
        // show it.
        if (stickerPager.getAdapter() != null) return;
        for (String category : STICKER_CATEGORIES) {
            TabItem tab = new TabItem(this, false);
            stickerTabs.addTab(tab.setText(category.substring(0, 1).toUpperCase() + category.substring(1)).setTabListener(this));
        }
        stickerPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                StickerCategoryFragment fragment = new StickerCategoryFragment();
                Bundle args = new Bundle();
                args.putString("categoryName", STICKER_CATEGORIES[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return STICKER_CATEGORIES.length;
            }
        });
        // Swiping pages selects the matching tab, and onTabSelected moves the pager when a tab is
        // tapped, so tab and page stay in step.
        stickerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stickerTabs.setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    public void onTabSelected(TabItem tab) {
        stickerPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabReselected(TabItem tab) {
    }

    @Override
    public void onTabUnselected(TabItem tab) {
    }

    /**
     * The layer under a point in full-size pixels, the topmost first, or null.
     */
    private Object layerAt(float x, float y) {
        Object found = null;
        float foundKey = -1;
        for (Map.Entry<Float, Object> e : layers.entrySet()) {
            float[] box = box(e.getValue());
            // Edges count as inside, and among overlapping layers the highest order key wins,
            // whatever order the HashMap iterates in.
            if (x >= box[0] && x <= box[0] + box[2] && y >= box[1] && y <= box[1] + box[3] && e.getKey() > foundKey) {
                found = e.getValue();
                foundKey = e.getKey();
            }
        }
        return found;
    }

    /**
     * x, y, width and height of a layer.
     */
    private static float[] box(Object layer) {
        if (layer instanceof ImageItem) {
            ImageItem i = (ImageItem) layer;
            return new float[]{i.getPosX(), i.getPosY(), i.getWidth(), i.getHeight()};
        }
        LayerItem l = (LayerItem) layer;
        return new float[]{l.getPosX(), l.getPosY(), l.getWidth(), l.getHeight()};
    }

    private boolean onPosterTouch(MotionEvent event) {
        // View pixels to full-size pixels: at displayScale 50 a touch at x = 100 is poster x =
        // 200.
        float toFull = 100f / displayScale;
        float x = event.getX() * toFull, y = event.getY() * toFull;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Object touched = layerAt(x, y);
            // Touching empty space keeps the previous active layer, so the drag still moves that
            // one.
            if (touched != null) activeLayer = touched;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && activeLayer != null) {
            // Moves by the distance since the last event, already in full-size pixels, then
            // redraws.
            moveLayer(activeLayer, x - lastX, y - lastY);
            render();
            float[] box = box(activeLayer);
            // A centre counts as aligned within 1% of the poster width, 10.8 pixels on a 1080-wide
            // poster; each axis is highlighted on its own.
            float tolerance = fullWidth / 100f;
            guidelines.setHighlights(Math.abs(box[0] + box[2] / 2 - fullWidth / 2f) <= tolerance,
                    Math.abs(box[1] + box[3] / 2 - fullHeight / 2f) <= tolerance);
        }
        // Updated on every event, including down, so the first move measures from the touch-down
        // point.
        lastX = x;
        lastY = y;
        // Returning true claims the gesture, which is needed to receive the move events that
        // follow the down event.
        return true;
    }

    private static void moveLayer(Object layer, float dx, float dy) {
        if (layer instanceof ImageItem) {
            ImageItem i = (ImageItem) layer;
            i.setPosX(i.getPosX() + dx);
            i.setPosY(i.getPosY() + dy);
        } else {
            LayerItem l = (LayerItem) layer;
            l.setPosX(l.getPosX() + dx);
            l.setPosY(l.getPosY() + dy);
        }
    }

    private void changeBackground() {
        Intent intent = new Intent(this, SelectImageTwoActivity.class);
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("ratio", templateItem.getRatio());
        intent.putExtra("profile", templateItem.getType());
        intent.putExtra("backgroundName", templateItem.getBackgroundName());
        // The current background is sent back to the picker, gradient data unpacked from the JSON
        // that applyBackgroundExtras wrote.
        if (templateItem.getType().equals("Color")) intent.putExtra("hex", templateItem.getColorData());
        if (templateItem.getType().equals("Gradient")) {
            try {
                JSONObject json = new JSONObject(templateItem.getColorData());
                intent.putExtra("colorArr", new int[]{json.getInt("Color1"), json.getInt("Color2")});
                intent.putExtra("orintation", GradientDrawable.Orientation.valueOf(json.getString("Orient")));
                intent.putExtra("typeGradient", json.getString("Type"));
                intent.putExtra("prog_radious", json.getInt("Prog_radius"));
            } catch (JSONException e) {
                // With unreadable gradient JSON the picker still opens, just without some of those
                // extras.
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, BACKGROUND_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or empty result keeps the current background.
        if (requestCode == BACKGROUND_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            applyBackgroundExtras(data.getExtras(), "color");
            // A new background can bring a new ratio, so the size is recomputed before the redraw.
            updateSize();
            render();
        }
    }

    /**
     * Saves the full-size poster (watermarked unless premium) to the posters folder, stores the
     * template with its layers and a thumbnail, and opens the share screen.
     */
    void savePoster() {
        PosterRenderer renderer = new PosterRenderer(this, fullWidth, fullHeight);
        // Scale 100 renders at full size, on copies so the stored layers keep their positions.
        Bitmap poster = renderer.renderPoster(templateItem, freshLayers(), 100);
        // The copy is taken before the watermark is drawn, so finalBitmap and the thumbnail made
        // from it stay unmarked.
        finalBitmap = poster.copy(Bitmap.Config.ARGB_8888, false);
        if (app == null || !app.isPremium()) {
            renderer.drawCornerImage(BitmapFactory.decodeResource(getResources(), R.drawable.watermark));
        }
        Uri saved;
        try {
            // If the save fails, a toast is shown and nothing is stored in the database.
            saved = FileHelper.saveImage(this, poster, null, new ActivityResultCallback());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A name is given only once, so later saves find the same row by name and update it.
        if (templateItem.getName().isEmpty()) templateItem.setName("Poster_" + System.currentTimeMillis());
        File thumb = new File(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Thumbnail"), templateItem.getName() + ".png");
        // Thumbnails are 300 pixels wide at the poster's aspect: 1080 × 1350 gives 300 × 375; the
        // height never drops below 1.
        writePng(Bitmap.createScaledBitmap(finalBitmap, 300, Math.max(1, 300 * fullHeight / fullWidth), true), thumb);
        templateItem.setPath(thumb.getAbsolutePath());
        AppDatabase db = AppDatabase.getInstance(this);
        // The live layers are stored, with their full-size positions and order keys.
        db.saveTemplate(templateItem, layers);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isChanged", true).apply();

        Intent share = new Intent(this, ShareImageActivity.class);
        share.setData(saved);
        share.putExtra("way", "Poster");
        startActivity(share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once premium, the banner is removed and the field cleared, so later resumes skip all ad
        // calls.
        if (app != null && app.isPremium() && adController != null) {
            adController.remove();
            adController = null;
        } else if (adController != null) {
            adController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) adController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) adController.destroy();
    }
}
