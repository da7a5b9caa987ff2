package imagelayer;

/**
 * An image layer (a sticker) of a poster: the asset resName, or a file at imagePath when that is
 * set. Position and size are in the poster's full-size pixels; opacity is a percentage. colorType
 * "white" tints with color; otherwise hue picks the filter (1 to 5: none).
 */
public class ImageItem {
    private String resName = "";
    private String imagePath = "";
    private float posX, posY;
    private int width, height;
    private int opacity = 100;
    private String colorType = "colored";
    private int color;
    private int hue = 1;
    private float rotation;
    private float flip;

    /**
     * A fresh layer with the same values: rendering scales a layer in place.
     */
    public ImageItem copy() {
        ImageItem c = new ImageItem();
        c.resName = resName; c.imagePath = imagePath; c.posX = posX;
        c.posY = posY; c.width = width; c.height = height; c.opacity = opacity;
        c.colorType = colorType; c.color = color; c.hue = hue; c.rotation = rotation; c.flip = flip;
        return c;
    }

    public String getResName() { return resName; }
    public void setResName(String resName) { this.resName = resName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public float getPosX() { return posX; }
    public void setPosX(float posX) { this.posX = posX; }
    public float getPosY() { return posY; }
    public void setPosY(float posY) { this.posY = posY; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public String getColorType() { return colorType; }
    public void setColorType(String colorType) { this.colorType = colorType; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getHue() { return hue; }
    public void setHue(int hue) { this.hue = hue; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getFlip() { return flip; }
    public void setFlip(float flip) { this.flip = flip; }
}
