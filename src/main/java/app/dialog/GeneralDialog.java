/*
 * Builds and controls a modal two-button dialog for a caller-supplied listener. A Builder collects
 * styling, sizes and font asset paths. Its build step hands them to the constructor, which creates
 * a DialogLayout with this object as its presenter, pushes every setting into it and wraps it in a
 * Dialog that neither a touch outside nor the back key can cancel. Button clicks go from the
 * layout to onNegativeClick or onPositiveClick here and on to the listener. The context and
 * listener are held only weakly: show and setDescription first check for a live, non-finishing
 * Activity, and clicks reach the listener only while something else keeps it reachable.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public class GeneralDialog implements DialogPresenter {
    /**
     * Weak, so the dialog does not keep the Activity alive; after construction, each use checks
     * for null first.
     */
    WeakReference<Context> contextRef;
    /**
     * Weak as well, so clicks are dropped once the listener has been collected.
     */
    WeakReference<DialogPresenter.Listener> listenerRef;
    /**
     * Created once in the constructor and reused by every show call.
     */
    Dialog dialog;
    DialogView view;

    /**
     * Collects settings with defaults. Every setter returns this for chaining, and the null checks
     * on context and listener happen only in the constructor that build calls.
     */
    public static class Builder {
        /**
         * The resource fields hold drawable names, not ids; the constructor resolves them.
         */
        String buttonBackgroundResource;
        int cancelBtnBackgroundColor;
        String cancelBtnBackgroundResource;
        int headerTextLineColor;
        int headerTextSize;
        Context context;
        /**
         * Window pixels. Both must be non-zero for either to apply.
         */
        private int dialogHeight;
        private int dialogWidth;
        String headerBackgroundResource;
        /**
         * Background colors default to 0, which as an ARGB int is fully transparent.
         */
        int buttonBackgroundColor = 0;
        int headerBackgroundColor = 0;
        String viewBackgroundResource = null;
        /**
         * Margins default to 0 and are always applied, so the layout's own button margins become
         * zero unless setMargins is called.
         */
        private int marginBottom = 0;
        private int marginLeft = 0;
        private int marginRight = 0;
        private int marginTop = 0;
        /**
         * 0 keeps the layout's button height; only positive values are applied.
         */
        private int buttonHeight = 0;
        /**
         * Text colors default to opaque black, and text sizes default to 12dp; the header title's
         * 16dp is set in the constructor.
         */
        int buttonTextColor = Color.BLACK;
        int buttonTextSize = 12;
        /**
         * 0 equals View.VISIBLE, so the done button shows unless this is changed.
         */
        int doneBtnVisibility = 0;
        /**
         * Asset-relative font path for the description and button text. Null or empty keeps the
         * default typeface.
         */
        String textFontPath;
        int textColor = Color.BLACK;
        int textSize = 12;
        int titleTextColor = Color.BLACK;
        /**
         * Asset-relative font path for the title only.
         */
        String titleFontPath;
        int viewBackgroundColor = 0;
        DialogPresenter.Listener listener;

        /**
         * Only the context and the listener are taken here; every other field keeps its default
         * until a setter changes it.
         */
        public Builder(Context context, DialogPresenter.Listener listener) {
            this.headerTextSize = 16;
            this.cancelBtnBackgroundResource = null;
            this.headerBackgroundResource = null;
            this.headerTextLineColor = 0;
            this.buttonBackgroundResource = null;
            this.cancelBtnBackgroundColor = 0;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Values are pixels, and they apply to both buttons.
         */
        public Builder setMargins(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        /**
         * For example, setSize(800, 0) leaves the window at its default size, because the height
         * is zero.
         */
        public Builder setSize(int width, int height) {
            this.dialogWidth = width;
            this.dialogHeight = height;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setViewBackgroundColor(int viewBackgroundColor) {
            this.viewBackgroundColor = viewBackgroundColor;
            return this;
        }

        public Builder setViewBackgroundResource(String viewBackgroundResource) {
            this.viewBackgroundResource = viewBackgroundResource;
            return this;
        }

        /**
         * Each call builds a new view and dialog from the current settings.
         */
        public GeneralDialog build() {
            return new GeneralDialog(this);
        }

        public Builder setButtonBackgroundColor(int buttonBackgroundColor) {
            this.buttonBackgroundColor = buttonBackgroundColor;
            return this;
        }

        public Builder setButtonBackgroundResource(String buttonBackgroundResource) {
            this.buttonBackgroundResource = buttonBackgroundResource;
            return this;
        }

        public Builder setButtonHeight(int buttonHeight) {
            this.buttonHeight = buttonHeight;
            return this;
        }

        public Builder setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public Builder setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public Builder setCancelBtnBackgroundResource(String cancelBtnBackgroundResource) {
            this.cancelBtnBackgroundResource = cancelBtnBackgroundResource;
            return this;
        }

        public Builder setCancelBtnBackgroundColor(int cancelBtnBackgroundColor) {
            this.cancelBtnBackgroundColor = cancelBtnBackgroundColor;
            return this;
        }

        public Builder setDoneBtnVisibility(int doneBtnVisibility) {
            this.doneBtnVisibility = doneBtnVisibility;
            return this;
        }

        public Builder setHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder setHeaderBackgroundResource(String headerBackgroundResource) {
            this.headerBackgroundResource = headerBackgroundResource;
            return this;
        }

        public Builder setHeaderTextLineColor(int headerTextLineColor) {
            this.headerTextLineColor = headerTextLineColor;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setTitleFontPath(String titleFontPath) {
            this.titleFontPath = titleFontPath;
            return this;
        }

        public Builder setHeaderTextSize(int headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextFontPath(String textFontPath) {
            this.textFontPath = textFontPath;
            return this;
        }
    }

    /**
     * Checks the context first, then the listener, so when both are null the message names the
     * context. Settings are applied in a fixed order. Each background color is set before its
     * named resource, so a resource that is supplied replaces the color.
     */
    GeneralDialog(Builder builder) {
        if (builder.context != null) {
            if (builder.listener != null) {
                // The builder still holds the context strongly, so the contextRef.get calls below
                // cannot return null during construction.
                this.contextRef = new WeakReference<>(builder.context);
                this.listenerRef = new WeakReference<>(builder.listener);
                this.view = new DialogLayout(this.contextRef.get(), this);
                this.view.setTextColor(builder.textColor);
                this.view.setTitleTextColor(builder.titleTextColor);
                if (!(builder.titleFontPath == null || builder.titleFontPath.equals(""))) {
                    this.view.setTitleTextFontFace(Typeface.createFromAsset(this.contextRef.get().getResources().getAssets(), builder.titleFontPath));
                }
                if (!(builder.textFontPath == null || builder.textFontPath.equals(""))) {
                    // One typeface object serves both the description and the buttons.
                    Typeface textTypeface = Typeface.createFromAsset(this.contextRef.get().getResources().getAssets(), builder.textFontPath);
                    this.view.setTextFontFace(textTypeface);
                    this.view.setButtonFontFace(textTypeface);
                }
                this.view.setHeaderTextSize(builder.headerTextSize);
                this.view.setTextSize(builder.textSize);
                this.view.setButtonTextSize(builder.buttonTextSize);
                this.view.setHeaderBackgroundColor(builder.headerBackgroundColor);
                this.view.setViewBackgroundColor(builder.viewBackgroundColor);
                if (builder.viewBackgroundResource != null) {
                    // An unknown name resolves to 0, and resource 0 removes the background,
                    // including the color set just above.
                    this.view.setViewBackgroundResource(this.contextRef.get().getResources().getIdentifier(builder.viewBackgroundResource, "drawable", this.contextRef.get().getPackageName()));
                }
                if (builder.headerBackgroundResource != null) {
                    this.view.setHeaderBackgroundResource(this.contextRef.get().getResources().getIdentifier(builder.headerBackgroundResource, "drawable", this.contextRef.get().getPackageName()));
                }
                this.view.setHeaderTextLineColor(builder.headerTextLineColor);
                this.view.setButtonBackgroundColor(builder.buttonBackgroundColor);
                if (builder.buttonBackgroundResource != null) {
                    this.view.setButtonBackgroundResource(this.contextRef.get().getResources().getIdentifier(builder.buttonBackgroundResource, "drawable", this.contextRef.get().getPackageName()));
                }
                this.view.setButtonTextColor(builder.buttonTextColor);
                this.view.setCancelBtnBackgroundColor(builder.cancelBtnBackgroundColor);
                this.view.setDoneBtnVisibility(builder.doneBtnVisibility);
                if (builder.cancelBtnBackgroundResource != null) {
                    this.view.setCancelBtnBackgroundResource(this.contextRef.get().getResources().getIdentifier(builder.cancelBtnBackgroundResource, "drawable", this.contextRef.get().getPackageName()));
                }
                if (builder.buttonHeight > 0) {
                    this.view.setButtonHeight(builder.buttonHeight);
                }
                this.view.setButtonMargins(builder.marginLeft, builder.marginTop, builder.marginRight, builder.marginBottom);
                this.dialog = new Dialog(this.contextRef.get());
                // Must come before setContentView, because Android requires window features to be
                // requested before content is added.
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Together with setCancelable(false) below, this leaves a dismiss call as the only
                // way to close the dialog.
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.setContentView((View) this.view);
                this.dialog.setCancelable(false);
                if (!(builder.dialogWidth == 0 || builder.dialogHeight == 0)) {
                    // Sizes are in pixels; for example, setSize(800, 600) gives an 800 by 600
                    // window.
                    this.dialog.getWindow().setLayout(builder.dialogWidth, builder.dialogHeight);
                }
                return;
            }
            // Reached only when the listener is null; the success path returns above.
            throw new RuntimeException("GeneralDialogPresenterListener cannot be null");
        }
        throw new RuntimeException("context cannot be null");
    }

    public static Builder builder(Context context, DialogPresenter.Listener listener) {
        return new Builder(context, listener);
    }

    @Override
    public void show() {
        // Acts only while the context is an Activity that is not finishing; otherwise the call
        // does nothing.
        if (this.contextRef != null && this.contextRef.get() != null && (this.contextRef.get() instanceof Activity) && !((Activity) this.contextRef.get()).isFinishing() && this.dialog != null) {
            if (this.dialog.isShowing()) {
                // A dialog that is already showing is dismissed first, so the show below starts
                // from a hidden state.
                this.dialog.dismiss();
            }
            if (this.dialog.getWindow() != null) {
                // A transparent window background lets only the layout's own backgrounds show,
                // with no default window frame around them.
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Any exception from show is printed and swallowed, leaving the dialog hidden without
            // telling the caller.
            try {
                this.dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyText(DialogContent dialogContent) {
        // Each text is applied only when it is non-null and non-empty, so an empty string keeps
        // the current text rather than clearing it. A null content object changes nothing.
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
    public void setDoneVisibility(int visibility) {
        if (this.view != null) {
            this.view.setDoneBtnVisibility(visibility);
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when the dialog is not showing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
        // Forwards the cancel button's click. Nothing happens once the listener has been
        // collected.
        if (this.listenerRef.get() != null) {
            this.listenerRef.get().onNegativeClick();
        }
    }

    @Override
    public void onPositiveClick() {
        // Forwards the done button's click under the same rule.
        if (this.listenerRef.get() != null) {
            this.listenerRef.get().onPositiveClick();
        }
    }

    @Override
    public void setDescription(String description) {
        // Uses the same Activity check as show. Unlike applyText, it passes null or empty text
        // straight to the view.
        if (this.contextRef != null && this.contextRef.get() != null && (this.contextRef.get() instanceof Activity) && !((Activity) this.contextRef.get()).isFinishing() && this.dialog != null) {
            this.view.setDialogDescriptionText(description);
        }
    }
}
