/*
 * Declares the look and text settings that a dialog view accepts, as one setter per setting. It
 * covers the buttons, the cancel button, the header, the title, the body text and the whole view.
 * Buttons, cancel button, header and view take a background either as a colour or as a resource
 * id. Fonts arrive as Typeface objects. No call order is declared, so an implementation must
 * accept these calls in any order.
 */
package app.dialog;

import android.graphics.Typeface;

/**
 * The view side of GeneralDialog: every look setting that the dialog's builder hands on.
 */
public interface DialogView {
    void setButtonMargins(int left, int top, int right, int bottom);

    void setButtonFontFace(Typeface typeface);

    void setButtonHeight(int height);

    void setButtonTextColor(int color);

    void setButtonTextSize(int size);

    void setButtonBackgroundColor(int color);

    void setButtonBackgroundResource(int resId);

    void setCancelBtnBackgroundColor(int color);

    void setCancelBtnBackgroundResource(int resId);

    void setCancelButtonText(String text);

    void setDialogDescriptionText(String text);

    /**
     * Takes a plain int, the same type that DialogPresenter.setDoneVisibility passes.
     */
    void setDoneBtnVisibility(int visibility);

    void setDoneButtonText(String text);

    void setHeaderBackgroundColor(int color);

    void setHeaderBackgroundResource(int resId);

    void setHeaderTextLineColor(int color);

    void setHeaderTextSize(int size);

    void setTextColor(int color);

    void setTextFontFace(Typeface typeface);

    void setTextSize(int size);

    void setTitleText(String text);

    void setTitleTextColor(int color);

    void setTitleTextFontFace(Typeface typeface);

    void setViewBackgroundColor(int color);

    void setViewBackgroundResource(int resId);
}
