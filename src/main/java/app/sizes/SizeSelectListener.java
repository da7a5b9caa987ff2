/*
 * Callbacks for a fixed button's tag, a chosen grid key, or an unlocked key.
 */
package app.sizes;

public interface SizeSelectListener {
    public void onSizeUnlocked(String string);
    public void onSizeSelected(String string);
    public void onSizeChosen(String string);
}
