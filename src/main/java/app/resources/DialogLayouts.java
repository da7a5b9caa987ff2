/*
 * Names the layout resource of the general dialog.
 */
package app.resources;

import com.torrolin.postermaker.R;

/**
 * The general dialog's layout.
 */
public final class DialogLayouts {
    public static final int dialog = R.layout.general_dialog;

    private DialogLayouts() {
    }
}
