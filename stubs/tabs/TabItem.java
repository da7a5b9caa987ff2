package tabs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the tab strip library's tab (not served by any registry): a clickable view with a
 * title. The title view is the private field {@code f}, which screens reach by reflection.
 */
public class TabItem extends FrameLayout {
    private final TextView f;
    private TabListener listener;

    public TabItem(Context context, boolean hasIcon) {
        super(context);
        f = new TextView(context);
        f.setGravity(Gravity.CENTER);
        f.setTextColor(Color.WHITE);
        f.setPadding(24, 0, 24, 0);
        addView(f, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup host = (ViewGroup) getParent();
                for (int i = 0; host != null && i < host.getChildCount(); i++) {
                    TabItem tab = (TabItem) host.getChildAt(i);
                    if (tab != TabItem.this && tab.isSelected() && tab.listener != null) {
                        tab.listener.onTabUnselected(tab);
                    }
                }
                boolean wasSelected = isSelected();
                if (host instanceof it.neokree.materialtabs.MaterialTabHost) {
                    ((it.neokree.materialtabs.MaterialTabHost) host).setSelectedNavigationItem(getPosition());
                }
                if (listener != null) {
                    if (wasSelected) listener.onTabReselected(TabItem.this);
                    else listener.onTabSelected(TabItem.this);
                }
            }
        });
    }

    public TabItem setText(CharSequence text) {
        f.setText(text);
        return this;
    }

    public TabItem setTabListener(TabListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The tab's index in its strip, or -1 before it is added.
     */
    public int getPosition() {
        ViewGroup host = (ViewGroup) getParent();
        return host == null ? -1 : host.indexOfChild(this);
    }
}
