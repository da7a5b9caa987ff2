/*
 * Gathers ItemContainer rows into a vertical LinearLayout, each added below the previous one.
 */
package container;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical column of rows.
 */
public class ItemContainerView extends LinearLayout implements ItemContainer {

    public ItemContainerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void addItem(View item) {
        addView(item);
    }
}
