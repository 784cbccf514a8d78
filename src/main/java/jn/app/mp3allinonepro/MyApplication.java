/*
 * Runs once at process start to prepare app-wide state before any screen is shown. onCreate stores
 * the instance, initialises Nammu, creates the output folders under external storage, opens the
 * userPref preferences, loads the audio converter, sets up ImageLoader and finally starts a
 * remote-config fetch. Constants and static helpers give other classes the folder paths, the
 * shared preferences and editor, the application instance, a SecureEnvironment lookup and a
 * connectivity check.
 */
package jn.app.mp3allinonepro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jn.app.mp3allinonepro.ffmpegconvert.AndroidAudioConverter;
import jn.app.mp3allinonepro.ffmpegconvert.callback.ILoadCallback;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Computed once when the class loads and ends with a separator, so BASE plus
     * "mp3allinonepro/MyCreation/TrimmedSong" is a full path under the external storage root.
     */
    public static final String BASE = Environment.getExternalStorageDirectory() + File.separator;
    public final static String TRIMMED_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/TrimmedSong";
    public final static String MERGED_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/MergedSong";
    public final static String MIXED_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/MixedSong";
    /**
     * Both temp folders sit inside the mixed and merged folders; mkdirs creates missing parents,
     * so the order of the MakeDir calls does not matter.
     */
    public final static String TEMP_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/MixedSong/temp";
    public final static String TEMP_AUDIO_MERGED_PATH = BASE + "mp3allinonepro/MyCreation/MergedSong/temp";
    public final static String RECORDER_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/AudioRecoder";
    public final static String CONVERTER_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/AudioConverter";
    public final static String EXTRACT_AUDIO_PATH = BASE + "mp3allinonepro/MyCreation/AudioExtracter";
    public static final String TAG_EDITING_PATH = BASE + "mp3allinonepro/MyCreation/TagEditor";
    public static final String SPLIT_PATH = BASE + "mp3allinonepro/MyCreation/AudioSplitter";

    /**
     * Static and assigned in onCreate, so both are null until the Application has been created;
     * there is one shared editor, so edits from all callers collect in it until applied or
     * committed.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;
    /**
     * While this is true, the configSettings built in Checkforupdate are applied to remote config.
     */
    public boolean IS_DEBUG_MODE = true;
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this object for the rest of startup.
        mInstance = this;
        Nammu.init(mInstance);
        MakeDir(TRIMMED_AUDIO_PATH);
        MakeDir(MERGED_AUDIO_PATH);
        MakeDir(MIXED_AUDIO_PATH);
        MakeDir(TEMP_AUDIO_PATH);
        MakeDir(TEMP_AUDIO_MERGED_PATH);
        MakeDir(RECORDER_AUDIO_PATH);
        MakeDir(CONVERTER_AUDIO_PATH);
        MakeDir(EXTRACT_AUDIO_PATH);
        MakeDir(TAG_EDITING_PATH);
        PreferencesUtils.getInstance(mInstance);
        sharedPreferences = getApplicationContext().getSharedPreferences("userPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The outcome is only printed; a load failure does not stop onCreate.
        AndroidAudioConverter.load(mInstance, new ILoadCallback() {
            @Override
            public void onSuccess() {
                System.out.println(" On Sucess Of AndroidAudioConverter ");
            }

            @Override
            public void onFailure(Exception error) {
                System.out.println(" On Failure Of AndroidAudioConverter :" + error.getMessage());

            }
        });

        // Images are never fetched from the network
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mInstance)
                .imageDownloader(new BaseImageDownloader(mInstance) {
                    @Override
                    protected final InputStream getStreamFromNetwork(final String imageUri, final Object extra) throws IOException {
                        // Any http or https image URI fails here, and ImageLoader reports a failed
                        // load; local sources such as files, content URIs, assets and drawables go
                        // through the base downloader's other stream methods.
                        throw new IOException();
                    }
                })
                .build();

        ImageLoader.getInstance().init(config);
        // Any exception from the remote-config setup is swallowed so that it cannot abort
        // application startup.
        try {

            Checkforupdate();
        } catch (Exception e) {
        }
    }

    private void Checkforupdate() {

        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();


        try {
            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Defaults are set before fetching, so reads return these values until a fetch
            // succeeds and is activated.
            Map<String, Object> defaultConfigMap = new HashMap<>();
            defaultConfigMap.put("force_update_required", true);
            defaultConfigMap.put("force_update_current_version", "1.0.2");
            defaultConfigMap.put("force_update_store_url", "https://play.google.com/store/apps/details?id=jn.app.mp3allinonepro");
            firebaseRemoteConfig.setDefaults(defaultConfigMap);
            if (IS_DEBUG_MODE) {
                firebaseRemoteConfig.setConfigSettings(configSettings);
            }
            // 60 is the cache expiry in seconds: fetched values younger than that are reused
            // instead of requested again.
            firebaseRemoteConfig.fetch(60)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Values are activated only after a successful fetch; on failure the
                            // defaults or the values already active stay in force.
                            if (task.isSuccessful()) {
                                firebaseRemoteConfig.activateFetched();
                            }

                        }
                    });
        } catch (Exception e) {

        }
    }


    /**
     * Looks the key up through SecureEnvironment with no caching or fallback here.
     */
    public static String getvalue(String a) {
        return SecureEnvironment.getString(a);
    }

    /**
     * Leaves an existing folder alone; mkdirs also creates missing parents, and its boolean result
     * is not checked.
     */
    private void MakeDir(String path) {
        File outputDir = new File(path);
        if (!outputDir.exists())
            outputDir.mkdirs();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Returns true if mobile data is connected, otherwise checks Wi-Fi. Because && binds tighter
     * than ||, when the mobile info is null or not CONNECTED the right side reassigns networkInfo
     * to the Wi-Fi info and tests that instead. Any exception gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED || (networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) !=
                    null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
