package app.dialog;

/**
 * What a dialog screen offers its caller, and the two button events that its view reports.
 */
public interface DialogPresenter {

    /**
     * Receives the dialog's button events.
     */
    interface Listener {
        void onNegativeClick();

        void onPositiveClick();
    }

    void show();

    void applyText(DialogContent dialogContent);

    void setDoneVisibility(int visibility);

    void dismiss();

    void onNegativeClick();

    void onPositiveClick();

    void setDescription(String description);
}
