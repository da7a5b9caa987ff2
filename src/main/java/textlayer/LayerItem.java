/*
 * Holds a text layer's settings as a mutable bean with plain getters and setters and no
 * validation. copy duplicates every field into a new instance. All fields are strings or
 * primitives, so the two instances share no mutable state, and changing one leaves the other as it
 * was. Defaults are empty text, font "default", full text alpha, an opaque background alpha and no
 * texture.
 */
package textlayer;

/**
 * A text layer of a poster. Position and size are in the poster's full-size pixels; alpha values
 * are percentages, except bgAlpha (0-255). bgDrawable "0" means no background texture.
 */
public class LayerItem {
    private String text = "";
    private String fontName = "default";
    private int textColor;
    private int textAlpha = 100;
    private int shadowColor;
    private int shadowRadius;
    /**
     * The only String field with no default, so getGravity returns null until it is set.
     */
    private String gravity;
    private int bgColor;
    /**
     * 255 is fully opaque on this scale.
     */
    private int bgAlpha = 255;
    private String bgDrawable = "0";
    private float rotation;
    private int padding;
    /**
     * Zero until set.
     */
    private float posX, posY;
    private int width, height;

    /**
     * A fresh layer with the same values: rendering scales a layer in place.
     */
    public LayerItem copy() {
        LayerItem c = new LayerItem();
        // Every field must be copied here; a field added to the class but left out would reset to
        // its default in the copy.
        c.text = text; c.fontName = fontName; c.textColor = textColor;
        c.textAlpha = textAlpha; c.shadowColor = shadowColor; c.shadowRadius = shadowRadius;
        c.gravity = gravity; c.bgColor = bgColor; c.bgAlpha = bgAlpha; c.bgDrawable = bgDrawable;
        c.rotation = rotation; c.padding = padding; c.posX = posX; c.posY = posY;
        c.width = width; c.height = height;
        return c;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTextAlpha() { return textAlpha; }
    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }
    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public int getShadowRadius() { return shadowRadius; }
    public void setShadowRadius(int shadowRadius) { this.shadowRadius = shadowRadius; }
    public String getGravity() { return gravity; }
    public void setGravity(String gravity) { this.gravity = gravity; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
    public int getBgAlpha() { return bgAlpha; }
    public void setBgAlpha(int bgAlpha) { this.bgAlpha = bgAlpha; }
    public String getBgDrawable() { return bgDrawable; }
    public void setBgDrawable(String bgDrawable) { this.bgDrawable = bgDrawable; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public int getPadding() { return padding; }
    public void setPadding(int padding) { this.padding = padding; }
    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
