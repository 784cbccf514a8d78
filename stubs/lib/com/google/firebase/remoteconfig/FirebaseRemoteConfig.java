// Stands in for Firebase Remote Config (legacy API; not served here, and a cloud service): no
// config server exists, so fetch completes unsuccessfully and the defaults stay.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Nothing reads config values, so there is nothing to keep. */
    public void setDefaults(Map<String, Object> defaults) {
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("No remote config server"));
    }

    /** Nothing was fetched, so nothing becomes active. */
    public boolean activateFetched() {
        return false;
    }
}
