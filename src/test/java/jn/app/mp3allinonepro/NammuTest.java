/*
 * Checks that two permission requests left open on one activity keep their own callbacks. Each
 * request code is read from Robolectric's shadow right after its request. The answers then arrive
 * out of order, and the second answer is delivered twice. The shared list records the name and
 * outcome of every callback call, so a single assertion checks the order of answers, their count
 * and which callback received each one.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Two permission requests open at once: each answer reaches the callback it was asked with, once. */
@RunWith(RobolectricTestRunner.class)
public class NammuTest {

    @Test
    public void eachAnswerReachesItsOwnRequest() {
        MoredashboardActivity activity = Robolectric.buildActivity(MoredashboardActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        Nammu.askForPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, callback("storage+mic", heard));
        // getLastRequestedPermission only holds the newest request, so the code has to be read
        // before the next ask replaces it.
        int first = shadowOf(activity).getLastRequestedPermission().requestCode;
        Nammu.askForPermission(activity, Manifest.permission.RECORD_AUDIO, callback("mic", heard));
        int second = shadowOf(activity).getLastRequestedPermission().requestCode;

        String[] mic = {Manifest.permission.RECORD_AUDIO};
        Nammu.onRequestPermissionsResult(second, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        // A second answer with the same code must add nothing: the expected list holds one "mic"
        // entry.
        Nammu.onRequestPermissionsResult(second, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        // One denied permission among two must make the whole request report refused.
        Nammu.onRequestPermissionsResult(first, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("mic granted", "storage+mic refused"), heard);
    }

    /**
     * Both callbacks write into the same list, so its order is the order in which the callbacks
     * fired.
     */
    private static PermissionCallback callback(final String name, final List<String> heard) {
        return new PermissionCallback() {
            @Override
            public void permissionGranted() {
                heard.add(name + " granted");
            }

            @Override
            public void permissionRefused() {
                heard.add(name + " refused");
            }
        };
    }
}
