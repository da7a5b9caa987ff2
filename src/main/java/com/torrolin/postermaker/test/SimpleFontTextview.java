/*
 * Shows text in the typeface that BackgroundAssets.getTextTypeface gives for the context, set once
 * in the constructor.
 */
package com.torrolin.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fragments.BackgroundAssets;

/**
 * A text view in the app's text font.
 */
public class SimpleFontTextview extends AppCompatTextView {

    public SimpleFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(BackgroundAssets.getTextTypeface(context));
    }
}
