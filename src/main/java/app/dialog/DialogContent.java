package app.dialog;

/**
 * The texts of a dialog. A null or empty text keeps what the dialog shows already.
 */
public class DialogContent {
    private final String title;
    private final String description;
    private final String cancelText;
    private final String doneText;

    public DialogContent(String title, String description, String cancelText, String doneText) {
        this.title = title;
        this.description = description;
        this.cancelText = cancelText;
        this.doneText = doneText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getDoneText() {
        return doneText;
    }
}
