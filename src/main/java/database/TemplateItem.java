/*
 * Holds one template's stored fields as a plain mutable bean, where each field has a getter and
 * setter with no checks, so any value, null included, is kept and read back unchanged. String
 * fields start as empty strings and int fields as zero. A freshly made item therefore reads as
 * blank rather than null until its setters run.
 */
package database;

/**
 * One stored template: its name, thumbnail file (path), ratio, background (type is Background,
 * Texture, Color, Gradient or Temp_Path, with the matching name, colour data or image path) and
 * the kind of template (templateType, such as USER) and category it belongs to.
 */
public class TemplateItem {
    /**
     * Zero until setId is called, because nothing in this class assigns it.
     */
    private int id;
    private String name = "";
    private String path = "";
    private String ratio = "";
    private String type = "";
    private String backgroundName = "";
    /**
     * Stored as text, not as a number, and nothing here parses it.
     */
    private String textureScale = "";
    private String colorData = "";
    private String tempPath = "";
    /**
     * Starts at zero and has no range check, so any int the caller sets is kept.
     */
    private int effectAlpha;
    private String overlayName = "";
    /**
     * Like effectAlpha, it is zero by default and unchecked.
     */
    private int overlayOpacity;
    private String templateType = "";
    private String category = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getRatio() { return ratio; }
    public void setRatio(String ratio) { this.ratio = ratio; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getBackgroundName() { return backgroundName; }
    public void setBackgroundName(String backgroundName) { this.backgroundName = backgroundName; }
    public String getTextureScale() { return textureScale; }
    public void setTextureScale(String textureScale) { this.textureScale = textureScale; }
    public String getColorData() { return colorData; }
    public void setColorData(String colorData) { this.colorData = colorData; }
    public String getTempPath() { return tempPath; }
    public void setTempPath(String tempPath) { this.tempPath = tempPath; }
    public int getEffectAlpha() { return effectAlpha; }
    public void setEffectAlpha(int effectAlpha) { this.effectAlpha = effectAlpha; }
    public String getOverlayName() { return overlayName; }
    public void setOverlayName(String overlayName) { this.overlayName = overlayName; }
    public int getOverlayOpacity() { return overlayOpacity; }
    public void setOverlayOpacity(int overlayOpacity) { this.overlayOpacity = overlayOpacity; }
    public String getTemplateType() { return templateType; }
    public void setTemplateType(String templateType) { this.templateType = templateType; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
}
