/*
 * Starts the camera, gallery and share screens, turns camera and gallery results into bitmaps, and
 * offers scaling and decoding helpers. openCamera stores its target file in a static field that
 * handleCameraResult reads later. The two must therefore run in that order within the same
 * process. openGallery pairs with handleGalleryResult through GALLERY_REQUEST_CODE. Both result
 * handlers ignore other request codes and non-OK results, so an activity can pass every result to
 * both.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

import callbacks.ActivityResultCallback;
import callbacks.ImageCallback;

public class MediaIntentHelper {
    /**
     * The two request codes differ, so each handler recognises only its own result.
     */
    public static final int GALLERY_REQUEST_CODE = 1123;
    public static final int CAMERA_REQUEST_CODE = 1122;
    /**
     * Must match the app's declared FileProvider authority, and both the camera and the share Uris
     * use it.
     */
    static final String AUTHORITY = "com.torrolin.postermaker.fileprovider";

    /**
     * The file that the camera was asked to write, kept until its result arrives.
     */
    private static File cameraFile;

    public static void openCamera(Activity activity, ActivityResultCallback callback) {
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Camera");
        // If the folder cannot be made, the camera is not started and cameraFile keeps its old
        // value.
        if (!dir.exists() && !dir.mkdirs()) return;
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this content Uri, and the write grant lets the camera app open it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public static void openGallery(Activity activity, String title, ActivityResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, title), GALLERY_REQUEST_CODE);
    }

    /**
     * Hands the picked image, or null when it cannot be read, to the callback. Other results pass.
     */
    public static void handleGalleryResult(Activity activity, int requestCode, int resultCode, Intent data,
                                           ImageCallback imageCallback, ActivityResultCallback callback) {
        // Cancelled picks return without calling the callback, so it runs only for OK gallery
        // results.
        if (requestCode != GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK) return;
        Bitmap bitmap = null;
        if (data != null && data.getData() != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageCallback.onImageLoaded(bitmap);
    }

    /**
     * Hands the photo that the camera wrote, or null when there is none, to the callback.
     */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode,
                                          ImageCallback imageCallback, ActivityResultCallback callback) {
        if (requestCode != CAMERA_REQUEST_CODE || resultCode != Activity.RESULT_OK) return;
        // cameraFile is null if openCamera has not yet reached the capture request in this
        // process.
        Bitmap bitmap = cameraFile == null ? null : BitmapFactory.decodeFile(cameraFile.getPath());
        imageCallback.onImageLoaded(bitmap);
    }

    /**
     * Enlarges the bitmap, keeping its shape, until it fills width or height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ActivityResultCallback callback) {
        // Example: 100 x 50 into 400 x 400 takes min(4, 8) = 4, giving 400 x 200. Using the
        // smaller ratio keeps both sides within bounds, and a ratio below 1 shrinks the bitmap
        // instead.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Shares the image through the chooser. Premium users share it without the app's text.
     */
    public static void share(Activity activity, Uri uri, String subject, String text, boolean isPremium,
                             FileHelper.FileType fileType, ActivityResultCallback callback) {
        // Since API 24, passing a file Uri to another app in an intent throws, so file Uris are
        // wrapped through the FileProvider.
        Uri shared = "file".equals(uri.getScheme())
                ? FileProvider.getUriForFile(activity, AUTHORITY, new File(uri.getPath())) : uri;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, shared);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!isPremium) intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Decodes the file, reading one pixel of every sampleSize in each direction.
     */
    public static Bitmap loadBitmap(String path, int sampleSize, ActivityResultCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: sampleSize 4 decodes a 4000 x 3000 file as 1000 x 750.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, ActivityResultCallback callback) {
        // Stretches to exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        // ARGB_8888 is used so that a translucent colour keeps its alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap loadScaledBitmap(String path, float width, float height, ActivityResultCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Same halving rule as BitmapLoader.decodeSampledResource, but for a file path, with the
        // float sizes compared against the int quotients.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return loadBitmap(path, sampleSize, callback);
    }
}
