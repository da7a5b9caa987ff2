/*
 * Robolectric tests for AppDatabase. Saving a template under a name that already exists updates
 * that row and replaces its layers. The thumbnail paths listed for moving are only those that are
 * not empty and lie outside the app's external files folder.
 */
package database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import textlayer.LayerItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every template made here has type USER, the type that getTemplatesByType counts below.
     */
    private static TemplateItem template(String name, String thumb) {
        TemplateItem item = new TemplateItem();
        item.setName(name);
        item.setPath(thumb);
        item.setTemplateType("USER");
        return item;
    }

    @Test
    public void savingByNameUpdatesAndReplacesTheLayers() {
        AppDatabase db = AppDatabase.getInstance(context);
        HashMap<Float, Object> layers = new HashMap<>();
        LayerItem text = new LayerItem();
        text.setText("one");
        layers.put(0f, text);
        // saveTemplate returns the row id. Saving the same name again with a new thumbnail and a
        // two-entry map returns that id, keeps one row, and stores both layers under their float
        // keys.
        int id = db.saveTemplate(template("p", "a.png"), layers);
        layers.put(1f, text.copy());
        assertEquals(id, db.saveTemplate(template("p", "b.png"), layers));
        assertEquals(1, db.getTemplatesByType("USER").size());
        assertEquals("b.png", db.getTemplate("p").getPath());
        assertEquals(2, db.getLayers(id).size());
        assertEquals("one", ((LayerItem) db.getLayers(id).get(1f)).getText());
        // Deleting a name that has no row answers false.
        assertFalse(db.deleteTemplate("unknown"));
        db.close();
    }

    @Test
    public void onlyPathsOutsideTheAppsStorageAreToMove() {
        AppDatabase db = AppDatabase.getInstance(context);
        String own = new File(context.getExternalFilesDir(null), "Pictures/Thumbnail/x.png").getPath();
        db.saveTemplate(template("own", own), new HashMap<>());
        db.saveTemplate(template("empty", ""), new HashMap<>());
        int legacy = db.saveTemplate(template("legacy", "/sdcard/DCIM/.edky/x.png"), new HashMap<>());
        // Of the three rows, own lies in the app's folder and empty has no path, so only legacy is
        // listed.
        assertEquals(1, db.getTemplateThumbPaths().size());
        assertEquals(legacy, db.getTemplateThumbPaths().get(0).getId());
        assertEquals("/sdcard/DCIM/.edky/x.png", db.getTemplateThumbPaths().get(0).getDataPath());
        // Pointing legacy's path into the app's folder takes it off the list.
        assertTrue(db.updateTemplateThumbPath(own, legacy));
        assertTrue(db.getTemplateThumbPaths().isEmpty());
        // Id 999 names no row, so the update answers false.
        assertFalse(db.updateStickerPath("x", 999));
        db.close();
    }
}
