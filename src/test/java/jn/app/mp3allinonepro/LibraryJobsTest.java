/*
 * Drives the music player's library tabs end to end under Robolectric. Each test starts DashBoard
 * on songs made by ffmpeg, opens the player from its tile and selects pager pages. It reads the
 * laid-out RecyclerView rows as comma-joined text and matches that against regular expressions.
 * The helpers pump the main looper through Device.until, so background loading and media scans
 * settle before any check. Sort choices persist in PreferencesUtils across tests, so an @After
 * step restores the MediaStore default orders. Popup menus and dialogs are reached as the last
 * window or latest dialog, so each must be read right after the tap that shows it.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.robolectric.Robolectric;
import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library tabs of the music player, their sorts, detail screens and playlists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /** DashBoard on Device's library, with a fifth song if asked: Coconut by Artist Three, album Zeta, 2001, 2.5 s. */
    static DashBoard dashboard(boolean fifth) {
        // Device.dashboard has already waited for the four library songs to be indexed, so a file
        // added afterwards has to be scanned on its own.
        DashBoard dashBoard = Device.dashboard();
        if (fifth) {
            File file = new File(Environment.getExternalStorageDirectory(), "Music/Zeta/c.mp3");
            file.getParentFile().mkdirs();
            // Unlike Device.tone, this sets a date tag and no genre; the year sorts below rely on
            // Coconut being the only dated song.
            Device.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=700:duration=2.5", "-metadata", "title=Coconut",
                    "-metadata", "artist=Artist Three", "-metadata", "album=Zeta", "-metadata", "date=2001", file.getPath());
            // No scan callback is given; the next line polls the loader instead until the new row
            // appears.
            MediaScannerConnection.scanFile(Device.app(), new String[]{file.getPath()}, null, null);
            // Five means the four library songs plus Coconut; a scan that never lands fails with
            // Device.until's timeout.
            Device.until(() -> SongLoader.getAllSongs(Device.app()).size() == 5);
        }
        return dashBoard;
    }

    /** The music player, opened from DashBoard's tile. */
    static MusicPlayerActvity player(DashBoard dashBoard) {
        // follow reads the intent started by the latest tap, so it has to come straight after this
        // click.
        Device.click(dashBoard, R.id.MusicPlayerImageView);
        return Device.follow(dashBoard, MusicPlayerActvity.class);
    }

    /** The list of a tab, selected in the pager: the list of the page shown, once it has an adapter. */
    static RecyclerView tab(MusicPlayerActvity player, int page) {
        ViewPager pager = player.findViewById(R.id.MusicViewPager);
        // Selecting the page and idling lets the pager create and attach that page's fragment
        // before the fragments are searched.
        pager.setCurrentItem(page);
        Device.idle();
        // The fragment manager also holds pages kept offscreen; a parent equal to the pager plus
        // the visible hint picks the page actually shown.
        for (Fragment tab : player.getSupportFragmentManager().getFragments()) {
            if (tab.getView() != null && tab.getView().getParent() == pager && tab.getUserVisibleHint()) {
                RecyclerView list = tab.getView().findViewById(R.id.list);
                // The adapter is set once the tab has loaded its data, so the list is polled
                // rather than read at once.
                Device.until(() -> list.getAdapter() != null);
                return list;
            }
        }
        // Reached when no attached fragment reports itself visible, for example for a page index
        // the pager does not have.
        throw new AssertionError("no page " + page);
    }

    /** The texts of one view of every row, laid out on a phone-sized screen: "Apple,Banana,". */
    static String rows(RecyclerView list, int textId) {
        // A RecyclerView creates its row children only after measure and layout. The fixed 1080 by
        // 1920 size decides how many rows exist to be read, and five short rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row ends with a comma, so two rows read "Apple,Banana," and an empty list
            // reads "".
            rows.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(',');
        }
        return rows.toString();
    }

    /** Waits until the rows match; fails with what they show. */
    static void shows(RecyclerView list, int textId, String regex) {
        // Polls until the joined rows match the pattern.
        try {
            Device.until(() -> rows(list, textId).matches(regex));
        } catch (AssertionError e) {
            // After a timeout this comparison puts the expected pattern and the rows actually
            // shown side by side in the failure.
            assertEquals(regex, rows(list, textId));
        }
    }

    /** The row whose view textId shows text. */
    static View row(RecyclerView list, int textId, String text) {
        // Called only for its layout pass, so that the children searched below exist.
        rows(list, textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // rows is called again here just to list what the rows do show in the failure message.
        throw new AssertionError(text + " not in " + rows(list, textId));
    }

    /** Taps the item with this id in the popup menu shown last. */
    static void popup(int itemId) {
        // The popup opened last is the newest window view, and its ListView adapter returns
        // MenuItems, whose ids are compared below.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Only the position matters to the list's item listener here, so no row view is
                // passed.
                items.performItemClick(null, i, 0);
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /**
     * Searches depth first, testing the view itself before its children in order; returns the
     * first match, or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper ms further (delayed taps and posts). */
    static void later(long ms) {
        // Unlike Device.idle, this moves the looper clock forward, so tasks posted with a delay up
        // to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sort orders are stored preferences that survive into later tests; songsTabSorts ends on the
     * album sort, which would otherwise become the next test's starting order.
     */
    @After
    public void defaultSorts() {
        PreferencesUtils prefs = PreferencesUtils.getInstance(Device.app());
        prefs.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        prefs.setAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        prefs.setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    /** The Songs tab lists every song; each sort of its menu reorders it and is kept. */
    @Test
    public void songsTabSorts() {
        // The fifth song is needed because it is the only one with a year and has its own album
        // and artist.
        DashBoard dashBoard = dashboard(true);
        MusicPlayerActvity player = player(dashBoard);
        RecyclerView songs = tab(player, 0);
        shows(songs, R.id.songName, "Apple,Banana,Cherry,Coconut,Date,");
        // Each pair holds a menu id and the row pattern it should give. Alternations cover ties
        // left open, such as two songs sharing an artist. Duration runs longest first: Cherry 4 s,
        // Banana 3, Coconut 2.5, Apple 2, Date 1.5.
        Object[][] sorts = {
                {R.id.menu_sort_by_za, "Date,Coconut,Cherry,Banana,Apple,"},
                {R.id.menu_sort_by_year, "Coconut,.*"},
                {R.id.menu_sort_by_duration, "Cherry,Banana,Coconut,Apple,Date,"},
                {R.id.menu_sort_by_artist, "(Apple|Banana),(Apple|Banana),Coconut,(Cherry|Date),(Cherry|Date),"},
                {R.id.menu_sort_by_az, "Apple,Banana,Cherry,Coconut,Date,"},
                {R.id.menu_sort_by_album, "(Apple|Banana),(Apple|Banana),(Cherry|Date),(Cherry|Date),Coconut,"}};
        for (Object[] sort : sorts) {
            // clickMenuItem returns false when no menu item handled the id, so this also checks
            // that the sort exists.
            assertTrue(shadowOf(player).clickMenuItem((Integer) sort[0]));
            shows(songs, R.id.songName, (String) sort[1]);
        }
        // Opened again, the Songs tab keeps the last order chosen.
        player.finish();
        // sorts[5] is the album sort applied last; a new player opened from the same DashBoard
        // must start in that order.
        shows(tab(player(dashBoard), 0), R.id.songName, (String) sorts[5][1]);
    }

    static void sort(Activity player, RecyclerView list, int textId, int menuId, String regex) {
        assertTrue(shadowOf(player).clickMenuItem(menuId));
        shows(list, textId, regex);
    }

    /** Taps the row showing text; the screen it starts, with its list shown. */
    static RecyclerView open(Activity from, RecyclerView list, int textId, String text, Class<? extends Activity> screen, String songs) {
        // The tap starts the detail screen, follow builds it from that intent, and its songs are
        // checked under its own list id.
        row(list, textId, text).performClick();
        RecyclerView detail = Device.follow(from, screen).findViewById(R.id.list);
        shows(detail, R.id.songName, songs);
        return detail;
    }

    /** Artists and Albums tabs with their sorts; a row of each tab opens its screen with its songs. */
    @Test
    public void tabsOpenTheirScreens() {
        MusicPlayerActvity player = player(dashboard(true));
        RecyclerView artists = tab(player, 1);
        // Default artist order is plain text order, which puts Three before Two.
        shows(artists, R.id.ArtistName, "Artist One,Artist Three,Artist Two,");
        sort(player, artists, R.id.ArtistName, R.id.menu_sort_by_za, "Artist Two,Artist Three,Artist One,");
        // One and Two have two songs each and Three has one, so only the last place is fixed.
        sort(player, artists, R.id.ArtistName, R.id.menu_sort_by_number_of_songs, "Artist (One|Two),Artist (One|Two),Artist Three,");
        // (Each artist has one album, so the number-of-albums sort has no order to show here.)
        open(player, artists, R.id.ArtistName, "Artist Two", ArtistInfoActivity.class, "Cherry,Date,");
        RecyclerView albums = tab(player, 2);
        shows(albums, R.id.albumImageName, "Alpha,Beta,Zeta,");
        sort(player, albums, R.id.albumImageName, R.id.menu_sort_by_za, "Zeta,Beta,Alpha,");
        // Albums by artist name: Alpha (Artist One), Zeta (Artist Three), Beta (Artist Two).
        sort(player, albums, R.id.albumImageName, R.id.menu_sort_by_artist, "Alpha,Zeta,Beta,");
        sort(player, albums, R.id.albumImageName, R.id.menu_sort_by_number_of_songs, "(Alpha|Beta),(Alpha|Beta),Zeta,");
        sort(player, albums, R.id.albumImageName, R.id.menu_sort_by_year, "Zeta,.*");
        open(player, albums, R.id.albumImageName, "Alpha", AlbumInfoActivity.class, "Apple,Banana,");
        // Page 3 lists genres and page 5 folders; Jazz holds Beta's songs and the Zeta folder only
        // Coconut.
        open(player, tab(player, 3), R.id.instanceTitle, "Jazz", GenreInfoActivity.class, "Cherry,Date,");
        open(player, tab(player, 5), R.id.FolderName, "Zeta", FolderInfoDetailActivity.class, "Coconut,");
    }

    /** Songs and Artists tabs loaded on an empty library list what a later reload finds; two folders of one name under two parents are two rows. */
    @Test
    public void emptyTabsFillOnReloadAndSameNamedFoldersStayApart() {
        // Built without Device.dashboard, so no library exists and the start-up scan finds
        // nothing; the service reset mirrors what Device.dashboard does.
        Device.grantAll();
        MusicPlayer.mService = null;
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        MusicPlayerActvity player = player(dashBoard);
        // Both tabs are loaded while the library is still empty.
        RecyclerView songs = tab(player, 0), artists = tab(player, 1);
        // The same folder name, Zeta, sits under two parents, Music and Download.
        File apple = Device.tone("Music/Zeta/a.mp3", 1, 300, "Apple", "Artist One", "Zeta", "Pop");
        File banana = Device.tone("Download/Zeta/b.mp3", 1, 400, "Banana", "Artist Two", "Zeta", "Pop");
        MediaScannerConnection.scanFile(Device.app(), new String[]{apple.getPath(), banana.getPath()}, null, null);
        Device.until(() -> SongLoader.getAllSongs(Device.app()).size() == 2);
        // These static calls reload the tabs already shown; without them the lists would keep the
        // empty results loaded earlier.
        SongFragment.Update_Data(player);
        ArtistFragment.UpdateArtistList();
        shows(songs, R.id.songName, "Apple,Banana,");
        shows(artists, R.id.ArtistName, "Artist One,Artist Two,");
        // A new player's folder page must show one row per parent folder even though both are
        // named Zeta.
        shows(tab(player(dashBoard), 5), R.id.FolderName, "Zeta,Zeta,");
    }

    /** Playlists: a playlist made on the Playlist tab, filled from a song's and an album's menu, opened, one song removed. */
    @Test
    public void playlists() {
        MusicPlayerActvity player = player(dashboard(false));
        RecyclerView playlists = tab(player, 4);
        player.findViewById(R.id.CreateNewPlaylistLayout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.CreateLayout).performClick();
        // An empty name sets the error text and leaves the dialog open.
        assertEquals(player.getString(R.string.playlist_name_error), ((TextView) create.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.NewPlaylistNameEditText)).setText("Mix");
        create.findViewById(R.id.CreateLayout).performClick();
        assertEquals(player.getString(R.string.created_playlist), ShadowToast.getTextOfLatestToast());
        // The new playlist shows as the only row, with zero songs.
        shows(playlists, R.id.noofsongtext, "0 songs,");

        row(tab(player, 0), R.id.songName, "Apple").findViewById(R.id.menuimage).performClick();
        popup(4);
        addTo("Mix");
        // Beta holds Cherry and Date, so the playlist grows from one song to three.
        row(tab(player, 2), R.id.albumImageName, "Beta").findViewById(R.id.menuimage).performClick();
        popup(2);
        addTo("Mix");

        // The Playlist tab is fetched again after the other tabs were shown.
        playlists = tab(player, 4);
        shows(playlists, R.id.noofsongtext, "3 songs,");
        // A playlist row shows its name in the view with id ArtistName.
        RecyclerView songs = open(player, playlists, R.id.ArtistName, "Mix", PlaylistInfoActivity.class, "Apple,Cherry,Date,");
        row(songs, R.id.songName, "Cherry").findViewById(R.id.menuimage).performClick();
        // The remove item asks for confirmation, which the positive button on the next line gives.
        popup(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shows(songs, R.id.songName, "Apple,Date,");
        // Removing a song in the detail screen also updates the count on the Playlist tab.
        shows(playlists, R.id.noofsongtext, "2 songs,");
    }

    /** Picks the playlist in the add-to-playlist dialog shown last. */
    static void addTo(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The add dialog lists playlists as rows whose titles sit in the dialog library's md_title
        // view.
        row(dialog.getRecyclerView(), com.afollestad.materialdialogs.R.id.md_title, name).performClick();
        Device.idle();
        assertEquals(Device.app().getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
    }
}
