package callbacks;

import android.graphics.Bitmap;

/**
 * Receives the image that the camera or the gallery returned, or null when it could not be read.
 */
public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);
}
