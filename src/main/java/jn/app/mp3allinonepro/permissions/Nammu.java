package jn.app.mp3allinonepro.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions. Each request gets its own request code, so several can be open at once
 * and each answer reaches the callback it was asked with (activities forward their
 * onRequestPermissionsResult here).
 */
public class Nammu {

    private static Context context;
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    private static int lastRequestCode = 0;

    public static void init(Context context) {
        Nammu.context = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        int requestCode;
        synchronized (callbacks) {
            // Request codes must fit in 16 bits for a FragmentActivity.
            lastRequestCode = lastRequestCode % 0xffff + 1;
            requestCode = lastRequestCode;
            callbacks.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Granted only if every permission of the request was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
