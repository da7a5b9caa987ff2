/*
 * Keeps templates in one table and their image and text layers in two others linked by
 * template_id, each layer storing the order key used as its map key in the editor. Templates are
 * saved and loaded by name; saving replaces a template's layers in one transaction. The path
 * queries and updates let stored file paths that lie outside the app's storage be found and
 * rewritten one row at a time. Each instance opens the database on creation, and callers close it
 * after use.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrolin.postermaker.main.TemplateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import imagelayer.ImageItem;
import textlayer.LayerItem;

/**
 * The app's SQLite store: templates, and the text and image layers of each. Every caller opens
 * its own instance and closes it when done.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "postermaker.db";
    /**
     * onUpgrade does nothing, so any change to the tables below would not reach an existing
     * database file under this version.
     */
    private static final int VERSION = 1;

    private static final String TEMPLATES = "templates";
    private static final String TEXT_LAYERS = "text_layers";
    private static final String IMAGE_LAYERS = "image_layers";

    private final Context context;

    private AppDatabase(Context context) {
        // The full path as name, so that getDatabaseName() names the file itself.
        super(context, context.getDatabasePath(NAME).getPath(), null, VERSION);
        this.context = context;
    }

    /**
     * Opens the database, creating its file on the first call.
     */
    public static AppDatabase getInstance(Context context) {
        AppDatabase db = new AppDatabase(context.getApplicationContext());
        // Opening a writable connection here creates the file and runs onCreate now rather than on
        // the first query.
        db.getWritableDatabase();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is UNIQUE; saveTemplate relies on it to update rather than duplicate a template.
        db.execSQL("CREATE TABLE " + TEMPLATES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,"
                + " thumb_path TEXT, ratio TEXT, profile TEXT, background_name TEXT, texture_scale TEXT,"
                + " color_data TEXT, temp_path TEXT, effect_alpha INTEGER, overlay_name TEXT,"
                + " overlay_opacity INTEGER, template_type TEXT, category TEXT)");
        // z_order is REAL because it holds the Float keys of the editor's layer map; template_id
        // holds templates.id.
        db.execSQL("CREATE TABLE " + TEXT_LAYERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, template_id INTEGER,"
                + " z_order REAL, text TEXT, font_name TEXT, text_color INTEGER, text_alpha INTEGER,"
                + " shadow_color INTEGER, shadow_radius INTEGER, gravity TEXT, bg_color INTEGER,"
                + " bg_alpha INTEGER, bg_drawable TEXT, rotation REAL, padding INTEGER, pos_x REAL,"
                + " pos_y REAL, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE " + IMAGE_LAYERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, template_id INTEGER,"
                + " z_order REAL, res_name TEXT, image_path TEXT, pos_x REAL, pos_y REAL, width INTEGER,"
                + " height INTEGER, opacity INTEGER, color_type TEXT, color INTEGER, hue INTEGER,"
                + " rotation REAL, flip REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<TemplateItem> getTemplatesByType(String type) {
        return queryTemplates("template_type = ?", type);
    }

    public ArrayList<TemplateItem> getTemplatesByCategory(String category) {
        return queryTemplates("category = ?", category);
    }

    /**
     * The template of that name, or null.
     */
    public TemplateItem getTemplate(String name) {
        ArrayList<TemplateItem> items = queryTemplates("name = ?", name);
        return items.isEmpty() ? null : items.get(0);
    }

    private ArrayList<TemplateItem> queryTemplates(String selection, String arg) {
        ArrayList<TemplateItem> items = new ArrayList<>();
        // Newest first by id; getTemplate takes the first row, and with unique names there is at
        // most one.
        try (Cursor c = getReadableDatabase().query(TEMPLATES, null, selection, new String[]{arg}, null, null, "id DESC")) {
            while (c.moveToNext()) {
                TemplateItem t = new TemplateItem();
                t.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                t.setName(text(c, "name"));
                t.setPath(text(c, "thumb_path"));
                t.setRatio(text(c, "ratio"));
                t.setType(text(c, "profile"));
                t.setBackgroundName(text(c, "background_name"));
                t.setTextureScale(text(c, "texture_scale"));
                t.setColorData(text(c, "color_data"));
                t.setTempPath(text(c, "temp_path"));
                t.setEffectAlpha(c.getInt(c.getColumnIndexOrThrow("effect_alpha")));
                t.setOverlayName(text(c, "overlay_name"));
                t.setOverlayOpacity(c.getInt(c.getColumnIndexOrThrow("overlay_opacity")));
                t.setTemplateType(text(c, "template_type"));
                t.setCategory(text(c, "category"));
                items.add(t);
            }
        }
        return items;
    }

    private static String text(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        // NULL columns become "", so callers can call string methods such as isEmpty without null
        // checks.
        return value == null ? "" : value;
    }

    /**
     * Stores the template under its name, updating the row of that name if there is one, and
     * replaces its layers. Returns the template's id.
     */
    public int saveTemplate(TemplateItem item, HashMap<Float, Object> layers) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("name", item.getName());
        v.put("thumb_path", item.getPath());
        v.put("ratio", item.getRatio());
        v.put("profile", item.getType());
        v.put("background_name", item.getBackgroundName());
        v.put("texture_scale", item.getTextureScale());
        v.put("color_data", item.getColorData());
        v.put("temp_path", item.getTempPath());
        v.put("effect_alpha", item.getEffectAlpha());
        v.put("overlay_name", item.getOverlayName());
        v.put("overlay_opacity", item.getOverlayOpacity());
        v.put("template_type", item.getTemplateType());
        v.put("category", item.getCategory());
        // The template row and its layers are written together: if any insert throws,
        // endTransaction rolls all of it back.
        db.beginTransaction();
        try {
            // Matching is by name, not by the item's id, so a new item with an existing name
            // overwrites that template.
            TemplateItem old = getTemplate(item.getName());
            int id;
            if (old == null) {
                id = (int) db.insertOrThrow(TEMPLATES, null, v);
            } else {
                id = old.getId();
                db.update(TEMPLATES, v, "id = ?", new String[]{String.valueOf(id)});
                // Old layers are removed before the current ones are inserted, so a layer deleted
                // in the editor does not survive.
                deleteLayers(db, id);
            }
            // Each map key becomes the layer's z_order; any value that is not an ImageItem is
            // stored as a text layer.
            for (Map.Entry<Float, Object> layer : layers.entrySet()) {
                if (layer.getValue() instanceof ImageItem) {
                    db.insertOrThrow(IMAGE_LAYERS, null, imageValues(id, layer.getKey(), (ImageItem) layer.getValue()));
                } else {
                    db.insertOrThrow(TEXT_LAYERS, null, textValues(id, layer.getKey(), (LayerItem) layer.getValue()));
                }
            }
            db.setTransactionSuccessful();
            // The item takes the row id, including on update, so later calls on it see the stored
            // id.
            item.setId(id);
            return id;
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues imageValues(int templateId, float order, ImageItem i) {
        ContentValues v = new ContentValues();
        v.put("template_id", templateId);
        v.put("z_order", order);
        v.put("res_name", i.getResName());
        v.put("image_path", i.getImagePath());
        v.put("pos_x", i.getPosX());
        v.put("pos_y", i.getPosY());
        v.put("width", i.getWidth());
        v.put("height", i.getHeight());
        v.put("opacity", i.getOpacity());
        v.put("color_type", i.getColorType());
        v.put("color", i.getColor());
        v.put("hue", i.getHue());
        v.put("rotation", i.getRotation());
        v.put("flip", i.getFlip());
        return v;
    }

    private static ContentValues textValues(int templateId, float order, LayerItem l) {
        ContentValues v = new ContentValues();
        v.put("template_id", templateId);
        v.put("z_order", order);
        v.put("text", l.getText());
        v.put("font_name", l.getFontName());
        v.put("text_color", l.getTextColor());
        v.put("text_alpha", l.getTextAlpha());
        v.put("shadow_color", l.getShadowColor());
        v.put("shadow_radius", l.getShadowRadius());
        v.put("gravity", l.getGravity());
        v.put("bg_color", l.getBgColor());
        v.put("bg_alpha", l.getBgAlpha());
        v.put("bg_drawable", l.getBgDrawable());
        v.put("rotation", l.getRotation());
        v.put("padding", l.getPadding());
        v.put("pos_x", l.getPosX());
        v.put("pos_y", l.getPosY());
        v.put("width", l.getWidth());
        v.put("height", l.getHeight());
        return v;
    }

    /**
     * The template's layers keyed by their drawing order.
     */
    public HashMap<Float, Object> getLayers(int templateId) {
        HashMap<Float, Object> layers = new HashMap<>();
        String[] args = {String.valueOf(templateId)};
        SQLiteDatabase db = getReadableDatabase();
        // No ordering is requested: the order is carried by the z_order keys, not by row order.
        try (Cursor c = db.query(IMAGE_LAYERS, null, "template_id = ?", args, null, null, null)) {
            while (c.moveToNext()) {
                ImageItem i = new ImageItem();
                i.setResName(text(c, "res_name"));
                i.setImagePath(text(c, "image_path"));
                i.setPosX(c.getFloat(c.getColumnIndexOrThrow("pos_x")));
                i.setPosY(c.getFloat(c.getColumnIndexOrThrow("pos_y")));
                i.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                i.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                i.setOpacity(c.getInt(c.getColumnIndexOrThrow("opacity")));
                i.setColorType(text(c, "color_type"));
                i.setColor(c.getInt(c.getColumnIndexOrThrow("color")));
                i.setHue(c.getInt(c.getColumnIndexOrThrow("hue")));
                i.setRotation(c.getFloat(c.getColumnIndexOrThrow("rotation")));
                i.setFlip(c.getFloat(c.getColumnIndexOrThrow("flip")));
                // The z_order value becomes the map key; a text layer read later with the same
                // z_order replaces an image layer in the map.
                layers.put(c.getFloat(c.getColumnIndexOrThrow("z_order")), i);
            }
        }
        try (Cursor c = db.query(TEXT_LAYERS, null, "template_id = ?", args, null, null, null)) {
            while (c.moveToNext()) {
                LayerItem l = new LayerItem();
                l.setText(text(c, "text"));
                l.setFontName(text(c, "font_name"));
                l.setTextColor(c.getInt(c.getColumnIndexOrThrow("text_color")));
                l.setTextAlpha(c.getInt(c.getColumnIndexOrThrow("text_alpha")));
                l.setShadowColor(c.getInt(c.getColumnIndexOrThrow("shadow_color")));
                l.setShadowRadius(c.getInt(c.getColumnIndexOrThrow("shadow_radius")));
                l.setGravity(c.getString(c.getColumnIndexOrThrow("gravity")));
                l.setBgColor(c.getInt(c.getColumnIndexOrThrow("bg_color")));
                l.setBgAlpha(c.getInt(c.getColumnIndexOrThrow("bg_alpha")));
                l.setBgDrawable(text(c, "bg_drawable"));
                l.setRotation(c.getFloat(c.getColumnIndexOrThrow("rotation")));
                l.setPadding(c.getInt(c.getColumnIndexOrThrow("padding")));
                l.setPosX(c.getFloat(c.getColumnIndexOrThrow("pos_x")));
                l.setPosY(c.getFloat(c.getColumnIndexOrThrow("pos_y")));
                l.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                l.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                layers.put(c.getFloat(c.getColumnIndexOrThrow("z_order")), l);
            }
        }
        return layers;
    }

    /**
     * Both layer tables are cleared; callers wrap this in their own transaction.
     */
    private static void deleteLayers(SQLiteDatabase db, int templateId) {
        String[] args = {String.valueOf(templateId)};
        db.delete(TEXT_LAYERS, "template_id = ?", args);
        db.delete(IMAGE_LAYERS, "template_id = ?", args);
    }

    /**
     * Deletes the template of that name and its layers; false when there was none.
     */
    public boolean deleteTemplate(String name) {
        TemplateItem item = getTemplate(name);
        if (item == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Layers go first, so no layer row is left pointing at a deleted template if the
            // transaction commits.
            deleteLayers(db, item.getId());
            boolean deleted = db.delete(TEMPLATES, "id = ?", new String[]{String.valueOf(item.getId())}) > 0;
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<TemplateInfo> getTemplateThumbPaths() {
        return storedPaths(TEMPLATES, "thumb_path", TemplateInfo.FileKind.TEMPLATE_INFO_THUMB);
    }

    public ArrayList<TemplateInfo> getTemplateBackgroundPaths() {
        return storedPaths(TEMPLATES, "temp_path", TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH);
    }

    public ArrayList<TemplateInfo> getStickerPaths() {
        return storedPaths(IMAGE_LAYERS, "image_path", TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH);
    }

    /**
     * The rows whose path is set and lies outside the app's own storage, so still to be moved.
     */
    private ArrayList<TemplateInfo> storedPaths(String table, String column, TemplateInfo.FileKind kind) {
        ArrayList<TemplateInfo> infos = new ArrayList<>();
        File external = context.getExternalFilesDir(null);
        // Parents of the internal files folder and of the external files folder, which cover the
        // app's data folders; external storage can be unavailable, giving null.
        String[] own = {context.getFilesDir().getParent(), external == null ? null : external.getParent()};
        // The projection puts id at index 0 and the path at index 1, as read below; NULL and empty
        // paths are excluded in SQL.
        try (Cursor c = getReadableDatabase().query(table, new String[]{"id", column}, column + " IS NOT NULL AND " + column + " != ''",
                null, null, null, "id")) {
            while (c.moveToNext()) {
                String path = c.getString(1);
                boolean inOwnStorage = false;
                for (String dir : own) {
                    // Adding the separator keeps a sibling folder whose name merely begins with
                    // the same text from counting as inside.
                    if (dir != null && path.startsWith(dir + File.separator)) inOwnStorage = true;
                }
                if (inOwnStorage) continue;
                TemplateInfo info = new TemplateInfo();
                info.setIndex(c.getInt(0));
                info.setPath(path);
                info.setKind(kind);
                infos.add(info);
            }
        }
        return infos;
    }

    public boolean updateTemplateThumbPath(String path, int id) {
        return updatePath(TEMPLATES, "thumb_path", path, id);
    }

    public boolean updateTemplateBackgroundPath(String path, int id) {
        return updatePath(TEMPLATES, "temp_path", path, id);
    }

    public boolean updateStickerPath(String path, int id) {
        return updatePath(IMAGE_LAYERS, "image_path", path, id);
    }

    private boolean updatePath(String table, String column, String path, int id) {
        ContentValues v = new ContentValues();
        v.put(column, path);
        // True when a row with that id existed and was updated.
        return getWritableDatabase().update(table, v, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
