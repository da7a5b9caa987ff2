package callbacks;

/**
 * The marker passed to the helpers that start the camera or the gallery.
 */
public class ImageResultCallback extends ActivityResultCallback {
}
