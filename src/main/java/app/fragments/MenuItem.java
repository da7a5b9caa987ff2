/*
 * Plain holder for one menu entry's title, thumbnail, category and premium flag.
 */
package app.fragments;

public class MenuItem {
    public String title;
    public String thumbnail;
    public boolean premium;
    public String category;

    public MenuItem(String title, boolean premium, String thumbnail, String category) {
        this.title = title;
        this.premium = premium;
        this.thumbnail = thumbnail;
        this.category = category;
    }
}
