package container;

import android.view.View;

/**
 * Holds the rows that a list renderer builds.
 */
public interface ItemContainer {
    void addItem(View item);
}
