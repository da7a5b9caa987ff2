package app.listview;

import android.view.View;

import java.util.List;

/**
 * Builds rows for a list of texts and gives the view that holds them.
 */
public interface ListRenderer {
    View getView();

    void addItems(List itemList);
}
