package compress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Re-encodes a bitmap as JPEG at the options' quality and decodes it back.
 */
public class ImageCompressor {
    private CompressOptions options = new CompressOptions();
    private int quality;

    public ImageCompressor(Activity activity) {
    }

    public void setOptions(CompressOptions options) {
        this.options = options;
    }

    /**
     * Takes the options' current quality for the next images.
     */
    public void prepare() {
        quality = options.quality;
    }

    public Bitmap process(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
