/*
 * Decodes drawable resources reduced to about the size they will be shown at, which saves memory.
 */
package imaging;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Decodes the drawable at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = 1;
        // Example: 2000 x 1500 for 400 x 300. Sample 2 gives 1000 x 750 and sample 4 gives 500 x
        // 375. Sample 8 would give 250 wide, which is too small, so the loop stops at 4.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
