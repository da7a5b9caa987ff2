/*
 * Builds the dialog's view tree and applies styling and text to it on request. The constructor
 * keeps the presenter, then inflates the dialog layout into this RelativeLayout and wires the
 * cancel button to the presenter's negative callback and the done button to its positive one.
 * Every setter looks its child up by id on each call rather than caching it, so all of them need
 * the inflation in initViews to have run first. The button height and margin setters treat both
 * buttons alike and cast their layout params to ConstraintLayout's, so the inflated layout must
 * place both buttons in a ConstraintLayout.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.DialogIds;
import app.resources.DialogLayouts;

public class DialogLayout extends RelativeLayout implements DialogView {
    /**
     * Receives the button clicks. The listeners read this field when a click arrives, not when
     * they are created, so replacing it later redirects later clicks.
     */
    DialogPresenter presenter;

    public DialogLayout(Context context, DialogPresenter presenter) {
        super(context);
        this.presenter = presenter;
        initViews(context);
    }

    /**
     * Both buttons get the same four values, in pixels. Setting the params back and requesting
     * layout makes the new margins take effect on the next layout pass.
     */
    @Override
    public void setButtonMargins(int left, int top, int right, int bottom) {
        // This cast requires the done button's parent to be a ConstraintLayout; any other params
        // type throws ClassCastException here.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.doneButton)).getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        ((TextView) findViewById(DialogIds.doneButton)).setLayoutParams(layoutParams);
        ((TextView) findViewById(DialogIds.doneButton)).requestLayout();
        // The cancel button needs the same ConstraintLayout parent.
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.cancelButton)).getLayoutParams();
        layoutParams2.setMargins(left, top, right, bottom);
        ((TextView) findViewById(DialogIds.cancelButton)).setLayoutParams(layoutParams2);
        ((TextView) findViewById(DialogIds.cancelButton)).requestLayout();
    }

    /**
     * Inflates with attachToRoot true, so the layout's root becomes a child of this view and
     * findViewById can reach its children. Only then can the two click listeners be installed.
     */
    public void initViews(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(DialogLayouts.dialog, this, true);
        findViewById(DialogIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cancel path tolerates a null presenter and then does nothing.
                if (DialogLayout.this.presenter != null) {
                    DialogLayout.this.presenter.onNegativeClick();
                }
            }
        });
        findViewById(DialogIds.doneButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogLayout.this.presenter.onPositiveClick();
            }
        });
    }

    /**
     * The same typeface goes to both buttons.
     */
    @Override
    public void setButtonFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTypeface(typeface);
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTypeface(typeface);
    }

    /**
     * Height is in pixels and replaces the layout's value for both buttons. The same
     * ConstraintLayout parent rule as in setButtonMargins applies.
     */
    @Override
    public void setButtonHeight(int height) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.doneButton)).getLayoutParams();
        layoutParams.height = height;
        ((TextView) findViewById(DialogIds.doneButton)).setLayoutParams(layoutParams);
        ((TextView) findViewById(DialogIds.doneButton)).requestLayout();
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.cancelButton)).getLayoutParams();
        layoutParams2.height = height;
        ((TextView) findViewById(DialogIds.cancelButton)).setLayoutParams(layoutParams2);
        ((TextView) findViewById(DialogIds.cancelButton)).requestLayout();
    }

    @Override
    public void setButtonTextColor(int color) {
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTextColor(color);
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTextColor(color);
    }

    /**
     * Size is read in density-independent pixels, so 12 becomes 12dp and does not follow the
     * user's font scale. Both buttons change together.
     */
    @Override
    public void setButtonTextSize(int size) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Only the done button's background changes; the cancel button has its own pair of setters
     * below.
     */
    @Override
    public void setButtonBackgroundColor(int color) {
        findViewById(DialogIds.doneButton).setBackgroundColor(color);
    }

    @Override
    public void setButtonBackgroundResource(int resId) {
        // A resId of 0 removes the background, including any color set before.
        findViewById(DialogIds.doneButton).setBackgroundResource(resId);
    }

    @Override
    public void setCancelBtnBackgroundColor(int color) {
        findViewById(DialogIds.cancelButton).setBackgroundColor(color);
    }

    @Override
    public void setCancelBtnBackgroundResource(int resId) {
        findViewById(DialogIds.cancelButton).setBackgroundResource(resId);
    }

    @Override
    public void setCancelButtonText(String text) {
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setText(text);
    }

    /**
     * Takes View visibility constants (VISIBLE, INVISIBLE, GONE) for the cancel button.
     */
    public void setCloseBtnTextVisibility(int visibility) {
        findViewById(DialogIds.cancelButton).setVisibility(visibility);
    }

    @Override
    public void setDialogDescriptionText(String text) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setText(text);
    }

    @Override
    public void setDoneBtnVisibility(int visibility) {
        findViewById(DialogIds.doneButton).setVisibility(visibility);
    }

    @Override
    public void setDoneButtonText(String text) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setText(text);
    }

    @Override
    public void setHeaderBackgroundColor(int color) {
        findViewById(DialogIds.header).setBackgroundColor(color);
    }

    @Override
    public void setHeaderBackgroundResource(int resId) {
        findViewById(DialogIds.header).setBackgroundResource(resId);
    }

    @Override
    public void setHeaderTextLineColor(int color) {
        // The header line is a plain view, and its background color is what draws the line.
        findViewById(DialogIds.headerLine).setBackgroundColor(color);
    }

    /**
     * Title size also uses dp units, like the other text size setters.
     */
    @Override
    public void setHeaderTextSize(int size) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Colors only the description text; the title and the buttons have their own color setters.
     */
    @Override
    public void setTextColor(int color) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTextColor(color);
    }

    @Override
    public void setTextFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTypeface(typeface);
    }

    @Override
    public void setTextSize(int size) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setTitleText(String text) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setText(text);
    }

    @Override
    public void setTitleTextColor(int color) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTextColor(color);
    }

    @Override
    public void setTitleTextFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTypeface(typeface);
    }

    @Override
    public void setViewBackgroundColor(int color) {
        // A later setViewBackgroundResource call replaces this color, because both set the same
        // background.
        findViewById(DialogIds.background).setBackgroundColor(color);
    }

    @Override
    public void setViewBackgroundResource(int resId) {
        findViewById(DialogIds.background).setBackgroundResource(resId);
    }
}
