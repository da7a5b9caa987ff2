/*
 * Sets up app-wide state when the process starts. It creates the premium preferences, then the ad
 * manager, and passes the stored premium flag to the ad manager. Other screens read isPremium and
 * may update both objects.
 */
package com.torrolin.postermaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import ads.AdManager;

public class PosterMakerApplication extends Application {
    public AdManager adManager;
    public Preferences preferences;

    /**
     * The persisted premium flag.
     */
    public static class Preferences {
        private final SharedPreferences prefs;

        Preferences(Context context) {
            // The flag lives in a private preferences file named "premium".
            prefs = context.getSharedPreferences("premium", Context.MODE_PRIVATE);
        }

        public void setPremium(boolean premium) {
            prefs.edit().putBoolean("isPremium", premium).apply();
        }

        /**
         * Reads false until setPremium has stored a value.
         */
        boolean isPremium() {
            return prefs.getBoolean("isPremium", false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        adManager = new AdManager(this);
        // Runs after preferences is assigned, since isPremium reads through it.
        adManager.setPremium(isPremium());
    }

    public boolean isPremium() {
        return preferences.isPremium();
    }
}
