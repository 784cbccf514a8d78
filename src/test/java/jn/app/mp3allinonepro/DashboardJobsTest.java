/*
 * Checks the start screen, the dashboard and More tools tiles, the share, rate and store rows, and
 * the tiles' permission flows under Robolectric. A permission request shows up as a started
 * activity whose NAMES extra lists the permissions. answer sends back a result with those names
 * and one code per name, so the screen's permission callback runs as if the system had replied.
 * branches walks one tile through a grant, a plain refusal and a refusal without rationale. links
 * checks the intents of the rows both screens share.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the dashboard and More tools tiles, and the permission rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Extra under which a permission request lists its names; the answers carry the same key back.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Store address expected both at the end of the share text and as the rate intent's data.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=jn.app.mp3allinonepro";

    /** Start: the launcher activity, started as the start command starts it, after MyApplication made its folders. */
    @Test
    public void startShowsDashboardWithTheAppFolders() throws Exception {
        // A file left in the merged-temp folder must be gone once start-up has run.
        File leftover = new File(MyApplication.TEMP_AUDIO_MERGED_PATH, "old.raw");
        assertTrue(leftover.createNewFile());
        // The launcher intent comes from the package manager, so the manifest must point it at
        // DashBoard.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertEquals(DashBoard.class.getName(), launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(DashBoard.class, launch).setup().get();
        for (String dir : new String[]{MyApplication.TRIMMED_AUDIO_PATH, MyApplication.MERGED_AUDIO_PATH, MyApplication.MIXED_AUDIO_PATH,
                MyApplication.TEMP_AUDIO_PATH, MyApplication.TEMP_AUDIO_MERGED_PATH, MyApplication.RECORDER_AUDIO_PATH,
                MyApplication.CONVERTER_AUDIO_PATH, MyApplication.EXTRACT_AUDIO_PATH, MyApplication.TAG_EDITING_PATH}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertFalse("start-up empties the temp folders", leftover.exists());
        // labels and texts are parallel: entry i of each belongs to the same tile.
        int[] labels = {R.id.AudioCutterTextView, R.id.AudioMergerTextView, R.id.AudioMixerTextView, R.id.AudioConverterTextView,
                R.id.AudioTagEditTextView, R.id.AudioSavedFileTextView, R.id.AudioPlayerTextView, R.id.MoreToolTextView};
        int[] texts = {R.string.tile_cutter, R.string.merge_mp3, R.string.mp3mixer, R.string.tile_converter,
                R.string.tile_tag_editor, R.string.tile_saved_files, R.string.mp3_player, R.string.tile_more_tools};
        for (int i = 0; i < labels.length; i++) {
            TextView label = start.findViewById(labels[i]);
            assertTrue(label.isShown());
            assertEquals(start.getString(texts[i]), label.getText().toString());
        }
    }

    /** Tiles: every tile of the dashboard and of More tools opens its screen; share, rate and store start their intents. */
    @Test
    public void everyTileOpensItsScreen() {
        DashBoard dash = Device.dashboard();
        // With write settings refused, the cutter tile opens this package's manage-write-settings
        // page instead of the cutter.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        Device.click(dash, R.id.AudioCutterImageView);
        Intent writeSettings = shadowOf(dash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:jn.app.mp3allinonepro", writeSettings.getDataString());
        // Once write settings are allowed, the same tile opens Mp3Cutter.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        open(dash, R.id.AudioCutterImageView, Mp3Cutter.class);
        open(dash, R.id.ActionSetting, Setting_Activity.class);
        open(dash, R.id.MusicPlayerImageView, MusicPlayerActvity.class);
        open(dash, R.id.AudioMixerImageView, AudioMixer.class);
        open(dash, R.id.AudioTagEditImageView, TagEditorScreen.class);
        open(dash, R.id.AudioMergerImageView, MergeMp3.class);
        open(dash, R.id.AudioSavedFileImageView, MyCreationActivity.class);
        open(dash, R.id.AudioConverterImageView, AudioConverterScreen.class);
        links(dash);
        MoredashboardActivity more = open(dash, R.id.MoreToolImageView, MoredashboardActivity.class);
        open(more, R.id.AudioRecorderImageView, RecoderActivity.class);
        open(more, R.id.AudioExtractorImageView, VideoListActivity.class);
        open(more, R.id.AudioSplitterImageView, AudioSplitter.class);
        // These More tools tiles share their ids with dashboard tiles and must open the same
        // screens.
        int[] same = {R.id.ActionSetting, R.id.MusicPlayerImageView, R.id.AudioSavedFileImageView, R.id.AudioTagEditImageView};
        Class<?>[] screens = {Setting_Activity.class, MusicPlayerActvity.class, MyCreationActivity.class, TagEditorScreen.class};
        for (int i = 0; i < same.length; i++) {
            Device.click(more, same[i]);
            assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
        links(more);
        Device.click(more, R.id.BackImageView);
        assertTrue(more.isFinishing());
    }

    /** Dashboard tiles without storage: each asks; a grant opens its screen, a plain refusal nothing, "never ask again" the settings dialog. */
    @Test
    public void dashboardTilesAskForStorage() {
        // Built directly rather than through Device.dashboard, with storage left ungranted, so
        // every tile has to ask.
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        int[] tiles = {R.id.MusicPlayerImageView, R.id.AudioCutterImageView, R.id.AudioMixerImageView, R.id.AudioTagEditImageView,
                R.id.AudioMergerImageView, R.id.AudioSavedFileImageView, R.id.AudioConverterImageView};
        Class<?>[] screens = {MusicPlayerActvity.class, Mp3Cutter.class, AudioMixer.class, TagEditorScreen.class,
                MergeMp3.class, MyCreationActivity.class, AudioConverterScreen.class};
        for (int i = 0; i < tiles.length; i++) {
            branches(dash, tiles[i], screens[i], Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** The same on More tools; the recorder asks for storage and microphone together when any one is missing. */
    @Test
    public void moreToolsTilesAskForStorage() {
        MoredashboardActivity more = Robolectric.buildActivity(MoredashboardActivity.class).setup().get();
        int[] tiles = {R.id.MusicPlayerImageView, R.id.AudioExtractorImageView, R.id.AudioSavedFileImageView,
                R.id.AudioTagEditImageView, R.id.AudioSplitterImageView};
        Class<?>[] screens = {MusicPlayerActvity.class, VideoListActivity.class, MyCreationActivity.class,
                TagEditorScreen.class, AudioSplitter.class};
        for (int i = 0; i < tiles.length; i++) {
            branches(more, tiles[i], screens[i], Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Pass 0 runs with all three permissions missing, then storage is granted. Pass 1 has only
        // the microphone missing, and both passes must ask for all three in the same order.
        for (int step = 0; step < 2; step++) {
            branches(more, R.id.AudioRecorderImageView, RecoderActivity.class, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Without a store app the market rows fall back to the store's web home page. */
    @Test
    public void storeRowsFallBackToTheWebStore() {
        // Registers an activity that handles https VIEW intents, so only the web address can
        // resolve.
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(browser, filter("https"));
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        MoredashboardActivity more = Robolectric.buildActivity(MoredashboardActivity.class).setup().get();
        // From here on, an intent no activity handles fails to start, as on a device without a
        // store app, so the market address cannot open.
        shadowOf(Device.app()).checkActivities(true);
        for (Activity screen : new Activity[]{dash, more}) {
            for (int row : new int[]{R.id.layout3, R.id.layout4}) {
                Device.click(screen, row);
                // Both store rows on both screens must then open the store's web home page.
                assertEquals("https://play.google.com/store?hl=en", shadowOf(screen).getNextStartedActivity().getDataString());
            }
        }
    }

    private static IntentFilter filter(String scheme) {
        // The DEFAULT category is needed for an implicit VIEW intent to match this filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    private static void setWriteSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package.
        shadowOf(Device.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), Device.app().getPackageName(), mode);
    }

    private static <T extends Activity> T open(Activity from, int tile, Class<T> screen) {
        Device.click(from, tile);
        return Device.follow(from, screen);
    }

    /** Share starts a chooser with share_txt and the store address; rate opens the store page, the store rows its market page. */
    private static void links(Activity screen) {
        // layout2 is share: a chooser wrapping a SEND intent whose text is share_txt followed by
        // the store address.
        Device.click(screen, R.id.layout2);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.share_txt) + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        // layout1 is rate and opens the store page.
        Device.click(screen, R.id.layout1);
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());
        for (int row : new int[]{R.id.layout3, R.id.layout4}) {
            Device.click(screen, row);
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("market://details?id=jn.app.mp3allinonepro", view.getDataString());
        }
    }

    /** One tile's permission branches, with the given permissions missing; the answer comes back as the system sends it. */
    private static void branches(Activity screen, int tile, Class<?> target, String... asked) {
        ShadowActivity shadow = shadowOf(screen);
        Device.click(screen, tile);
        Intent ask = shadow.getNextStartedActivity();
        // The request must list exactly the given permissions, in this order.
        assertEquals(Arrays.asList(asked), Arrays.asList(ask.getStringArrayExtra(NAMES)));
        answer(shadow, ask, PackageManager.PERMISSION_GRANTED);
        // A grant opens the tile's screen.
        assertEquals(target.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Clears earlier dialogs so the checks below see only a dialog opened by this refusal.
        ShadowDialog.reset();
        // Only the first asked permission's rationale flag is set. With it true, a refusal counts
        // as plain and opens nothing.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        // The same request is answered again, so each answer is handled without a new click.
        answer(shadow, ask, PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // With the rationale false, as after "never ask again", a refusal opens the
        // storage_permission dialog, whose positive button leads to the app's details settings.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        answer(shadow, ask, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.storage_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:jn.app.mp3allinonepro", settings.getDataString());
    }

    private static void answer(ShadowActivity shadow, Intent ask, int result) {
        String[] names = ask.getStringArrayExtra(NAMES);
        // One result per name, all set to the same code.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The permission answer arrives as an RESULT_OK result with the names and results extras,
        // and idle lets the callback's work run.
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Device.idle();
    }
}
