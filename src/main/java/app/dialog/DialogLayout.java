package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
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
    DialogPresenter listenerRef;

    public DialogLayout(Context context, DialogPresenter generalDialogPresenter) {
        super(context);
        this.listenerRef = generalDialogPresenter;
        initViews(context);
    }

    @Override
    public void setButtonMargins(int i, int i2, int i3, int i4) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.doneButton)).getLayoutParams();
        layoutParams.setMargins(i, i2, i3, i4);
        ((TextView) findViewById(DialogIds.doneButton)).setLayoutParams(layoutParams);
        ((TextView) findViewById(DialogIds.doneButton)).requestLayout();
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.cancelButton)).getLayoutParams();
        layoutParams2.setMargins(i, i2, i3, i4);
        ((TextView) findViewById(DialogIds.cancelButton)).setLayoutParams(layoutParams2);
        ((TextView) findViewById(DialogIds.cancelButton)).requestLayout();
    }

    public void initViews(Context context) {
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(DialogLayouts.dialog, this, true);
        findViewById(DialogIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DialogLayout.this.listenerRef != null) {
                    DialogLayout.this.listenerRef.onNegativeClick();
                }
            }
        });
        findViewById(DialogIds.doneButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogLayout.this.listenerRef.onPositiveClick();
            }
        });
    }

    @Override
    public void setButtonFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTypeface(typeface);
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTypeface(typeface);
    }

    @Override
    public void setButtonHeight(int i) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.doneButton)).getLayoutParams();
        layoutParams.height = i;
        ((TextView) findViewById(DialogIds.doneButton)).setLayoutParams(layoutParams);
        ((TextView) findViewById(DialogIds.doneButton)).requestLayout();
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ((TextView) findViewById(DialogIds.cancelButton)).getLayoutParams();
        layoutParams2.height = i;
        ((TextView) findViewById(DialogIds.cancelButton)).setLayoutParams(layoutParams2);
        ((TextView) findViewById(DialogIds.cancelButton)).requestLayout();
    }

    @Override
    public void setButtonTextColor(int i) {
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTextColor(i);
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTextColor(i);
    }

    @Override
    public void setButtonTextSize(int i) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setTextSize(1, (float) i);
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setTextSize(1, (float) i);
    }

    @Override
    public void setButtonBackgroundColor(int i) {
        findViewById(DialogIds.doneButton).setBackgroundColor(i);
    }

    @Override
    public void setButtonBackgroundResource(int i) {
        findViewById(DialogIds.doneButton).setBackgroundResource(i);
    }

    @Override
    public void setCancelBtnBackgroundColor(int i) {
        findViewById(DialogIds.cancelButton).setBackgroundColor(i);
    }

    @Override
    public void setCancelBtnBackgroundResource(int i) {
        findViewById(DialogIds.cancelButton).setBackgroundResource(i);
    }

    @Override
    public void setCancelButtonText(String str) {
        ((AppCompatTextView) findViewById(DialogIds.cancelButton)).setText(str);
    }

    public void setCloseBtnTextVisibility(int i) {
        findViewById(DialogIds.cancelButton).setVisibility(i);
    }

    @Override
    public void setDialogDescriptionText(String str) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setText(str);
    }

    @Override
    public void setDoneBtnVisibility(int i) {
        findViewById(DialogIds.doneButton).setVisibility(i);
    }

    @Override
    public void setDoneButtonText(String str) {
        ((AppCompatTextView) findViewById(DialogIds.doneButton)).setText(str);
    }

    @Override
    public void setHeaderBackgroundColor(int i) {
        findViewById(DialogIds.header).setBackgroundColor(i);
    }

    @Override
    public void setHeaderBackgroundResource(int i) {
        findViewById(DialogIds.header).setBackgroundResource(i);
    }

    @Override
    public void setHeaderTextLineColor(int i) {
        findViewById(DialogIds.headerLine).setBackgroundColor(i);
    }

    @Override
    public void setHeaderTextSize(int i) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTextSize(1, (float) i);
    }

    @Override
    public void setTextColor(int i) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTextColor(i);
    }

    @Override
    public void setTextFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTypeface(typeface);
    }

    @Override
    public void setTextSize(int i) {
        ((AppCompatTextView) findViewById(DialogIds.description)).setTextSize(1, (float) i);
    }

    @Override
    public void setTitleText(String str) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setText(str);
    }

    @Override
    public void setTitleTextColor(int i) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTextColor(i);
    }

    @Override
    public void setTitleTextFontFace(Typeface typeface) {
        ((AppCompatTextView) findViewById(DialogIds.title)).setTypeface(typeface);
    }

    @Override
    public void setViewBackgroundColor(int i) {
        findViewById(DialogIds.background).setBackgroundColor(i);
    }

    @Override
    public void setViewBackgroundResource(int i) {
        findViewById(DialogIds.background).setBackgroundResource(i);
    }
}
