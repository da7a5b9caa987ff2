/*
 * Gives names to the view ids of the general dialog's layout: background, header, title, header
 * line, description and the two buttons.
 */
package app.resources;

import com.torrolin.postermaker.R;

/**
 * The views of the general dialog's layout.
 */
public final class DialogIds {
    public static final int background = R.id.dialog_background;
    public static final int header = R.id.dialog_header;
    public static final int title = R.id.dialog_title;
    public static final int headerLine = R.id.dialog_header_line;
    public static final int description = R.id.dialog_description;
    public static final int doneButton = R.id.dialog_done;
    public static final int cancelButton = R.id.dialog_cancel;

    /**
     * The private constructor stops instances; only the constants are used.
     */
    private DialogIds() {
    }
}
