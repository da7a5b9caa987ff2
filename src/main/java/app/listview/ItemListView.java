/*
 * Renders a list of text items as horizontal rows, each with an optional icon and a styled
 * TextView, and adds them to an ItemContainerView. A Builder collects styling in dp. The
 * constructor turns some sizes into pixels once and loads the font from assets, and addItems
 * applies the rest per row. The Context is held weakly, so rows stop being built once it is gone.
 */
package app.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import container.ItemContainer;
import container.ItemContainerView;

public class ItemListView implements ListRenderer {

    private ItemContainer container;
    private int textSize, textColor, gravity, itemMargin, leftMargin, topMargin, rightMargin, bottomMargin, iconWidth, iconHeight;
    private boolean allCaps;
    private Bitmap icon;
    /**
     * Weak, so this renderer does not keep the Context alive. Every use checks or tolerates get()
     * returning null.
     */
    private WeakReference<Context> contextRef;
    private Typeface typeface = null;

    /**
     * Defaults are 12 dp black centred text, no margins, no icon and no custom font. Sizes passed
     * in are dp values.
     */
    public static final class Builder {

        private final Context context;
        private int textSize = 12;
        private int  textColor = Color.BLACK;
        private String fontPath = "";
        private boolean allCaps = false;
        private int gravity = Gravity.CENTER;
        private int itemMargin = 0;
        private int topMargin = 0;
        private int leftMargin = 0;
        private int rightMargin = 0;
        private int bottomMargin = 0;
        private Bitmap icon = null;
        private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * Private, so instances come only from ItemListView.builder(context).
         */
        private Builder(Context context) {
            this.context = context;
        }

        public ItemListView build() {
            return new ItemListView(this);
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
        public Builder setItemMargin(int itemMargin) {
            this.itemMargin = itemMargin;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setFontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
        /**
         * Width and height are in dp unless they are MATCH_PARENT or WRAP_CONTENT, which are
         * passed through unchanged.
         */
        public Builder setIcon(Bitmap icon,int width,int height) {
            this.icon = icon;
            this.iconWidth=width;
            this.iconHeight=height;

            return this;
        }
        /**
         * All four values are in dp; they are converted when the renderer is built or rows are
         * added.
         */
        public Builder setMargins(int left,int top,int right,int bottom) {
            this.leftMargin=left;
            this.topMargin=top;
            this.rightMargin=right;
            this.bottomMargin=bottom;
            return this;
        }

    }

    /**
     * Throws if the context is null. The builder's itemMargin is converted from dp to pixels
     * here.
     */
    public ItemListView(Builder builder) {
        // Fails at build time rather than when rows are first added.
        if (builder.context == null) {
            throw new RuntimeException("Context Cannot Be Null");
        }
        contextRef = new WeakReference<>(builder.context);
        textSize = builder.textSize;
        textColor = builder.textColor;
        allCaps = builder.allCaps;
        gravity = builder.gravity;
        itemMargin = builder.itemMargin;
        leftMargin = builder.leftMargin;
        topMargin = builder.topMargin;
        rightMargin = builder.rightMargin;
        bottomMargin = builder.bottomMargin;
        icon = builder.icon;
        container = new ItemContainerView(builder.context);
        // A margin of 0 dp is 0 px, so conversion is skipped.
        if (builder.itemMargin != 0) {
            itemMargin = dpToPx(contextRef.get(), builder.itemMargin);
        }
        if (builder.leftMargin != 0) {
            leftMargin = dpToPx(contextRef.get(), builder.leftMargin);
        }
        // MATCH_PARENT and WRAP_CONTENT are kept as they are
        if (builder.iconWidth!=ViewGroup.LayoutParams.MATCH_PARENT && builder.iconWidth!=ViewGroup.LayoutParams.WRAP_CONTENT) {
            iconWidth= dpToPx(contextRef.get(), builder.iconWidth);
        }else{
            iconWidth=builder.iconWidth;
        }
        if (builder.iconHeight!=ViewGroup.LayoutParams.MATCH_PARENT && builder.iconHeight!=ViewGroup.LayoutParams.WRAP_CONTENT) {
            iconHeight= dpToPx(contextRef.get(), builder.iconHeight);
        }else{
            iconHeight=builder.iconHeight;
        }
        // The font file is loaded once here and shared by every row; a null or empty path keeps
        // the TextView default.
        if (builder.fontPath!=null && !builder.fontPath.equals("")) {
            typeface = Typeface.createFromAsset(contextRef.get().getAssets(), builder.fontPath);
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * The cast relies on the ItemContainerView created in the constructor being a View.
     */
    @Override
    public View getView() {
        return ((View)container);
    }

    @Override
    public void addItems(List itemList) {
        // Items are appended to the container, so repeated calls add more rows and never replace
        // earlier ones. An empty list adds nothing.
        if (itemList.size()>0)
        {
            for (int i=0;i<itemList.size();i++)
            {
                // Once the Context has been collected the remaining items are skipped silently.
                if (contextRef.get()!=null) {
                    LinearLayout parentLayout = new LinearLayout(contextRef.get());
                    LinearLayout.LayoutParams linear_params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // itemMargin is already in pixels and spaces rows horizontally on both sides.
                    linear_params.setMargins(itemMargin, 0, itemMargin, 0);
                    linear_params.gravity = gravity;
                    parentLayout.setLayoutParams(linear_params);
                    parentLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // The same Bitmap is shown in every row; without one, the row holds only the
                    // text.
                    if (icon!=null) {
                        ImageView imageView = new ImageView(contextRef.get());
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                        imageView.setLayoutParams(imageParams);
                        imageView.setImageBitmap(icon);
                        imageParams.gravity = Gravity.CENTER_VERTICAL;
                        parentLayout.addView(imageView);
                    }
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tv = new TextView(contextRef.get());
                    // Each element must be a CharSequence, such as a String, or this cast throws
                    // ClassCastException.
                    tv.setText(((CharSequence)itemList.get(i)));
                    // Text size is read as dp, so 12 stays 12 dp whatever the screen density.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    tv.setTextColor(textColor);
                    tv.setAllCaps(allCaps);
                    tv.setGravity(gravity);
                    if (typeface != null) {
                        tv.setTypeface(typeface);
                    }
                    tv.setLayoutParams(params);
                    // Margins are converted from dp to pixels at render time, the left one
                    // already in the constructor.
                    params.setMargins(leftMargin, dpToPx(contextRef.get(), topMargin), dpToPx(contextRef.get(), rightMargin), dpToPx(contextRef.get(), bottomMargin));
                    params.gravity = Gravity.CENTER_VERTICAL;
                    parentLayout.addView(tv);
                    container.addItem(parentLayout);
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px. Returns -1
     * when the context is null.
     */
    private int dpToPx(Context context, int dp) {
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f);
        } else {
            return -1;
        }
    }
}
