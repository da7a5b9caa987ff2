/*
 * Callback by which a fragment hands a chosen background, with its category, image, gradient and
 * position, to its host.
 */
package app.fragments;

import android.graphics.drawable.GradientDrawable;

public interface BackgroundListener {
    public void applyBackground(String type, String category, String imagePath, GradientDrawable.Orientation gradientOrientation, int[] gradientColor,
                                String extention, int pos, String foldername);

}
