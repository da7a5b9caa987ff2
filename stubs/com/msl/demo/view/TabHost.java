/*
 * A horizontally scrolling strip of text tabs, each numbered in the order it was added; a click
 * highlights that tab and passes its number and title to the listener.
 */
package com.msl.demo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an outside library's scrolling text tab strip (not served by any registry). A tab's
 * id is the order in which it was added; a click selects it and reports it.
 */
public class TabHost extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int tabId, String title);
    }

    private final LinearLayout strip;
    private Typeface tabFont;
    private OnTabClickListener listener;

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setTabFont(Typeface typeface) {
        tabFont = typeface;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void addTab(final String title) {
        final int tabId = strip.getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(24, 0, 24, 0);
        if (tabFont != null) tab.setTypeface(tabFont);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(tabId);
                if (listener != null) listener.onTabClick(tabId, title);
            }
        });
        strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTabSelected(int tabId) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setBackgroundColor(i == tabId ? Color.rgb(63, 81, 181) : Color.TRANSPARENT);
            tab.setTextColor(i == tabId ? Color.WHITE : Color.rgb(33, 33, 33));
        }
    }
}
