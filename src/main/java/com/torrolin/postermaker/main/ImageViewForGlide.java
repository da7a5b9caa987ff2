/*
 * Image view that skips drawing when its drawable is a BitmapDrawable whose bitmap is already
 * recycled. Any other drawable, or a live bitmap, is drawn normally by the superclass.
 */
package com.torrolin.postermaker.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewForGlide extends AppCompatImageView {

    public ImageViewForGlide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!(this.getDrawable() instanceof BitmapDrawable)
                || !((BitmapDrawable) this.getDrawable()).getBitmap()
                .isRecycled()) {
            super.onDraw(canvas);
        }

    }


}
