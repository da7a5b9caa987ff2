/*
 * Robolectric tests that put templates pointing at files on shared storage into the app database,
 * launch MainActivity and then check where those files ended up. storeLegacy saves each template
 * through AppDatabase and closes it before the launch. startAndWait blocks until the loading text
 * is gone. Each test then opens the database again to read what the activity changed. The tests
 * cover a move that succeeds, two source files with the same name, and an entry that fails and
 * brings up the report dialog with its email intent.
 */
package com.torrolin.postermaker.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torrolin.postermaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import database.AppDatabase;
import database.TemplateItem;
import imagelayer.ImageItem;

import static com.torrolin.postermaker.main.TemplatesActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Runs before every test, so each launch happens with READ_MEDIA_IMAGES already granted to the
     * application.
     */
    @Before
    public void grantImages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Creates the file under the external storage root at the given relative path, making missing
     * parent folders first, and fills it with the three bytes 1, 2, 3, which later checks compare
     * against.
     */
    private static File legacyFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * A template whose background and sticker are stored at those paths, as older versions did.
     */
    private static int storeLegacy(String name, String background, String sticker) {
        // Type "Temp_Path" with tempPath as the background, plus one image layer stored under key
        // 0f, which the tests read back later with getLayers(id).get(0f).
        TemplateItem item = new TemplateItem();
        item.setName(name);
        item.setRatio("1:1");
        item.setType("Temp_Path");
        item.setTempPath(background);
        item.setTemplateType("USER");
        ImageItem layer = new ImageItem();
        layer.setImagePath(sticker);
        HashMap<Float, Object> layers = new HashMap<>();
        layers.put(0f, layer);
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The instance is closed after saving so that the activity and the later checks each open
        // their own instance.
        int id = db.saveTemplate(item, layers);
        db.close();
        return id;
    }

    /**
     * Polls with waitFor until txt_load is GONE, then requires layView to be VISIBLE, so every
     * caller continues only after loading has finished.
     */
    private static MainActivity startAndWait() throws InterruptedException {
        MainActivity activity = MainActivityTest.launch().get();
        waitFor(() -> activity.findViewById(R.id.txt_load).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layView).getVisibility());
        return activity;
    }

    @Test
    public void hiddenFilesMoveIntoAppStorageOnce() throws Exception {
        File background = legacyFile("DCIM/.edky/background.png");
        // The sticker path is never created on disk. The test still expects no dialog, and the
        // layer's image path becomes "" afterwards.
        File missingSticker = new File(Environment.getExternalStorageDirectory(), "DCIM/.edky/gone.png");
        int id = storeLegacy("legacy", background.getPath(), missingSticker.getPath());

        startAndWait();
        // A null latest dialog means no failure report was shown for this run.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(background.exists());
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        TemplateItem moved = db.getTemplate("legacy");
        // Expected copy is <app Pictures>/Background/<id>_background.png; for a template with id 1
        // that is "1_background.png".
        File copy = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Background"), id + "_background.png");
        assertEquals(copy.getAbsolutePath(), moved.getTempPath());
        assertTrue(copy.exists());
        assertEquals("", ((ImageItem) db.getLayers(id).get(0f)).getImagePath());
        // With both legacy path queries empty after the run, no entry remains to be moved on a
        // later launch.
        assertTrue(db.getTemplateBackgroundPaths().isEmpty());
        assertTrue(db.getStickerPaths().isEmpty());
        db.close();
    }

    @Test
    public void sameNamedFilesFromTwoFoldersKeepTheirOwnCopies() throws Exception {
        File first = legacyFile("DCIM/.edky/a/photo.png");
        File second = legacyFile("DCIM/.edky/b/photo.png");
        // Overwrites the second file with the single byte 9, so the two photo.png files differ and
        // each copy can be matched to its own source.
        try (FileOutputStream out = new FileOutputStream(second)) {
            out.write(new byte[]{9});
        }
        storeLegacy("first", first.getPath(), "");
        storeLegacy("second", second.getPath(), "");

        startAndWait();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        File firstCopy = new File(db.getTemplate("first").getTempPath());
        File secondCopy = new File(db.getTemplate("second").getTempPath());
        db.close();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(firstCopy.toPath()));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(secondCopy.toPath()));
    }

    @Test
    public void failedEntryShowsTheReportDialog() throws Exception {
        // This path is outside DCIM/.edky, and the test expects this entry to be the one that
        // fails.
        File stray = legacyFile("Posters/background.png");
        storeLegacy("legacy", stray.getPath(), "");

        MainActivity activity = startAndWait();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.migrate_message), ((TextView) dialog.findViewById(R.id.txtapp)).getText().toString());
        // The failed source file is left where it was.
        assertTrue(stray.exists());

        // The dialog's continue button starts an ACTION_SENDTO intent whose text gives the failure
        // count, here 1, and the failed path.
        dialog.findViewById(R.id.btn_conti).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String report = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("Files Migrating UnSuccessful 1"));
        assertTrue(report, report.contains(stray.getPath()));
    }
}
