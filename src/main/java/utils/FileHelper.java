package utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import callbacks.ActivityResultCallback;
import listeners.MigrationResult;

/**
 * Saved posters: PNG files in the public Pictures folder under "Poster Maker".
 */
public class FileHelper {
    public static final String POSTER_FOLDER = "Poster Maker";

    public enum SortOrder {DATE_DESC}

    public enum FileType {IMAGE}

    /**
     * The public Pictures folder, taken from the storage root that the FileProvider shares from.
     */
    static File picturesFolder(String folder) {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), folder);
    }

    /**
     * The images of the folder with one of the extensions, newest first.
     */
    public static List<Uri> listImages(Context context, String folder, final String[] extensions, SortOrder order,
                                       ActivityResultCallback callback) {
        File[] files = picturesFolder(folder).listFiles();
        List<File> images = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if (file.isFile() && Arrays.asList(extensions).contains(extension)) images.add(file);
        }
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<Uri> uris = new ArrayList<>();
        for (File image : images) uris.add(Uri.fromFile(image));
        return uris;
    }

    public static void deleteImage(Context context, Uri uri, MigrationResult listener, ActivityResultCallback callback) {
        File file = new File(uri.getPath());
        if (file.delete()) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            listener.onSuccess();
        } else {
            listener.onError(file.getAbsolutePath());
        }
    }

    /**
     * FileHelper works on files directly and starts no screen for a result, so there is nothing
     * left to finish here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultCallback callback) {
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Writes the bitmap as PNG over the file of uri, or to a new file in the posters folder when
     * uri is null, and returns the file's Uri.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, Uri uri, ActivityResultCallback callback) {
        File file;
        if (uri != null) {
            file = new File(uri.getPath());
        } else {
            File dir = picturesFolder(POSTER_FOLDER);
            if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("Cannot create " + dir);
            file = new File(dir, "Poster_" + System.currentTimeMillis() + ".png");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        Uri saved = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saved));
        return saved;
    }
}
