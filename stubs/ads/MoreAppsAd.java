package ads;

/**
 * Stand-in for the ad network's "more apps" panel (ad services are not rebuilt here); only its
 * look options are kept.
 */
public class MoreAppsAd {
    public static class Options {
        public int themeColor;
        public String titleFont;
        public int textColor;
        public String textFont;
    }
}
