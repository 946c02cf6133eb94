/*
 * Checks runtime permissions for camera, microphone and storage use. request() collects only the
 * permissions not yet granted and calls back at once when none are missing. Otherwise it hands the
 * missing ones to a UI-less RequestFragment attached to the activity under a fixed tag. That
 * fragment keeps the pending callback, receives the system's result, and reports granted only if
 * every requested permission was granted.
 */
package com.welverex.sns.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已全部授予时直接回调, 否则通过一个无界面的 Fragment 向系统申请后回调
 */
public class PermissionChecker {

    /**
     * Fragment tag used by requester() to find an already attached fragment before creating a new
     * one.
     */
    private static final String TAG = "permission_checker";

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 页面创建时先挂上申请用的 Fragment, 页面重建后沿用已有的
     */
    public void init(Activity activity, Bundle savedInstanceState) {
        // Attaching the fragment here means a later request finds it already in place.
        requester();
    }

    /**
     * 选择图片、视频 (相册和拍照)
     */
    public void requestPermissions(PermissionCallback callback) {
        request(callback, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestVideoCallPermission(PermissionCallback callback) {
        request(callback, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public void requestVoiceCallPermission(PermissionCallback callback) {
        request(callback, Manifest.permission.RECORD_AUDIO);
    }

    public void requestSharePermission(PermissionCallback callback) {
        request(callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * For example, if CAMERA is granted but WRITE_EXTERNAL_STORAGE is not, only the storage
     * permission is sent to the system, and its result alone decides granted or denied.
     */
    private void request(PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            requester().request(missing.toArray(new String[0]), callback);
        }
    }

    private RequestFragment requester() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitAllowingStateLoss lets the add go through even after the activity state was
            // saved. executePendingTransactions runs it now, so the fragment is attached before
            // requestPermissions is called on it.
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {

        /**
         * Holds a single pending callback; a second request made before the first result arrives
         * replaces it.
         */
        private PermissionCallback callback;

        void request(String[] permissions, PermissionCallback callback) {
            this.callback = callback;
            // Request code 1 is fixed, and the result handler does not check it.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The callback is cleared before it is used, so a repeated result cannot fire it
            // twice. A result with no pending callback, such as after the fragment was recreated,
            // is ignored.
            PermissionCallback result = callback;
            callback = null;
            if (result == null) {
                return;
            }
            // An empty grantResults array, which the system delivers when the request is
            // interrupted, counts as denied instead of passing an empty loop as granted.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                result.onGranted();
            } else {
                result.onDenied();
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
