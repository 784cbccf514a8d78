/*
 * Tests the recorder reached from More tools and the seven tabs of My Creation. The recorder must
 * stay closed while the microphone is refused. Recordings must then be numbered, encoded, added to
 * the media store and listed newest first, and back during a recording must delete the unfinished
 * file. Other tests check that numbering reuses gaps, and that each My Creation tab lists its
 * folder newest first, plays a tapped row, shares through a content URI, deletes rows until its
 * empty view shows, and picks up files added after an empty first load. The helpers record for a
 * set time, wait until a pager page's list is fully bound, read row titles and tap an item in a
 * row's popup menu.
 */
package jn.app.mp3allinonepro;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.Manifest;
import org.robolectric.shadows.ShadowActivity;
import jn.app.mp3allinonepro.Fragment.ConvertedFragment;
import jn.app.mp3allinonepro.Fragment.ExtractedFragment;
import jn.app.mp3allinonepro.Fragment.MergedMp3Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jn.app.mp3allinonepro.dataloaders.SongLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording from More tools, and the seven tabs of My Creation. */
@RunWith(RobolectricTestRunner.class)
public class RecorderCreationJobsTest {

    /** Record: not without the microphone; two recordings land in AudioRecoder and the media store, newest first in Recordings; back while recording, yes, deletes the file and its row. */
    @Test
    public void recordFromMoreTools() {
        DashBoard dash = Device.dashboard();
        // Only RECORD_AUDIO is denied at the app level, so the tile's tap must go through a
        // runtime permission request.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Device.click(dash, R.id.MoreToolImageView);
        MoredashboardActivity more = Device.follow(dash, MoredashboardActivity.class);
        Device.click(more, R.id.AudioRecorderImageView);
        // storage granted and the microphone refused at the tile's request: the recorder stays closed
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(more).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(more).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, given in the order of
        // asked.requestedPermissions.
        more.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, -1});
        // With one refusal, no activity may be started after the request.
        assertNull(shadowOf(more).getNextStartedActivity());
        Device.grantAll();
        Device.click(more, R.id.AudioRecorderImageView);
        RecoderActivity rec = Device.follow(more, RecoderActivity.class);
        String name = rec.getString(R.string.default_file_name);
        File first = record(rec, 2);
        File second = record(rec, 3);
        // Numbering starts at _1 in an empty folder, and the extension is .m4a.
        assertEquals(new File(MyApplication.RECORDER_AUDIO_PATH, name + "_1.m4a"), first);
        assertEquals(new File(MyApplication.RECORDER_AUDIO_PATH, name + "_2.m4a"), second);
        // The stream fields come back one per line: AAC at 44100 Hz with one channel.
        assertEquals("aac\n44100\n1", Device.probe(second, "stream=codec_name,sample_rate,channels"));
        // The duration of a 3-second recording may fall up to 0.05 s short.
        assertTrue(Double.parseDouble(Device.probe(second, "format=duration")) >= 2.95);
        // The media-store row is found by its file path. It must hold the file name without
        // extension as title, at least 3000 ms of duration, is_music 1, the app's name as artist
        // and audio/mp4 as MIME type.
        try (Cursor row = Device.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration", "is_music", "artist", "mime_type"}, "_data = ?", new String[]{second.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(name + "_2", row.getString(0));
            assertTrue(row.getLong(1) >= 3000);
            assertEquals(1, row.getInt(2));
            assertEquals(rec.getString(R.string.app_name), row.getString(3));
            assertEquals("audio/mp4", row.getString(4));
        }
        // Page 1 of the recorder's pager must list _2 before _1, newest first.
        assertEquals(Arrays.asList(name + "_2", name + "_1"), titles(list(rec, 1)));

        Device.click(rec, R.id.btnRecord);
        // RecordingService.mFilePath is a static field, set once recording starts, so the third
        // file's path is read here while it is still recording.
        File third = new File(RecordingService.mFilePath);
        assertEquals(name + "_3.m4a", third.getName());
        // Empties the stopped-service records, so the next record checked is the one from the back
        // confirmation.
        while (shadowOf(rec).getNextStoppedService() != null) {
            // the stops of the recordings above
        }
        rec.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(rec.getString(R.string.cancel_record_msg), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Confirming must stop RecordingService, delete the file and its media-store row, and
        // finish the activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(RecordingService.class.getName(), shadowOf(rec).getNextStoppedService().getComponent().getClassName());
        assertFalse(third.exists());
        try (Cursor row = Device.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{third.getPath()}, null)) {
            assertEquals(0, row.getCount());
        }
        assertTrue(rec.isFinishing());
    }

    /** A recording takes the first free number in AudioRecoder. */
    @Test
    public void recordingTakesTheFirstFreeNumber() throws Exception {
        Device.grantAll();
        RecoderActivity rec = org.robolectric.Robolectric.buildActivity(RecoderActivity.class).setup().get();
        String name = rec.getString(R.string.default_file_name);
        // Files _1 and _3 exist, so the first recording takes _2 and the next skips to _4.
        assertTrue(new File(MyApplication.RECORDER_AUDIO_PATH, name + "_1.m4a").createNewFile());
        assertTrue(new File(MyApplication.RECORDER_AUDIO_PATH, name + "_3.m4a").createNewFile());
        assertEquals(name + "_2.m4a", record(rec, 1).getName());
        assertEquals(name + "_4.m4a", record(rec, 1).getName());
    }

    /** My Creation: each tab lists its folder newest first; a row plays; the menu shares, and deletes refresh the same tab. */
    @Test
    public void myCreationTabsListPlayShareAndDelete() {
        DashBoard dash = Device.dashboard();
        // The folder and tab-title arrays are aligned by index with the pager's pages 0 to 6.
        String[] dirs = {MyApplication.TRIMMED_AUDIO_PATH, MyApplication.MIXED_AUDIO_PATH, MyApplication.MERGED_AUDIO_PATH,
                MyApplication.RECORDER_AUDIO_PATH, MyApplication.EXTRACT_AUDIO_PATH, MyApplication.CONVERTER_AUDIO_PATH, MyApplication.SPLIT_PATH};
        int[] tabs = {R.string.trimed_song, R.string.mixed_song, R.string.merge_song, R.string.record_song,
                R.string.extracted_song, R.string.converted_song, R.string.splitted_song};
        for (String dir : dirs) {
            String folder = new File(dir).getName();
            for (String age : new String[]{"old", "new"}) {
                // The relative path is the folder with the BASE prefix removed. "old" is written
                // before "new", so "new" must be listed first.
                File file = Device.tone(dir.substring(MyApplication.BASE.length()) + "/" + age + ".mp3", 1, 440, folder + " " + age, "Me", "Mine", "Pop");
                // Each file is scanned and awaited before the next is written, so the media store
                // indexes them in creation order.
                int count = SongLoader.getSongListInFolder(Device.app(), dir).size();
                MediaScannerConnection.scanFile(Device.app(), new String[]{file.getPath()}, null, null);
                Device.until(() -> SongLoader.getSongListInFolder(Device.app(), dir).size() == count + 1);
            }
        }
        Device.click(dash, R.id.AudioSavedFileImageView);
        MyCreationActivity creation = Device.follow(dash, MyCreationActivity.class);
        for (int tab = 0; tab < 7; tab++) {
            assertEquals(creation.getString(tabs[tab]), ((android.support.v4.view.ViewPager) creation.findViewById(R.id.MusicViewPager)).getAdapter().getPageTitle(tab));
            String folder = new File(dirs[tab]).getName();
            assertEquals(Arrays.asList(folder + " new", folder + " old"), titles(list(creation, tab)));
        }

        // Row 1 of the recordings tab is "AudioRecoder old". Each check idles the main looper 100
        // ms while playback starts.
        RecyclerView recorded = list(creation, 3);
        recorded.getChildAt(1).performClick();
        Device.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MusicPlayer.isPlaying() && "AudioRecoder old".equals(MusicPlayer.getTrackName());
        });

        // Share opens a chooser whose inner ACTION_SEND carries the row 0 file, "new.mp3", as a
        // content URI. Querying that URI must return the file's display name and its size on disk.
        menu(creation, recorded.getChildAt(0), creation.getString(R.string.menu_share));
        Intent chooser = shadowOf(creation).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor shared = creation.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("new.mp3", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(MyApplication.RECORDER_AUDIO_PATH, "new.mp3").length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        for (int tab = 0; tab < 7; tab++) {
            RecyclerView rows = list(creation, tab);
            // Deletes the top row twice per tab: item 5 of queue_options_song, confirmed with the
            // dialog's positive button, leaves each two-file tab empty.
            for (int left = 2; left > 0; left--) {
                menu(creation, rows.getChildAt(0), creation.getResources().getStringArray(R.array.queue_options_song)[5]);
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
                Device.idle();
            }
            // The empty-state text sits in the list's parent, and it must show once both rows are
            // gone and both files are deleted.
            View empty = ((View) rows.getParent()).findViewById(R.id.no_data_text);
            Device.until(() -> empty.getVisibility() == View.VISIBLE);
            assertFalse(new File(dirs[tab], "old.mp3").exists() || new File(dirs[tab], "new.mp3").exists());
        }
    }

    /** My Creation: tabs first loaded empty list what a later reload finds. */
    @Test
    public void emptyTabsListWhatALaterReloadFinds() {
        DashBoard dash = Device.dashboard();
        Device.click(dash, R.id.AudioSavedFileImageView);
        MyCreationActivity creation = Device.follow(dash, MyCreationActivity.class);
        // Loads the merged page while its folder is still empty, so that the later reload has to
        // pick up the new file.
        list(creation, 2);
        String[] dirs = {MyApplication.MERGED_AUDIO_PATH, MyApplication.EXTRACT_AUDIO_PATH, MyApplication.CONVERTER_AUDIO_PATH};
        for (String dir : dirs) {
            File file = Device.tone(dir.substring(MyApplication.BASE.length()) + "/late.mp3", 1, 440, new File(dir).getName() + " late", "Me", "Mine", "Pop");
            MediaScannerConnection.scanFile(Device.app(), new String[]{file.getPath()}, null, null);
            Device.until(() -> SongLoader.getSongListInFolder(Device.app(), dir).size() == 1);
        }
        // Each static Update_Data reloads its tab. Pages 2, 4 and 5 are merged, extracted and
        // converted, in the order of the dirs array.
        MergedMp3Fragment.Update_Data(creation);
        ExtractedFragment.Update_Data(creation);
        ConvertedFragment.Update_Data(creation);
        int[] tabs = {2, 4, 5};
        for (int i = 0; i < 3; i++) {
            RecyclerView rows = list(creation, tabs[i]);
            // The wait covers the asynchronous reload, and the list must also be visible, not left
            // hidden from the empty first load.
            Device.until(() -> rows.getChildCount() == 1);
            assertEquals(Arrays.asList(new File(dirs[i]).getName() + " late"), titles(rows));
            assertEquals(View.VISIBLE, rows.getVisibility());
        }
    }

    /** Taps record, waits the given seconds (the host's wall clock times the recording, its looper clock the chronometer), and taps again. */
    private static File record(RecoderActivity rec, int seconds) {
        Device.click(rec, R.id.btnRecord);
        File file = new File(RecordingService.mFilePath);
        TextView chronometer = rec.findViewById(R.id.chronometer);
        // A Chronometer ticks only in a shown window; Robolectric marks no window shown, where a device shows this one.
        chronometer.dispatchWindowVisibilityChanged(View.VISIBLE);
        try {
            // A real sleep, followed by advancing the looper clock by the same amount, so both
            // clocks move forward by the given seconds.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The chronometer must have moved while recording and must read 00:00 again after the stop
        // tap. The file must exist after the stop.
        assertNotEquals("00:00", chronometer.getText().toString());
        Device.click(rec, R.id.btnRecord);
        assertEquals("00:00", chronometer.getText().toString());
        assertTrue(file.isFile());
        return file;
    }

    /** The list of the pager's page at a position, once its songs are loaded. */
    private static RecyclerView list(FragmentActivity screen, int page) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The wait ends once an adapter is set and every item has a child view, so it
        // assumes that all rows fit on screen.
        View view = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.MusicViewPager + ":" + page).getView();
        RecyclerView list = view.findViewById(R.id.list);
        Device.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.songName)).getText().toString());
        }
        return titles;
    }

    /** Opens a row's menu and taps the item with the given text in the popup list. */
    private static void menu(FragmentActivity screen, View row, String item) {
        row.findViewById(R.id.menuimage).performClick();
        Device.idle();
        // The popup is the newest window added to the window manager, so it is taken from the end
        // of the list and searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(screen.getWindowManager())).getViews();
        ListView popup = find(windows.get(windows.size() - 1));
        for (int i = 0; i < popup.getCount(); i++) {
            // The popup's items are MenuItems, matched by their title text, and a click goes to
            // the first match.
            if (item.equals(((android.view.MenuItem) popup.getItemAtPosition(i)).getTitle().toString())) {
                popup.performItemClick(popup.getChildAt(i), i, popup.getItemIdAtPosition(i));
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * A depth-first search in the style of the other find, which returns the first ListView in the
     * tree or null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
