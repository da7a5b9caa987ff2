/*
 * Maps each permission type to the Android permissions it needs and wraps the check, rationale and
 * request steps around that one mapping. For images it picks READ_MEDIA_IMAGES on API 33
 * (Tiramisu) and above and READ_EXTERNAL_STORAGE below, and for the camera it picks CAMERA. Every
 * other method goes through permissions(), so a check, a rationale query and a request for the
 * same type always concern the same permission set. The request itself goes through an
 * ActivityResultLauncher that the caller owns, so the result comes back in that launcher's
 * callback rather than here.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrolin.postermaker.R;

public class PermissionHelper {

    public enum PermissionType {IMAGE, CAMERA}

    /**
     * Each branch returns a one-element array, but callers loop over it, so a type needing several
     * permissions would only change this method.
     */
    static String[] permissions(PermissionType type) {
        if (type == PermissionType.CAMERA) return new String[]{Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : permissions(type)) {
            // Every permission must be granted; the first missing one answers false, and an empty
            // array would answer true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : permissions(type)) {
            // One permission needing a rationale is enough to answer true; an empty array answers
            // false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }

    /**
     * Explains why the permission is needed. The first time its button asks again; after a refusal
     * (alreadyAsked) it opens the app's settings, where the permission can still be granted.
     */
    public static void showPermissionDialog(final Activity activity, String title, final boolean alreadyAsked,
                                            final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(alreadyAsked ? R.string.permission_settings_msg : R.string.permission_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(alreadyAsked ? R.string.settings : R.string.allow, (dialog, which) -> {
                    if (alreadyAsked) {
                        // The package URI points the settings screen at this app's own details
                        // page, the one place a permission refused for good can still be turned
                        // on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    } else {
                        // Going through the caller's launcher means a request from the dialog
                        // reports back to the same callback as a direct request.
                        requestPermission(launcher, type);
                    }
                })
                .show();
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissions(type));
    }
}
