/*
 * Runs the app's start screen: it sets up fonts, screen metrics, ads and the menu buttons, then
 * checks whether stored templates still point at image files that must be moved into app-specific
 * storage. When the database file exists and holds background or sticker entries, it asks for
 * image permission and, once that is granted, runs MigrateTask off the main thread. The task calls
 * migrateEntry for each entry, which copies the file through copyAndUpdateDb and copyFile and
 * rewrites the stored path. The source files are deleted only if every entry succeeded; otherwise
 * showMigrationReport builds a summary with a storage listing and offers to send it by email.
 * While a migration runs, the menu and bottom bar are hidden and a loading text shows progress.
 */
package com.torrolin.postermaker.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import database.AppDatabase;

import app.fragments.BackgroundAssets;
import common.MigrationResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import ads.AdController;

import utils.DeviceUtils;
import utils.PermissionHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen size in pixels from the default display, written by init on each create and kept
     * static so it can be read without an instance of this activity.
     */
    static public int screenHeight;

    static public int screenWidth;

    /**
     * Width divided by height; for example, 1080 by 1920 gives 0.5625.
     */
    static public float screenRatio;

    /**
     * Main menu container; hidden while MigrateTask runs and shown again when it finishes or is
     * skipped.
     */
    LinearLayout contentLayout;
    Typeface headerTypeface, bodyTypeface;
    /**
     * Set to true after a permission dialog is shown from the photos button or from a denied
     * result, and passed to PermissionHelper.showPermissionDialog on the next call.
     */
    private boolean permissionRequested = false;
    private final Handler handler = new Handler();
    int pendingCount = 0;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Mirrors the isDataStored preference and is read in onCreate before init, so the one-time
     * database open in init happens only while the preference is still false.
     */
    private boolean dataStored = false;
    TextView versionText, premiumText, loadingText;
    /**
     * Null when the application object is not PosterMakerApplication; every ad and premium call in
     * this class checks it first.
     */
    private PosterMakerApplication app = null;
    /**
     * Banner returned by loadBanner; set to null after remove() so that later lifecycle callbacks
     * skip it.
     */
    AdController adController = null;
    SharedPreferences prefs;
    private RelativeLayout bottomLayout;

    /**
     * Both launchers are registered in onCreate. The first leads to the saved-history screen and
     * the second to startMigration, and each re-checks permission when its result arrives.
     */
    private ActivityResultLauncher savedHistoryPermissionLauncher;
    private ActivityResultLauncher migratePermissionLauncher;

    /**
     * Shows a two-button dialog that displays header and msg. The subject and message arguments
     * are used only if the user chooses to report; they form the email body together with a fixed
     * do-not-edit note and device details from DeviceUtils.
     */
    private void showErrorDialog(String header, String msg, String subject, String message) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        TextView head = dialog.findViewById(R.id.txtapp);
        head.setTypeface(bodyTypeface);
        head.setText(header);

        TextView text = dialog.findViewById(R.id.txt);
        text.setTypeface(bodyTypeface);
        text.setText(msg);

        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(bodyTypeface);
        // The dismiss button takes its label from the no1 string resource.
        btn_ok.setText(getResources().getString(R.string.no1));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_continue = dialog.findViewById(R.id.btn_conti);
        btn_continue.setTypeface(bodyTypeface);
        btn_continue.setText(getResources().getString(R.string.report));
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the
                // recipient comes from the email_id resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{MainActivity.this.getResources().getString(R.string.email_id)});
                // The subject is the app name followed by a fixed version tag.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V1.4 6");
                emailIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n\n" +
                        message + "\n\n" + getResources().getString(R.string.do_not_edit_info) +
                        "\n" + DeviceUtils.getDeviceInfo(MainActivity.this));
                // If no email app is installed, the exception is swallowed; the dialog is already
                // dismissed, so nothing further happens.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // cannot send email for some reason
                }

            }
        });

        dialog.show();
    }

    /**
     * Copies one source file into app-specific storage and points the matching database column at
     * the copy. The file kind picks both the subfolder and the update method. Any other kind
     * leaves subFolder empty: the copy lands directly in the Pictures folder, no column is
     * updated, and the result is a failure. Every path returns a MigrationResult keyed by the
     * source path, and success is reported only when both the copy and the update succeed.
     */
    private MigrationResult copyAndUpdateDb(File inFile, TemplateInfo templateInfo) {
        String subFolder = "";
        if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_THUMB) {
            subFolder = "Thumbnail";
        } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {
            subFolder = "Background";
        } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {
            subFolder = "Sticker";
        }

        try {
            // Copies go to the app-specific Pictures folder. The entry's id leads the name, so
            // files with the same name from different sources get their own copies.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir = new File(dir, subFolder);
            if (!dir.exists()) {
                // A failed mkdirs throws here and is caught below, so it becomes a failed result
                // carrying the create_dir_err message.
                if (!dir.mkdirs()) {
                    throw new RuntimeException(getResources().getString(R.string.create_dir_err));
                }
            }

            // Example: id 42, source a.png and kind TEMPLATE_INFO_THUMB give
            // Pictures/Thumbnail/42_a.png under the app's external files directory.
            File outFile = new File(dir.getPath() + File.separator + templateInfo.getId() + "_" + inFile.getName());
            // An existing output file of the same entry is reused; opening a FileOutputStream on
            // it truncates it before the copy.
            if (!outFile.exists()) {
                // If createNewFile returns false, the file could not be made, and the failed
                // result names the output path.
                if (!outFile.createNewFile()) {
                    return new MigrationResult(inFile.getAbsolutePath(),
                            false, getResources().getString(R.string.output_file_error) + " " + outFile.getAbsolutePath(),
                            templateInfo.getFileKind().name());
                }
            }

            if (copyFile(inFile, outFile)) {
                boolean updateSuccess = false;
                String outFilePath = outFile.getAbsolutePath();
                // The database handle is opened for the one update and closed right after it,
                // before the result is built.
                AppDatabase db = AppDatabase.getInstance(MainActivity.this);
                if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_THUMB) {
                    updateSuccess = db.updateTemplateThumbPath(outFilePath, templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateSuccess = db.updateTemplateBackgroundPath(outFilePath, templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {
                    updateSuccess = db.updateStickerPath(outFilePath, templateInfo.getId());
                }
                db.close();

                String msg = "";
                if (updateSuccess) {
                    msg = getResources().getString(R.string.file_update_db);
                } else {
                    msg = getResources().getString(R.string.file_update_db_error) + " " + outFilePath;
                }
                return new MigrationResult(inFile.getAbsolutePath(), updateSuccess, msg, templateInfo.getFileKind().name());
            } else {
                return new MigrationResult(inFile.getAbsolutePath(),
                        false, getResources().getString(R.string.transfer_error) + "\n" +
                        getResources().getString(R.string.input_file) + " "
                        + inFile.getAbsolutePath() + "\n" + getResources().getString(R.string.output_file)
                        + " " + outFile.getAbsolutePath(),
                        templateInfo.getFileKind().name());
            }
        } catch (Exception | Error e) {
            // Error is caught as well as Exception, so any failure, including a thrown Error,
            // becomes a failed result instead of ending the background task.
            e.printStackTrace();
            return new MigrationResult(inFile.getAbsolutePath(),
                    false, e.getMessage(), templateInfo.getFileKind().name());
        }
    }

    /**
     * Streams pathFrom into pathTo in 1024-byte chunks, truncating any existing target, and
     * try-with-resources closes both streams on every path. The loop ends when read returns -1 at
     * end of file. Returns false on any exception, in which case the target may hold a partial
     * copy.
     */
    public static boolean copyFile(final File pathFrom, final File pathTo) {
        try (final InputStream in = new FileInputStream(pathFrom);
             final OutputStream out = new FileOutputStream(pathTo)) {
            final byte[] buffer = new byte[1024];

            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records screen metrics for other screens and, on the first run only, opens and closes the
     * database once before saving isDataStored. It reads prefs, so onCreate must set prefs before
     * calling it.
     */
    private void init() {

        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The float cast keeps the fraction; integer division would give 0 for any portrait
        // screen.
        screenRatio = (float) screenWidth / screenHeight;

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        BackgroundAssets.displayWidth = displayMetrics.widthPixels;
        // The usable height is the full display height minus 105 dp, converted to pixels by
        // DeviceUtils.dpToPx.
        BackgroundAssets.availableHeight = displayMetrics.heightPixels - DeviceUtils.dpToPx(this, 105);

        if (!dataStored) {

            // The database is opened and closed once here; the flag saved afterwards keeps this
            // from repeating on later launches.
            AppDatabase db = AppDatabase.getInstance(getApplicationContext());
            db.close();

            dataStored = true;
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("isDataStored", true);
            // commit writes synchronously, so the flag is on disk before onCreate continues.
            prefsEditor.commit();
        }

    }

    /**
     * Runs the migration only when the database file is on disk. Otherwise it shows the menu and
     * bottom bar and hides the loading text at once, the same end state MigrateTask leaves when it
     * finishes.
     */
    private void startMigration() {
        AppDatabase db = AppDatabase.getInstance(MainActivity.this);
        String dbFilePath = db.getDatabaseName();
        File dbFile = new File(dbFilePath);
        Log.i("dbFilePath", dbFilePath+" exists "+dbFile.exists());

        if (dbFile.exists()) {
            new MigrateTask().execute();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how to handle one stored path from its text. For a path with a '/.' segment, a
     * missing file has its column cleared to an empty string and counts as a success, an
     * unreadable one has its column rewritten with each '/.' replaced by '/1' and counts as a
     * failure, and a readable one is copied. A path with '/1' is checked and copied the same way
     * but never rewritten. A path matching neither pattern yields a not-found failure.
     */
    public MigrationResult migrateEntry(TemplateInfo templateInfo) {
        String dataPath = templateInfo.getDataPath();
        File file = new File(dataPath);

        MigrationResult migrationResult = null;
        // A path can hold both patterns; a readable file is then copied in both blocks, and the
        // second result is returned.
        if (dataPath.contains("/.")) {

            if (!file.exists()) {
                AppDatabase db = AppDatabase.getInstance(MainActivity.this);
                boolean updateSuccess = false;

                if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_THUMB) {
                    updateSuccess = db.updateTemplateThumbPath("", templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateSuccess = db.updateTemplateBackgroundPath("", templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {
                    updateSuccess = db.updateStickerPath("", templateInfo.getId());
                }
                db.close();

                String msg = "";
                if (updateSuccess) {
                    msg = getResources().getString(R.string.file_update_db);
                } else {
                    msg = getResources().getString(R.string.file_update_db_error);
                }

                // Counted as a success so that it does not break the every-entry-succeeded check
                // in MigrateTask, which decides whether the sources are deleted.
                return new MigrationResult(file.getAbsolutePath(),
                        true, msg + " " + getResources().getString(R.string.file_exists_error), templateInfo.getFileKind().name());
            }

            if (!file.canRead()) {
                // Example: /sdcard/.posters/a.png becomes /sdcard/1posters/a.png; String.replace
                // changes every occurrence, not just the first.
                String path = dataPath.replace("/.", "/1");

                AppDatabase db = AppDatabase.getInstance(MainActivity.this);
                boolean updateSuccess = false;

                if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_THUMB) {
                    updateSuccess = db.updateTemplateThumbPath(path, templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH) {
                    updateSuccess = db.updateTemplateBackgroundPath(path, templateInfo.getId());
                } else if (templateInfo.getFileKind() == TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH) {
                    updateSuccess = db.updateStickerPath(path, templateInfo.getId());
                }
                db.close();

                String msg = "";
                if (updateSuccess) {
                    msg = getResources().getString(R.string.file_update_db);
                } else {
                    msg = getResources().getString(R.string.file_update_db_error);
                }
                msg += " " + getResources().getString(R.string.path) + " " + path;

                // This failure reports the original dataPath, not the rewritten path stored in the
                // database.
                return new MigrationResult(templateInfo.getDataPath(),
                        false, msg + " " + getResources().getString(R.string.file_access_error)
                        + " " + file.getAbsolutePath(), templateInfo.getFileKind().name());
            }

            migrationResult = copyAndUpdateDb(file, templateInfo);
        }

        // This check follows the '/.' block without an else, so a result from that block can be
        // replaced here.
        if (dataPath.contains("/1")) {

            if (!file.exists()) {
                return new MigrationResult(file.getAbsolutePath(),
                        false, getResources().getString(R.string.file_exists_error)
                        + " " + file.getAbsolutePath(),
                        templateInfo.getFileKind().name());
            }

            if (!file.canRead()) {
                return new MigrationResult(file.getAbsolutePath(),
                        false, getResources().getString(R.string.file_access_error)
                        + " " + file.getAbsolutePath(),
                        templateInfo.getFileKind().name());
            }

            migrationResult = copyAndUpdateDb(file, templateInfo);
        }

        // The result is still null only when the path contains neither '/.' nor '/1'.
        if (migrationResult == null) {
            return new MigrationResult(file.getAbsolutePath(),
                    false, getResources().getString(R.string.file_found_error)
                    + " " + file.getAbsolutePath(), templateInfo.getFileKind().name());
        }

        return migrationResult;

    }

    /**
     * Returns the result of delete, or false when the file is absent or an exception is caught.
     * The scan broadcast goes out whether or not the delete worked.
     */
    private boolean deleteFileAndScan(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean deleteStatus = file.delete();

                // Scan file so it's not in the gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri fileContentUri = Uri.fromFile(file);
                mediaScanIntent.setData(fileContentUri);
                sendBroadcast(mediaScanIntent);

                return deleteStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a plain-text listing for the migration error email. For each DCIM entry whose path
     * contains a fixed folder-name text, a directory gets one line for its category1 subfolder and
     * one for its Mydesigns subfolder. Each line shows an item count, or readability when
     * listFiles returns null. When a subfolder is missing, its line uses the parent directory
     * instead, so the parent can appear twice. Any exception or error ends the scan and appends an
     * Error note to the text gathered so far.
     */
    private String buildStorageReport() {
        StringBuilder outMsg = new StringBuilder();
        try {
            File storageDirectoryDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // listFiles returns null when DCIM is missing or unreadable, and the report then stays
            // empty.
            File[] files = storageDirectoryDCIM.listFiles();

            if (files != null) {
                for (File file1 : files) {
                    Log.i("file1", "" + file1.getAbsolutePath());
                    String path = file1.getAbsolutePath();
                    if (path.contains("Poster Maker")) {
                        File dirPath = new File(path);
                        if (dirPath.isDirectory()) {
                            File categoryDir = new File(path + File.separator + "category1");
                            File designsDir = new File(path + File.separator + "Mydesigns");
                            if (categoryDir.exists() && categoryDir.isDirectory()) {
                                File[] fileList = categoryDir.listFiles();
                                if (fileList != null) {
                                    int fileLen = fileList.length;
                                    outMsg.append(categoryDir.getAbsolutePath()).append(" No. of Items ").append(fileLen).append("\n");
                                } else {
                                    outMsg.append(categoryDir.getAbsolutePath()).append(" File Readable ").append(categoryDir.canRead()).append("\n");
                                }
                            } else {
                                File[] fileList = dirPath.listFiles();
                                if (fileList != null) {
                                    int fileLen = fileList.length;
                                    outMsg.append(path).append(" No. of Items ").append(fileLen).append("\n");
                                } else {
                                    outMsg.append(path).append(" File Readable ").append(dirPath.canRead()).append("\n");
                                }
                            }
                            if (designsDir.exists() && designsDir.isDirectory()) {
                                File[] fileList = designsDir.listFiles();
                                if (fileList != null) {
                                    int fileLen = fileList.length;
                                    outMsg.append(designsDir.getAbsolutePath()).append(" No. of Items ").append(fileLen).append("\n");
                                } else {
                                    outMsg.append(designsDir.getAbsolutePath()).append(" File Readable ").append(designsDir.canRead()).append("\n");
                                }
                            } else {
                                File[] fileList = dirPath.listFiles();
                                if (fileList != null) {
                                    int fileLen = fileList.length;
                                    outMsg.append(path).append(" No. of Items ").append(fileLen).append("\n");
                                } else {
                                    outMsg.append(path).append(" File Readable ").append(dirPath.canRead()).append("\n");
                                }
                            }
                        } else {
                            outMsg.append(path).append(" File Readable ").append(dirPath.canRead()).append("\n");
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            outMsg.append(" Error ").append(e.getMessage());
        }
        return outMsg.toString();
    }

    /**
     * AsyncTask that copies every stored path off the main thread. onPreExecute hides the menu and
     * shows the loading text, doInBackground migrates the entries and posts progress through
     * runOnUiThread, and onPostExecute summarises the results and restores the menu.
     */
    public class MigrateTask extends AsyncTask<String, Integer, ArrayList<MigrationResult>> {

        @Override
        protected void onPreExecute() {
            contentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            // The loading text uses the migrate_complete string followed by two dots; a percentage
            // is appended as entries finish.
            loadingText.setText(String.format("%s..", getResources().getString(R.string.migrate_complete)));
        }

        @Override
        protected ArrayList<MigrationResult> doInBackground(String... paths) {
            ArrayList<MigrationResult> migrationResults = new ArrayList<>();
            try {
                ArrayList<TemplateInfo> allFileNames = new ArrayList<>();
                AppDatabase db = AppDatabase.getInstance(MainActivity.this);
                ArrayList<TemplateInfo> thumbPaths = db.getTemplateThumbPaths();
                ArrayList<TemplateInfo> tempFileNames = db.getTemplateBackgroundPaths();
                ArrayList<TemplateInfo> stickerInfo = db.getStickerPaths();
                // fileEach is the percent each entry adds. With 8 entries it is 12.5, so after the
                // third entry the text shows (int) 37.5 = 37 percent.
                int fileCount = thumbPaths.size() + tempFileNames.size() + stickerInfo.size();
                float fileEach = 100.0F;
                if (fileCount > 0) {
                    fileEach = 100.0F / fileCount;
                }

                // With no entries, a single success result is returned; the report counts it as
                // migrated and shows no dialog.
                if (fileCount == 0) {
                    migrationResults.add(new MigrationResult("", true, MainActivity.this.getString(R.string.no_transfer_found), ""));
                    return migrationResults;
                }


                int i = 0;
                allFileNames.addAll(thumbPaths);
                allFileNames.addAll(tempFileNames);
                allFileNames.addAll(stickerInfo);

                int mediaCopiedSuccesfullyCount = 0;

                for (TemplateInfo fileName : allFileNames) {

                    MigrationResult migrationResult = migrateEntry(fileName);
                    i++;
                    {
                        // percentage is copied into a final local so the Runnable can capture it;
                        // the update goes through runOnUiThread because views may only be touched
                        // on the main thread.
                        final int percentage = (int) (i * fileEach);

                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                loadingText.setText(String.format("%s.. " + percentage + "%%", getResources().getString(R.string.migrate_complete)));
                            }
                        });
                    }

                    if (migrationResult.success) {
                        mediaCopiedSuccesfullyCount++;
                    }

                    migrationResults.add(migrationResult);
                }

                // Delete all source files
                if (mediaCopiedSuccesfullyCount == allFileNames.size()) {
                    // Sources are deleted only when every entry succeeded; a single failure keeps
                    // every source file, including those already copied.
                    String dataPath = "";
                    for (TemplateInfo templateInfo : allFileNames) {
                        dataPath = templateInfo.getDataPath();
                        deleteFileAndScan(dataPath);
                    }
                }

                db.close();
            } catch (Error | Exception e) {
                // Any exception or error adds one failed result with an empty type, and the
                // entries migrated before it keep their results.
                e.printStackTrace();
                migrationResults.add(new MigrationResult("", false, e.getMessage(), ""));
            }

            return migrationResults;
        }

        @Override
        protected void onPostExecute(ArrayList<MigrationResult> migrationResults) {
            showMigrationReport(migrationResults);
        }

        /**
         * Counts successes and failures, and keeps only the first failure of each of four file
         * kinds for the detail text, so a large failure set still yields at most four detail
         * lines. Failures of another type, such as the empty type from an exception, are counted
         * but add no detail. If anything failed, it adds the counts and a storage report and opens
         * the error dialog; the menu is shown again in every case.
         */
        protected void showMigrationReport(ArrayList<MigrationResult> migrationResults) {
            int successfullyMigrated = 0;
            int unSuccessfullyMigrated = 0;
            boolean isMasterThumbAdded = false;
            boolean isTemplateThumbAdded = false;
            boolean isTemplatePathAdded = false;
            boolean isStickerPathAdded = false;

            StringBuilder errorMsgs = new StringBuilder();
            // fileKind is fixed to TEMPLATE_MASTER_THUMB and serves only as the first kind
            // compared.
            TemplateInfo.FileKind fileKind = TemplateInfo.FileKind.TEMPLATE_MASTER_THUMB;

            for (MigrationResult result : migrationResults) {

                if (result.success) {
                    successfullyMigrated++;
                } else {
                    unSuccessfullyMigrated++;

                    if (result.type.equals(fileKind.name())) {
                        if (isMasterThumbAdded) {
                            continue;
                        }

                        errorMsgs.append("\n").append(" DataPath ").append(result.dataPath).append(" MigrateSuccessful ").append(result.success)
                                .append(" Message ").append(result.message).append(" Type ").append(result.type);
                        isMasterThumbAdded = true;
                    } else if (result.type.equals(TemplateInfo.FileKind.TEMPLATE_INFO_THUMB.name())) {
                        if (isTemplateThumbAdded) {
                            continue;
                        }
                        errorMsgs.append("\n").append(" DataPath ").append(result.dataPath).append(" MigrateSuccessful ").append(result.success)
                                .append(" Message ").append(result.message).append(" Type ").append(result.type);
                        isTemplateThumbAdded = true;
                    } else if (result.type.equals(TemplateInfo.FileKind.TEMPLATE_INFO_TEMP_PATH.name())) {

                        if (isTemplatePathAdded) {
                            continue;
                        }
                        errorMsgs.append("\n").append(" DataPath ").append(result.dataPath).append(" MigrateSuccessful ").append(result.success)
                                .append(" Message ").append(result.message).append(" Type ").append(result.type);
                        isTemplatePathAdded = true;
                    } else if (result.type.equals(TemplateInfo.FileKind.COMPONENT_INFO_STICKER_PATH.name())) {

                        if (isStickerPathAdded) {
                            continue;
                        }

                        errorMsgs.append("\n").append(" DataPath ").append(result.dataPath).append(" MigrateSuccessful ").append(result.success)
                                .append(" Message ").append(result.message).append(" Type ").append(result.type);
                        isStickerPathAdded = true;
                    }
                }
            }

            String storageReport = "";
            if (unSuccessfullyMigrated > 0) {
                storageReport = buildStorageReport();
                // Example start of the text: 'Files Migrating Successful =  5 Files Migrating
                // UnSuccessful 2', followed by the detail lines and the storage listing.
                errorMsgs = new StringBuilder("Files Migrating Successful =  " + successfullyMigrated +
                        " Files Migrating UnSuccessful " + unSuccessfullyMigrated + errorMsgs + "\n\n" + storageReport);
                String msg = MainActivity.this.getResources().getString(R.string.migrate_message);
                // migrate_message is used both as the dialog header and as the subject passed into
                // the email body; report_issue_file is the message shown in the dialog.
                showErrorDialog(MainActivity.this.getResources().getString(R.string.migrate_message),
                        MainActivity.this.getResources().getString(R.string.report_issue_file), msg, errorMsgs.toString());
            }

            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }


    /**
     * Decides from PermissionHelper.hasPermission rather than from the result map. On denial, the
     * dialog is shown with the current permissionRequested value, which is then set to true for
     * later calls.
     */
    private void onPhotosPermissionResult(Map<String, Boolean> permissions) {
        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;

        if (PermissionHelper.hasPermission(MainActivity.this, permissionType)) {
            openSavedHistory();
        } else {
            PermissionHelper.showPermissionDialog(MainActivity.this,
                    getResources().getString(R.string.app_name), permissionRequested, permissionType, savedHistoryPermissionLauncher);
            permissionRequested = true;
        }

    }

    /**
     * Same flow as onPhotosPermissionResult, except that a grant starts the migration and a new
     * request goes through migratePermissionLauncher.
     */
    private void onMigratePermissionResult(Map<String, Boolean> permissions) {
        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;

        if (PermissionHelper.hasPermission(MainActivity.this, permissionType)) {
            startMigration();
        } else {
            PermissionHelper.showPermissionDialog(MainActivity.this,
                    getResources().getString(R.string.app_name), permissionRequested, permissionType, migratePermissionLauncher);
            permissionRequested = true;
        }
    }

    private void openSavedHistory() {
        Intent intent = new Intent(MainActivity.this,
                SavedHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 1111 matches the premium screen started from onClick. If the app is now
     * premium, the ad manager is told and the banner is removed and set to null, so onPause and
     * onDestroy skip it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            super.onActivityResult(requestCode, resultCode, data);
            if (app != null && app.isPremium()) {
                app.adManager.setPremium(app.isPremium());
                if (adController != null) {
                    adController.remove();
                    adController = null;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        int id = view.getId();
        if (id == R.id.lay_poster) {
            intent = new Intent(MainActivity.this,
                    SelectImageActivity.class);
            startActivity(intent);

        } else if (id == R.id.lay_template) {
            intent = new Intent(MainActivity.this,
                    TemplatesActivity.class);
            startActivity(intent);


        } else if (id == R.id.lay_more) {
            intent = new Intent(this,
                    PremiumActivity.class);
            // The premium screen gets showRewardVideoDialog set to false, and the 1111 code is
            // checked again in onActivityResult.
            intent.putExtra("showRewardVideoDialog", false);
            startActivityForResult(intent, 1111);

        } else if (id == R.id.lay_photos) {
            PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;

            if (PermissionHelper.hasPermission(MainActivity.this, permissionType)) {
                openSavedHistory();
            } else if (PermissionHelper.shouldShowRationale(MainActivity.this, permissionType)) {
                PermissionHelper.showPermissionDialog(MainActivity.this,
                        getResources().getString(R.string.app_name), permissionRequested, permissionType, savedHistoryPermissionLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermission(savedHistoryPermissionLauncher, permissionType);
            }
        } else if (id == R.id.privacypolicy) {
            if (app != null && app.adManager.isPrivacyOptionsRequired()) {
                app.adManager.showPrivacyOptionsForm(this);
            } else {
                String url = getResources().getString(R.string.privacy_policy_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. prefs must exist before init reads it, the layout views must be
        // found before checkMigrationStatus can hide them, and both launchers must be registered
        // before that call can request permission, since registerForActivityResult has to be
        // called before the activity is started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        // app stays null if the application is another class, which turns off all ad and premium
        // handling on this screen.
        if (getApplication() instanceof PosterMakerApplication) {
            app = (PosterMakerApplication) getApplication();
        }

        if (app != null) {
            app.adManager.setPremium(app.isPremium());
        }

        // Consent is requested only for non-premium users; when the ad manager reports that
        // privacy options are required, the link text switches to privacy settings.
        if (app != null && !app.isPremium()) {
            app.adManager.requestConsent(this);
            if (app.adManager.isPrivacyOptionsRequired()) {
                ((TextView) findViewById(R.id.privacypolicy)).setText(R.string.privacy_settings);
            }
        }

        if (app != null) {
            // A banner is loaded for premium users too, and onResume removes it when premium is
            // active.
            adController = app.adManager.loadBanner((ViewGroup) findViewById(R.id.ad_container));
        }

        headerTypeface = BackgroundAssets.getHeaderTypeface(MainActivity.this);
        bodyTypeface = BackgroundAssets.getTextTypeface(MainActivity.this);

        dataStored = prefs.getBoolean("isDataStored", false);
        findViewById(R.id.lay_poster).setOnClickListener(this);
        findViewById(R.id.lay_template).setOnClickListener(this);
        findViewById(R.id.lay_photos).setOnClickListener(this);
        findViewById(R.id.lay_more).setOnClickListener(this);
        Typeface typeface_bebas = BackgroundAssets.getAssetTypeface(MainActivity.this, "BEBAS.ttf");
        Typeface typeface_openSansBold = BackgroundAssets.getAssetTypeface(MainActivity.this, "OpenSans-Bold.ttf");

        ((TextView) findViewById(R.id.app_name)).setTypeface(typeface_openSansBold);
        ((TextView) findViewById(R.id.app_name1)).setTypeface(typeface_openSansBold);
        ((TextView) findViewById(R.id.txt1)).setTypeface(typeface_bebas);
        ((TextView) findViewById(R.id.txt2)).setTypeface(typeface_bebas);
        ((TextView) findViewById(R.id.txt3)).setTypeface(typeface_bebas);
        ((TextView) findViewById(R.id.txt4)).setTypeface(typeface_bebas);
        ((TextView) findViewById(R.id.txt5)).setTypeface(typeface_bebas);
        versionText = (TextView) findViewById(R.id.version_txt);
        versionText.setTypeface(typeface_bebas);
        // The version label is fixed text here, separate from the version tag in the report email
        // subject.
        versionText.setText("V 1.4");
        premiumText = (TextView) findViewById(R.id.txt6);
        premiumText.setTypeface(typeface_bebas);

        init();

        contentLayout = (LinearLayout) findViewById(R.id.layView);
        bottomLayout = (RelativeLayout) findViewById(R.id.lay_bottom);
        loadingText = (TextView) findViewById(R.id.txt_load);
        contentLayout.setVisibility(View.VISIBLE);

        savedHistoryPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> MainActivity.this.onPhotosPermissionResult(result));

        migratePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> MainActivity.this.onMigratePermissionResult(result));


        checkMigrationStatus();
    }

    /**
     * Starts the migration path only when the database file exists and holds at least one
     * background or sticker entry; thumbnail entries alone do not trigger it, though MigrateTask
     * also migrates them once started. If image permission is held, the migration starts at once;
     * otherwise the rationale dialog is shown or permission is requested directly, and the answer
     * reaches onMigratePermissionResult. Unlike the photos path, this rationale branch leaves
     * permissionRequested unchanged.
     */
    private void checkMigrationStatus() {
        AppDatabase db = AppDatabase.getInstance(MainActivity.this);
        String dbFilePath = db.getDatabaseName();
        File dbFile = new File(dbFilePath);
        if (dbFile.exists()) {
            ArrayList<TemplateInfo> tempFileNames = db.getTemplateBackgroundPaths();
            ArrayList<TemplateInfo> stickerInfo = db.getStickerPaths();
            if (tempFileNames.size() > 0 || stickerInfo.size() > 0) {
                PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;

                if (PermissionHelper.hasPermission(MainActivity.this, permissionType)) {
                    startMigration();
                } else if (PermissionHelper.shouldShowRationale(MainActivity.this, permissionType)) {
                    PermissionHelper.showPermissionDialog(MainActivity.this,
                            getResources().getString(R.string.app_name), permissionRequested, permissionType, migratePermissionLauncher);
                } else {
                    PermissionHelper.requestPermission(migratePermissionLauncher, permissionType);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner if one is still held.
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the banner while the screen is not in front; onResume resumes it.
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onResume() {
        // Checks premium status on every return, so premium gained while away removes the banner.
        // The premium label switches between the manage and go-premium text.
        super.onResume();
        if (app != null && app.isPremium()) {
            if (adController != null) {
                adController.remove();
                adController = null;
            }
        } else if (adController != null) {
            adController.resume();
        }
        if (app != null && app.isPremium()) {
            premiumText.setText(getString(R.string.manage_premium));
        } else {
            premiumText.setText(getString(R.string.gopremium));
        }
    }

    /**
     * Confirms leaving the app. The yes button only closes the dialog and keeps the app open,
     * while no closes it, finishes the activity and ends the process with System.exit(0). A native
     * ad is loaded into the dialog when app is set, and any exception there is caught so the
     * dialog still opens.
     */
    public void showExitDialog() {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        try {
            if (app != null) {
                app.adManager.loadNativeAd((ViewGroup) dialog.findViewById(R.id.native_ad_container), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) dialog.findViewById(R.id.header_text)).setTypeface(headerTypeface);
        ((TextView) dialog.findViewById(R.id.msg)).setTypeface(bodyTypeface);
        ((Button) dialog.findViewById(R.id.yes)).setTypeface(bodyTypeface);
        ((Button) dialog.findViewById(R.id.no)).setTypeface(bodyTypeface);

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the exit dialog instead of closing the screen directly.
        showExitDialog();
    }

}
