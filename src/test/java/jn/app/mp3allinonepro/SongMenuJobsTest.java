/*
 * Runs the music player's song-row popup menu and its search against a library of four songs:
 * Apple, Banana, Cherry and Date. Static helpers open the player, wait for a tab's list to show a
 * given number of rows, read row titles, tap a popup entry and move the main looper clock on.
 * Playback is checked through MusicPlayer's static state, so the service must be connected first,
 * which player() waits for. Row indices such as getChildAt(2) for Cherry rely on the A-Z order
 * that player() stores.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A song row's menu (play next, go to artist, go to album, share, delete) and
 * the player's search, on Device's library of four songs.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenuJobsTest {

    /**
     * DashBoard's Music player tile, with the playback service connected. The Songs tab is sorted
     * A-Z, as a sort chosen before is kept (also by an earlier test in this process).
     */
    static MusicPlayerActvity player(DashBoard dashBoard) {
        // Stored before the tap so the Songs tab loads in the default sort order. Rows 0 to 3 are
        // then Apple, Banana, Cherry and Date.
        PreferencesUtils.getInstance(dashBoard).setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        Device.click(dashBoard, R.id.MusicPlayerImageView);
        MusicPlayerActvity player = Device.follow(dashBoard, MusicPlayerActvity.class);
        // MusicPlayer.mService is a static that is set once the playback service is connected. The
        // track and play checks read through it, so they can't run before this.
        Device.until(() -> MusicPlayer.mService != null);
        return player;
    }

    /** The list of one of the player's tabs, once it shows that many rows. */
    static RecyclerView tab(MusicPlayerActvity player, Class<? extends Fragment> type, int rows) {
        // Returns the list of the first attached fragment of the asked class, and throws an
        // AssertionError when none is attached.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return rows(f.getView(), rows);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    static RecyclerView rows(View screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list);
        // Waits for an adapter and exactly that many child views. getChildCount counts the rows
        // laid out, not the adapter's items.
        Device.until(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    /**
     * Titles are read in child order, which is the order shown on screen.
     */
    static List<String> titles(RecyclerView list, int textId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return titles;
    }

    /** Opens a row's popup and taps the entry with that title. */
    static void menu(View row, String title) {
        // The menu shows as the application's latest popup window, and its content is a ListView.
        // An entry matches only when its toString text equals the title exactly.
        row.findViewById(R.id.menuimage).performClick();
        Device.idle();
        ListView items = (ListView) shadowOf(Device.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // performItemClick with a null view and position i as both position and id; the
                // list's item listener does the rest.
                items.performItemClick(null, i, i);
                Device.idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /** Lets the clock run, so delayed taps and playback move on. */
    static void later(long ms) {
        // Advances the main looper clock by ms and runs every task posted for that span, so
        // delayed taps and track changes happen without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void songMenuPlaysNextOpensArtistAndAlbumAndShares() {
        // Starts the first row, Apple, with the player already open.
        MusicPlayerActvity player = PlayerToolsJobsTest.playing(Device.dashboard(), 0);
        RecyclerView songs = tab(player, SongFragment.class, 4);
        assertEquals("Apple", MusicPlayer.getTrackName());
        // Cherry is row 2. After 2100 ms of clock the player has moved on from Apple to the queued
        // Cherry.
        menu(songs.getChildAt(2), "Play next");
        later(2100);
        assertEquals("Cherry", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());

        menu(songs.getChildAt(3), "Go to artist");
        ArtistInfoActivity artist = Device.follow(player, ArtistInfoActivity.class);
        // The artist screen lists only that artist's songs; Date's artist has Cherry and Date.
        assertEquals(Arrays.asList("Cherry", "Date"), titles(rows(artist.getWindow().getDecorView(), 2), R.id.songName));
        menu(songs.getChildAt(0), "Go to album");
        AlbumInfoActivity album = Device.follow(player, AlbumInfoActivity.class);
        assertEquals(Arrays.asList("Apple", "Banana"), titles(rows(album.getWindow().getDecorView(), 2), R.id.songName));

        menu(songs.getChildAt(1), "Share");
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is queried for OpenableColumns.SIZE, and that size must equal Banana's
        // file length on disk, so the share points at a2.mp3 itself.
        File banana = new File(Environment.getExternalStorageDirectory(), "Music/Alpha/a2.mp3");
        try (Cursor shared = Device.app().getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(banana.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** A row's menu entry Delete, confirmed in its dialog. */
    static void delete(View row) {
        // Opens the Delete entry, then presses the positive button of the confirmation dialog,
        // which is the latest dialog shown.
        menu(row, "Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void songMenuDeleteAfterConfirmingRemovesFileRowAndListEntries() {
        MusicPlayerActvity player = player(Device.dashboard());
        RecyclerView songs = tab(player, SongFragment.class, 4);
        File banana = new File(Environment.getExternalStorageDirectory(), "Music/Alpha/a2.mp3");
        List<Throwable> crashes = new ArrayList<>();
        // Collects exceptions that no code catches on any thread while the delete runs, taking one
        // level of cause, so a crash in a background step shows in the assertion. The handler is
        // reset before the asserts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e.getCause() != null ? e.getCause() : e));
        delete(songs.getChildAt(1));
        // The delete finishes off the main thread, so the test waits for the list to drop to three
        // rows.
        Device.until(() -> songs.getChildCount() == 3);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(new ArrayList<>(), crashes);
        assertEquals(Arrays.asList("Apple", "Cherry", "Date"), titles(songs, R.id.songName));
        assertFalse(banana.exists());
        assertEquals(3, SongLoader.getAllSongs(player).size());
        // Artist One's row is found by name and not by position. Once Banana is gone, that artist
        // has one album with one song.
        List<String> artists = titles(tab(player, ArtistFragment.class, 2), R.id.ArtistName);
        List<String> counts = titles(tab(player, ArtistFragment.class, 2), R.id.noofsongtext);
        assertEquals("1 albums   |   1 songs", counts.get(artists.indexOf("Artist One")));
    }

    @Test
    public void queuePlaysNextInOrderAndNeverReachesADeletedSong() {
        MusicPlayerActvity player = PlayerToolsJobsTest.playing(Device.dashboard(), 0);
        RecyclerView songs = tab(player, SongFragment.class, 4);
        // Date is queued first, then Cherry. The Cherry assertion below shows that each Play next
        // goes right after the current song, giving Apple, Cherry, Date.
        menu(songs.getChildAt(3), "Play next");
        menu(songs.getChildAt(2), "Play next");
        later(2100);
        assertEquals("Cherry", MusicPlayer.getTrackName());
        // Deletes Date, which is row 3 and still in the queue.
        delete(songs.getChildAt(3));
        List<String> heard = new ArrayList<>();
        // Samples the player after each stretch of clock. The expected list shows the deleted Date
        // is never reached and playback stops on Cherry.
        for (long ms : new long[]{4100, 3100, 4100}) {
            later(ms);
            heard.add(MusicPlayer.getTrackName() + (MusicPlayer.isPlaying() ? "" : " (stopped)"));
        }
        assertEquals(Arrays.asList("Banana", "Cherry", "Cherry (stopped)"), heard);
    }

    @Test
    public void searchFiltersByTitleAndATapPlaysThatSong() {
        MusicPlayerActvity player = player(Device.dashboard());
        shadowOf(player).clickMenuItem(R.id.search);
        SearchActivity search = Device.follow(player, SearchActivity.class);
        SearchView field = (SearchView) search.findViewById(R.id.search);
        // An earlier search in this process may still be shown (the screen keeps its last query).
        RecyclerView found = search.findViewById(R.id.list);
        // Waits only for an adapter, not a row count, since an earlier query may still be shown.
        Device.until(() -> found.getAdapter() != null);
        // " CH" with a leading space and upper case must still match Cherry, so the filter is held
        // to trimming and ignoring case.
        field.setQuery(" CH", false);
        Device.until(() -> found.getChildCount() == 1);
        assertEquals(Arrays.asList("Cherry"), titles(found, R.id.songName));
        // An empty query shows all four songs again.
        field.setQuery("", false);
        Device.until(() -> found.getChildCount() == 4);
        // "a" matches Apple, Banana and Date but not Cherry; row 2 of the result is Date, which
        // the tap below plays.
        field.setQuery("a", false);
        Device.until(() -> found.getChildCount() == 3);
        assertEquals(Arrays.asList("Apple", "Banana", "Date"), titles(found, R.id.songName));
        found.getChildAt(2).performClick();
        later(300);
        assertEquals("Date", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        search.onBackPressed();
    }
}
