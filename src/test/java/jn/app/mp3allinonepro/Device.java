package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import jn.app.mp3allinonepro.dataloaders.SongLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a user's device under Robolectric. Media files made with Debian's ffmpeg in external
 * storage, the main looper run until something holds, taps, and the screens that a tap starts.
 */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what a user accepts when the app asks: storage, microphone and write-settings access. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** A stereo sine tone with tags, made by ffmpeg at a path under external storage. */
    public static File tone(String path, double seconds, int hz, String title, String artist, String album, String genre) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-ac", "2", "-metadata", "title=" + title, "-metadata", "artist=" + artist,
                "-metadata", "album=" + album, "-metadata", "genre=" + genre, file.getPath());
        return file;
    }

    /** The library the job tests use: four songs in two folders, two albums by two artists, two genres. */
    public static void library() {
        tone("Music/Alpha/a1.mp3", 2, 300, "Apple", "Artist One", "Alpha", "Rock");
        tone("Music/Alpha/a2.mp3", 3, 400, "Banana", "Artist One", "Alpha", "Rock");
        tone("Music/Beta/b1.mp3", 4, 500, "Cherry", "Artist Two", "Beta", "Jazz");
        tone("Music/Beta/b2.mp3", 1.5, 600, "Date", "Artist Two", "Beta", "Jazz");
    }

    /** Makes the library, grants permissions and starts the launcher screen, whose start-up scan indexes storage. */
    public static DashBoard dashboard() {
        // A new process on a device: no player service is bound yet (statics outlive tests in one sandbox).
        MusicPlayer.mService = null;
        library();
        grantAll();
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        until(() -> SongLoader.getAllSongs(app()).size() == 4);
        return dashBoard;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The screen that the last tap started, opened with the intent it was started with. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** The view under root that shows this text (a TextView or a group holding one), or null. */
    public static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (find(((android.view.ViewGroup) root).getChildAt(i), text) != null) {
                return root;
            }
        }
        return null;
    }

    /** The shown row of a list (e.g. a RecyclerView of songs) that holds this text, e.g. a song's title. */
    public static android.view.View row(Activity activity, int listId, String text) {
        android.view.ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Hands the result that a child screen (started for a result) has set back to the screen that started it. */
    public static void result(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** In the file picker the last tap started, taps folders and then the file by name ("Music/", "Alpha/", "a1.mp3"); hands its result back. */
    public static void pick(Activity from, String... names) {
        Activity picker = follow(from, com.nbsp.materialfilepicker.ui.FilePickerActivity.class);
        android.widget.ListView list = picker.findViewById(R.id.file_picker_list);
        for (String name : names) {
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
        result(from, picker);
    }

    /** One entry of ffprobe's output for a file, e.g. "format_tags=title" or "format=duration". */
    public static String probe(File file, String entry) {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            assertEquals(out.toString(), 0, process.waitFor());
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
