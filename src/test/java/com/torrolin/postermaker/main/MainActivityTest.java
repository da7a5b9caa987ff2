/*
 * Robolectric tests for the home screen, started through the package's real launch intent. They
 * check its labels, that a first start stores the app's data, which screen or link each tile
 * opens, the image-permission route to saved posters, the back-press dialog and the label premium
 * users see. Each test starts from a fresh application, so one test's premium flag or granted
 * permission does not carry into the next.
 */
package com.torrolin.postermaker.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import database.AppDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, and idling the main looper then runs the work they
     * queued, which the data-stored checks depend on.
     */
    static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torrolin.postermaker");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreenShowsItsLabelsAndOpensEachScreen() {
        MainActivity activity = launch().get();
        assertEquals("V 1.4", text(activity, R.id.version_txt));
        assertEquals(activity.getString(R.string.gopremium), text(activity, R.id.txt6));
        assertEquals(activity.getString(R.string.create_poster), text(activity, R.id.txt1));
        // A first start sets the isDataStored flag and leaves the database file on disk.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isDataStored", false));
        assertTrue(new File(AppDatabase.getInstance(activity).getDatabaseName()).exists());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.lay_poster).performClick();
        // getNextStartedActivity takes intents off a queue in start order, so each click's intent
        // is read right after that click.
        assertEquals(SelectImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.lay_template).performClick();
        assertEquals(TemplatesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.privacypolicy).performClick();
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The privacy link opens as a plain view intent whose data is the link string.
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_link)), policy.getData());

        activity.findViewById(R.id.lay_more).performClick();
        ShadowActivity.IntentForResult premium = shadow.getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The premium screen opens for a result with request code 1111; a default of true means
        // the reward extra must be present and false.
        assertEquals(1111, premium.requestCode);
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));
    }

    @Test
    public void photosAskForTheImagePermissionThenOpenSavedPosters() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.lay_photos).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // READ_MEDIA_IMAGES is expected because the test runs at API 33 or above, where
        // PermissionHelper picks it for images.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // Clearing what has started so far leaves only the activity started after the grant to be
        // read.
        shadowOf(activity).clearNextStartedActivities();

        // The grant is recorded before the result is delivered, so the stored permission state and
        // the result array agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SavedHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitDialogWhoseYesKeepsTheAppOpen() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Yes closes the dialog but keeps the home screen open.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumUserSeesManagePremium() {
        ((PosterMakerApplication) RuntimeEnvironment.getApplication()).preferences.setPremium(true);
        // Premium is set before launch, so the premium tile reads manage_premium instead of
        // gopremium.
        MainActivity activity = launch().get();
        assertEquals(activity.getString(R.string.manage_premium), text(activity, R.id.txt6));
    }
}
