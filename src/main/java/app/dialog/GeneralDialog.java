package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class GeneralDialog implements DialogPresenter {
    WeakReference contextRef;
    WeakReference listenerRef;
    Dialog dialog;
    DialogView view;

    public static class Builder {
        String buttonBackgroundResource;
        int cancelBtnBackgroundColor;
        String cancelBtnBackgroundResource;
        int headerTextLineColor;
        int headerTextSize;
        Context context;
        private int dialogHeight;
        private int dialogWidth;
        String headerBackgroundResource;
        int buttonBackgroundColor = 0;
        int headerBackgroundColor = 0;
        String viewBackgroundResource = null;
        private int marginBottom = 0;
        private int marginLeft = 0;
        private int marginRight = 0;
        private int marginTop = 0;
        private int buttonHeight = 0;
        int buttonTextColor = -16777216;
        int buttonTextSize = 12;
        int doneBtnVisibility = 0;
        String textFontPath;
        int textColor = -16777216;
        int textSize = 12;
        int titleTextColor = -16777216;
        String titleFontPath;
        int viewBackgroundColor = 0;
        DialogPresenter.Listener listener;

        public Builder(Context context, DialogPresenter.Listener generalDialogPresenterListener) {
            this.headerTextSize = 16;
            this.cancelBtnBackgroundResource = null;
            this.headerBackgroundResource = null;
            this.headerTextLineColor = 0;
            this.buttonBackgroundResource = null;
            this.cancelBtnBackgroundColor = 0;
            this.context = context;
            this.listener = generalDialogPresenterListener;
        }

        public Builder setMargins(int i, int i2, int i3, int i4) {
            this.marginLeft = i;
            this.marginTop = i2;
            this.marginRight = i3;
            this.marginBottom = i4;
            return this;
        }

        public Builder setSize(int i, int i2) {
            this.dialogWidth = i;
            this.dialogHeight = i2;
            return this;
        }

        public Builder setTextSize(int i) {
            this.textSize = i;
            return this;
        }

        public Builder setViewBackgroundColor(int i) {
            this.viewBackgroundColor = i;
            return this;
        }

        public Builder setViewBackgroundResource(String str) {
            this.viewBackgroundResource = str;
            return this;
        }

        public GeneralDialog build() {
            return new GeneralDialog(this);
        }

        public Builder setButtonBackgroundColor(int i) {
            this.buttonBackgroundColor = i;
            return this;
        }

        public Builder setButtonBackgroundResource(String str) {
            this.buttonBackgroundResource = str;
            return this;
        }

        public Builder setButtonHeight(int i) {
            this.buttonHeight = i;
            return this;
        }

        public Builder setButtonTextColor(int i) {
            this.buttonTextColor = i;
            return this;
        }

        public Builder setButtonTextSize(int i) {
            this.buttonTextSize = i;
            return this;
        }

        public Builder setCancelBtnBackgroundResource(String str) {
            this.cancelBtnBackgroundResource = str;
            return this;
        }

        public Builder setCancelBtnBackgroundColor(int i) {
            this.cancelBtnBackgroundColor = i;
            return this;
        }

        public Builder setDoneBtnVisibility(int i) {
            this.doneBtnVisibility = i;
            return this;
        }

        public Builder setHeaderBackgroundColor(int i) {
            this.headerBackgroundColor = i;
            return this;
        }

        public Builder setHeaderBackgroundResource(String str) {
            this.headerBackgroundResource = str;
            return this;
        }

        public Builder setHeaderTextLineColor(int i) {
            this.headerTextLineColor = i;
            return this;
        }

        public Builder setTitleTextColor(int i) {
            this.titleTextColor = i;
            return this;
        }

        public Builder setTitleFontPath(String str) {
            this.titleFontPath = str;
            return this;
        }

        public Builder setHeaderTextSize(int i) {
            this.headerTextSize = i;
            return this;
        }

        public Builder setTextColor(int i) {
            this.textColor = i;
            return this;
        }

        public Builder setTextFontPath(String str) {
            this.textFontPath = str;
            return this;
        }
    }

    GeneralDialog(Builder builder) {
        if (builder.context != null) {
            if (builder.listener != null) {
                this.contextRef = new WeakReference(builder.context);
                this.listenerRef = new WeakReference(builder.listener);
                this.view = new DialogLayout((Context) this.contextRef.get(), this);
                this.view.setTextColor(builder.textColor);
                this.view.setTitleTextColor(builder.titleTextColor);
                if (!(builder.titleFontPath == null || builder.titleFontPath.equals(""))) {
                    Typeface createFromAsset = Typeface.createFromAsset(((Context) this.contextRef.get()).getResources().getAssets(), builder.titleFontPath);
                    this.view.setTitleTextFontFace(createFromAsset);
                }
                if (!(builder.textFontPath == null || builder.textFontPath.equals(""))) {
                    Typeface createFromAsset2 = Typeface.createFromAsset(((Context) this.contextRef.get()).getResources().getAssets(), builder.textFontPath);
                    this.view.setTextFontFace(createFromAsset2);
                    this.view.setButtonFontFace(createFromAsset2);
                }
                this.view.setHeaderTextSize(builder.headerTextSize);
                this.view.setTextSize(builder.textSize);
                this.view.setButtonTextSize(builder.buttonTextSize);
                this.view.setHeaderBackgroundColor(builder.headerBackgroundColor);
                this.view.setViewBackgroundColor(builder.viewBackgroundColor);
                if (builder.viewBackgroundResource != null) {
                    this.view.setViewBackgroundResource(((Context) this.contextRef.get()).getResources().getIdentifier(builder.viewBackgroundResource, "drawable", ((Context) this.contextRef.get()).getPackageName()));
                }
                if (builder.headerBackgroundResource != null) {
                    this.view.setHeaderBackgroundResource(((Context) this.contextRef.get()).getResources().getIdentifier(builder.headerBackgroundResource, "drawable", ((Context) this.contextRef.get()).getPackageName()));
                }
                this.view.setHeaderTextLineColor(builder.headerTextLineColor);
                this.view.setButtonBackgroundColor(builder.buttonBackgroundColor);
                if (builder.buttonBackgroundResource != null) {
                    this.view.setButtonBackgroundResource(((Context) this.contextRef.get()).getResources().getIdentifier(builder.buttonBackgroundResource, "drawable", ((Context) this.contextRef.get()).getPackageName()));
                }
                this.view.setButtonTextColor(builder.buttonTextColor);
                this.view.setCancelBtnBackgroundColor(builder.cancelBtnBackgroundColor);
                this.view.setDoneBtnVisibility(builder.doneBtnVisibility);
                if (builder.cancelBtnBackgroundResource != null) {
                    this.view.setCancelBtnBackgroundResource(((Context) this.contextRef.get()).getResources().getIdentifier(builder.cancelBtnBackgroundResource, "drawable", ((Context) this.contextRef.get()).getPackageName()));
                }
                if (builder.buttonHeight > 0) {
                    this.view.setButtonHeight(builder.buttonHeight);
                }
                this.view.setButtonMargins(builder.marginLeft, builder.marginTop, builder.marginRight, builder.marginBottom);
                this.dialog = new Dialog((Context) this.contextRef.get());
                this.dialog.requestWindowFeature(1);
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.setContentView((View) this.view);
                this.dialog.setCancelable(false);
                if (!(builder.dialogWidth == 0 || builder.dialogHeight == 0)) {
                    this.dialog.getWindow().setLayout(builder.dialogWidth, builder.dialogHeight);
                }
                return;
            }
            throw new RuntimeException("GeneralDialogPresenterListener cannot be null");
        }
        throw new RuntimeException("context cannot be null");
    }

    public static Builder builder(Context context, DialogPresenter.Listener generalDialogPresenterListener) {
        return new Builder(context, generalDialogPresenterListener);
    }

    @Override
    public void show() {
        if (this.contextRef != null && this.contextRef.get() != null && (this.contextRef.get() instanceof Activity) && !((Activity) this.contextRef.get()).isFinishing() && this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (this.dialog.getWindow() != null) {
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            try {
                this.dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyText(DialogContent dialogContent) {
        if (!(dialogContent == null || dialogContent.getTitle() == null || "".equals(dialogContent.getTitle()))) {
            this.view.setTitleText(dialogContent.getTitle());
        }
        if (!(dialogContent == null || dialogContent.getDescription() == null || "".equals(dialogContent.getDescription()))) {
            this.view.setDialogDescriptionText(dialogContent.getDescription());
        }
        if (!(dialogContent == null || dialogContent.getCancelText() == null || "".equals(dialogContent.getCancelText()))) {
            this.view.setCancelButtonText(dialogContent.getCancelText());
        }
        if (dialogContent != null && dialogContent.getDoneText() != null && !"".equals(dialogContent.getDoneText())) {
            this.view.setDoneButtonText(dialogContent.getDoneText());
        }
    }

    @Override
    public void setDoneVisibility(int i) {
        if (this.view != null) {
            this.view.setDoneBtnVisibility(i);
        }
    }

    @Override
    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
        if (this.listenerRef.get() != null) {
            ((DialogPresenter.Listener) this.listenerRef.get()).onNegativeClick();
        }
    }

    @Override
    public void onPositiveClick() {
        if (this.listenerRef.get() != null) {
            ((DialogPresenter.Listener) this.listenerRef.get()).onPositiveClick();
        }
    }

    @Override
    public void setDescription(String str) {
        if (this.contextRef != null && this.contextRef.get() != null && (this.contextRef.get() instanceof Activity) && !((Activity) this.contextRef.get()).isFinishing() && this.dialog != null) {
            this.view.setDialogDescriptionText(str);
        }
    }
}
