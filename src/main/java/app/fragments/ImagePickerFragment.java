/*
 * Shows camera and gallery buttons that open the matching picker once its permission is granted.
 * Each click checks the permission through PermissionHelper: if it is held, the picker opens at
 * once; if a rationale should be shown, PermissionHelper's dialog runs with one of the two
 * launchers; otherwise the permission is requested through that launcher. The launchers' callbacks
 * run after the system answers. They open the picker if the permission is now held, or fall back
 * to the same dialog. Typefaces for the header and both labels come from BackgroundAssets.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.torrolin.postermaker.R;

import java.util.Map;

import callbacks.ImageResultCallback;
import utils.MediaIntentHelper;
import utils.PermissionHelper;

public class ImagePickerFragment extends Fragment {
    /**
     * Passed to every permission dialog and set to true right after each dialog call, so the first
     * dialog receives false and every later one true. It is never reset while this fragment
     * instance lives.
     */
    private boolean permissionRequested = false;

    // Activity Result Launchers
    private ActivityResultLauncher<String[]> galleryLauncher;
    private ActivityResultLauncher<String[]> cameraLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        // Initialize ActivityResultLaunchers
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onGalleryPermissionResult
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult
        );

        view.findViewById(R.id.btn_cam).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order matters: a held permission skips any prompt, and the rationale case is
                // tested before a plain request so the explanatory dialog wins when the platform
                // asks for one.
                if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.CAMERA)) {
                    MediaIntentHelper.openCamera(getActivity(), new ImageResultCallback());
                } else if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.PermissionType.CAMERA)) {
                    PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.CAMERA, cameraLauncher);
                    // Set after the call so this dialog still sees the previous value.
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(cameraLauncher, PermissionHelper.PermissionType.CAMERA);
                }
            }
        });

        view.findViewById(R.id.btn_gal).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.IMAGE)) {
                    MediaIntentHelper.openGallery(getActivity(), getResources().getString(R.string.select_picture), new ImageResultCallback());
                } else if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(galleryLauncher, PermissionHelper.PermissionType.IMAGE);
                }
            }
        });
        ((TextView) view.findViewById(R.id.textH)).setTypeface(BackgroundAssets.getHeaderTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.txtCam)).setTypeface(BackgroundAssets.getTextTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.txtGal)).setTypeface(BackgroundAssets.getTextTypeface(getActivity()));
        return view;
    }


    /**
     * Handles the result of the gallery permission request.
     */
    private void onGalleryPermissionResult(Map<String, Boolean> permissions) {
        // The result map is ignored; the permission is checked again through PermissionHelper, so
        // the decision follows the current grant state rather than the map's entries.
        if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.IMAGE)) {
            MediaIntentHelper.openGallery(getActivity(), getResources().getString(R.string.select_picture), new ImageResultCallback());
        } else {
            // A denial leads back to the dialog with the same launcher, so the user can be asked
            // again from there.
            PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, galleryLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Handles the result of the camera permission request.
     */
    private void onCameraPermissionResult(Map<String, Boolean> permissions) {
        if (PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.CAMERA)) {
            MediaIntentHelper.openCamera(getActivity(), new ImageResultCallback());
        } else {
            PermissionHelper.showPermissionDialog(getActivity(), getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.CAMERA, cameraLauncher);
            permissionRequested = true;
        }
    }
}
