/*
 * Receives a chosen sticker's path, its color mode and a tag.
 */
package app.sizes;

public interface StickerSelectListener {
    public void onStickerSelected(String string,String colormode,String tag);
}
