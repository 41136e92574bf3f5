package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;

/**
 * Runtime permission helpers (camera for the card scanner).
 */
public class PermissionsUtils {

    /**
     * Request code of the camera permission; the fragments' onRequestPermissionsResult expects 0.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    private static final String CAMERA_PERMISSION_DENIED_MESSAGE = "Allow the camera in the app settings to scan your card.";

    /**
     * Checked against the application context, so this needs no fragment or activity.
     */
    public static boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera; the answer reaches the fragment's onRequestPermissionsResult.
     */
    public static void requestCameraPermissionFromFragment(Fragment fragment) {
        // The fragment's own requestPermissions sends the answer to that fragment's
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    public static void showToastForCameraPermission() {
        Toast.makeText(GBApplication.getAppContext(), CAMERA_PERMISSION_DENIED_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
