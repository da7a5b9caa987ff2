/*
 * Builds colour filters from a 4 x 5 colour matrix, and its one method rotates hue.
 */
package imagelayer;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class FilterUtils {

    /**
     * A filter that turns every colour's hue by the given degrees, keeping its lightness.
     */
    public static ColorFilter adjustHue(float hue) {
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Luminance weights for red, green and blue. At 0 degrees cos is 1 and sin is 0, so the
        // matrix reduces to identity and colours pass unchanged.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // The last row keeps alpha as it is, and every offset column is zero.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * (0.143f), lg + cos * (1 - lg) + sin * (0.140f), lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * (lg), lb + cos * (1 - lb) + sin * (lb), 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
