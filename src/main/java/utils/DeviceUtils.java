/*
 * Small context-based helpers for converting dp to pixels, building device reports and styling
 * strings.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

public class DeviceUtils {

    public static float dpToPx(Context context, float dp) {
        // Example: 200 dp at density 2.0 is 400 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The device, system and app version, for error reports.
     */
    public static String getDeviceInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version: " + version;
    }

    /**
     * The string resource in the given typeface.
     */
    public static CharSequence getStyledText(Context context, Typeface typeface, int resId) {
        SpannableString text = new SpannableString(context.getString(resId));
        // The span covers the whole string; the TypefaceSpan(Typeface) constructor needs API 28.
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
