package tabs;

/**
 * Stand-in for the tab strip library's tab listener (not served by any registry).
 */
public interface TabListener {
    void onTabSelected(TabItem tab);

    void onTabReselected(TabItem tab);

    void onTabUnselected(TabItem tab);
}
