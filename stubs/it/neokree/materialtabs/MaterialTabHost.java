package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tabs.TabItem;

/**
 * Stand-in for the material tab strip library (not served by any registry): a row of equal tabs,
 * the selected one drawn darker.
 */
public class MaterialTabHost extends LinearLayout {
    private static final int COLOR = Color.rgb(63, 81, 181);
    private static final int SELECTED_COLOR = Color.rgb(26, 35, 126);

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR);
    }

    public void addTab(TabItem tab) {
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (getChildCount() == 1) setSelectedNavigationItem(0);
    }

    /**
     * Tabs share a fixed width equally; in a scrolling parent each tab takes its title's width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean scrolls = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = scrolls ? LayoutParams.WRAP_CONTENT : 0;
            params.weight = scrolls ? 0 : 1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSelectedNavigationItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : COLOR);
        }
    }
}
