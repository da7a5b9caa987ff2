/*
 * Callback carrying a chosen theme, type and layout size.
 */
package app.fragments;

public interface ItemSelectionListener {
    public void onItemSelected(int theme, String type, int layoutSize);
}
