/*
 * Drives the cutter and merger screens through their own views under Robolectric, then checks what
 * lands on disk, in MediaStore and in the default sounds. Static helpers act on the UI: save fills
 * the save dialog, type fills a search field, step moves cut points and drag reorders the merge
 * list. Others read results back: flags, defaultSound and seconds, plus decoded, which runs ffmpeg
 * on the host. The asserts expect a library where Apple is Music/Alpha/a1.mp3, Banana is
 * Music/Alpha/a2.mp3, Cherry is Music/Beta/b1.mp3 and Date is Music/Beta/b2.mp3.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cut a song (music, ringtone) and merge songs; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CutMergeJobsTest {

    /**
     * Paths in these tests are relative to the external storage root, so "Music/Alpha/a1.mp3"
     * names a file under it.
     */
    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Fills the save dialog (file_savedialog) shown last with a name and a type position, and taps save. */
    static Dialog save(String name, int type) {
        // Takes the dialog shown most recently, so this must run right after the tap that opens
        // the save dialog. The name is set before save is tapped so the check on it sees the new
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        dialog.findViewById(R.id.linear_yes).performClick();
        // Lets the work posted by the save click run before the caller checks files or dialogs.
        Device.idle();
        return dialog;
    }

    /** Types a query into SearchActivity's search field. */
    static void type(SearchActivity search, String query) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        Device.idle();
    }

    /** The save-type flags set on a file's MediaStore row, e.g. "is_ringtone". */
    static String flags(File file) {
        // Names are appended in column order. A row with only the ringtone flag yields
        // "is_ringtone", and one with music and ringtone set would yield "is_musicis_ringtone".
        String[] types = {"is_music", "is_alarm", "is_notification", "is_ringtone"};
        String set = "";
        try (Cursor c = Device.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, types,
                "_data=?", new String[]{file.getPath()}, null)) {
            // A file with no MediaStore row fails here instead of reading as having no flags.
            assertTrue(file + " has no row", c.moveToFirst());
            for (int i = 0; i < types.length; i++) {
                set += c.getInt(i) == 1 ? types[i] : "";
            }
        }
        return set;
    }

    /** The file behind the default sound of a kind (RingtoneManager.TYPE_*). */
    static String defaultSound(int kind) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(Device.app(), kind);
        try (Cursor c = Device.app().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            // Null when the query finds no row behind the default's URI.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The songs decoded by ffmpeg to raw 16-bit 44.1 kHz stereo PCM, one after another: every frame of each. */
    static byte[] decoded(String... paths) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String path : paths) {
            // Each file is decoded by its own ffmpeg process writing raw PCM to standard output.
            // readAllBytes reads until that stream ends, so each song's bytes follow the previous
            // one's with nothing between. Forcing format, channel count and rate makes different
            // inputs comparable byte for byte.
            all.write(new ProcessBuilder("ffmpeg", "-v", "quiet", "-i", storage(path).getPath(), "-f", "s16le", "-ac", "2",
                    "-ar", "44100", "-").start().getInputStream().readAllBytes());
        }
        return all.toByteArray();
    }

    /** Waits for a "now" screen or editor to finish its work; returns the preview it opens, on the file it made. */
    static SongPreviewActivity preview(Activity worker, File made) {
        // The worker finishes once its job is done. The preview it opens must then carry the made
        // file's path in its "newsonguri" extra.
        Device.until(worker::isFinishing);
        SongPreviewActivity preview = Device.follow(worker, SongPreviewActivity.class);
        assertEquals(made.getPath(), preview.getIntent().getStringExtra("newsonguri"));
        return preview;
    }

    /** The percentage a "now" screen (layout activity_mixing) shows. */
    static int percent(Activity now) {
        // Strips the percent sign, so "95%" gives 95; any other text in the view makes parseInt
        // throw.
        return Integer.parseInt(((TextView) now.findViewById(R.id.ProgressCountTextView)).getText().toString().replace("%", ""));
    }

    /**
     * Opens the editor straight on a file, skipping the song lists; the "key" extra carries the
     * absolute path.
     */
    static RingdroidEditActivity editor(String path) {
        return Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(Device.app(), RingdroidEditActivity.class).putExtra("key", storage(path).getPath())).setup().get();
    }

    /** Moves a cut point (R.id.StartPointLayout or EndPointLayout) by whole seconds with its -1 s / +1 s buttons. */
    static void step(Activity editor, int point, int seconds) {
        // One click per second moved, and the sign only picks the button: -2 clicks
        // PointDownImageView twice, and 0 clicks nothing.
        for (int i = 0; i < Math.abs(seconds); i++) {
            editor.findViewById(point).findViewById(seconds > 0 ? R.id.PointUpImageView : R.id.PointDownImageView).performClick();
        }
    }

    static double seconds(File file) {
        // Parses the probed duration, e.g. "2.000000" gives 2.0.
        return Double.parseDouble(Device.probe(file, "format=duration"));
    }

    @Test
    public void cutsASongFromTheListSearchOrAFolderAsRingtoneOrMusic() {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.AudioCutterImageView);
        Mp3Cutter cutter = Device.follow(dashBoard, Mp3Cutter.class);

        Device.row(cutter, R.id.DialogSongListView, "Cherry").performClick();
        RingdroidEditActivity editor = Device.follow(cutter, RingdroidEditActivity.class);
        step(editor, R.id.StartPointLayout, 1);
        step(editor, R.id.EndPointLayout, -1);
        Device.click(editor, R.id.SaveCutTextView);
        // A blank name must keep the dialog open and show name_required, so nothing is saved until
        // a real name is given.
        Dialog dialog = save(" ", 3);
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.name_required), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        save("ring", 3);
        File ring = new File(MyApplication.TRIMMED_AUDIO_PATH, "ring.mp3");
        preview(editor, ring);
        // Moving the start 1 s later and the end 1 s earlier must leave a 2 s part.
        assertEquals(2.0, seconds(ring), 0.1);
        assertEquals("is_ringtone", flags(ring));
        // Saving as ringtone also makes the cut the default ringtone.
        assertEquals(ring.getPath(), defaultSound(RingtoneManager.TYPE_RINGTONE));

        shadowOf(cutter).clickMenuItem(R.id.search);
        SearchActivity search = Device.follow(cutter, SearchActivity.class);
        type(search, "dat");
        Device.row(search, R.id.list, "Date").performClick();
        editor = Device.follow(search, RingdroidEditActivity.class);
        // The search result opens the editor on the song's own file, passed in "key".
        assertEquals(storage("Music/Beta/b2.mp3").getPath(), editor.getIntent().getStringExtra("key"));

        shadowOf(cutter).clickMenuItem(R.id.folder);
        Device.pick(cutter, "Music/", "Alpha/", "a2.mp3");
        editor = Device.follow(cutter, RingdroidEditActivity.class);
        // With the points left where the editor puts them, the cut of a2.mp3 keeps its full 3 s.
        Device.click(editor, R.id.SaveCutTextView);
        save("tune", 0);
        File tune = new File(MyApplication.TRIMMED_AUDIO_PATH, "tune.mp3");
        preview(editor, tune);
        assertEquals(3.0, seconds(tune), 0.1);
        assertEquals("is_music", flags(tune));
        // A music save leaves the ringtone default on the earlier ringtone cut.
        assertEquals(ring.getPath(), defaultSound(RingtoneManager.TYPE_RINGTONE));
    }

    /** The part runs from the start point to the end point, also where the decimal mark is a comma. */
    @Test
    @Config(qualifiers = "de")
    public void aCutTakesThePartBetweenItsPoints() {
        // 2 s of silence, then 2 s of tone: only a cut that starts at 2 s is all tone
        Device.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "aevalsrc=if(gte(t\\,2)\\,sin(2*PI*440*t)\\,0):d=4",
                "-ac", "2", storage("step.mp3").getPath());
        RingdroidEditActivity editor = editor("step.mp3");
        // Two +1 s clicks put the start at 2 s, so the saved part should be all tone and no
        // silence.
        step(editor, R.id.StartPointLayout, 2);
        Device.click(editor, R.id.SaveCutTextView);
        save("part", 0);
        File part = new File(MyApplication.TRIMMED_AUDIO_PATH, "part.mp3");
        // Only waits for the editor to finish; no preview is checked here.
        Device.until(editor::isFinishing);
        assertEquals(2.0, seconds(part), 0.1);
        String volume = Device.run("ffmpeg", "-i", part.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // With (?s) the dots also cross line breaks, so the whole ffmpeg log is replaced by the
        // captured mean_volume number. If no such line appears, the whole log reaches parseDouble
        // and the test fails there.
        double mean = Double.parseDouble(volume.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
        // A mean above -10 dB means the part is tone; a part that included the leading silence
        // would pull the mean down.
        assertTrue(volume, mean > -10);
    }

    /** Alarm and notification cuts carry their own flag and become the default of their own kind. */
    @Test
    public void eachSaveTypeMarksItsKind() {
        Device.tone("Music/b2.mp3", 1.5, 600, "Date", "Artist Two", "Beta", "Jazz");
        int[] kinds = {RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] flags = {"is_alarm", "is_notification"};
        // Positions 1 and 2 map to kinds and flags at index type - 1, so position 1 is checked as
        // alarm and 2 as notification.
        for (int type = 1; type <= 2; type++) {
            RingdroidEditActivity editor = editor("Music/b2.mp3");
            Device.click(editor, R.id.SaveCutTextView);
            save("cut" + type, type);
            File cut = new File(MyApplication.TRIMMED_AUDIO_PATH, "cut" + type + ".mp3");
            Device.until(editor::isFinishing);
            assertEquals(flags[type - 1], flags(cut));
            assertEquals(cut.getPath(), defaultSound(kinds[type - 1]));
        }
        // Neither save touches the ringtone default, which stays unset in this test.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(Device.app(), RingtoneManager.TYPE_RINGTONE));
    }

    /** Drags a row by its handle and drops it where another row is. */
    static void drag(View list, View handle, View onto) {
        // Window coordinates are made relative to the list, because dispatchTouchEvent on the list
        // takes the list's own coordinates.
        int[] from = new int[2], to = new int[2], origin = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(from);
        onto.getLocationInWindow(to);
        // Touches the middle of the handle. The move shifts y by the gap between the handle's top
        // and the target row's top, so the finger lands on the target row.
        float x = from[0] - origin[0] + handle.getWidth() / 2f, y = from[1] - origin[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share one time and one x, and the row is dragged with a single move
        // before it is dropped.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + to[1] - from[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + to[1] - from[1], 0));
        Device.idle();
    }

    static List<String> titles(List<Song> songs) {
        // Titles in list order, so an order can be compared as one string.
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void mergesPickedSongsInTheirOrderThenPreviews() throws Exception {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.AudioMergerImageView);
        MergeMp3 merge = Device.follow(dashBoard, MergeMp3.class);
        View screen = merge.getWindow().getDecorView();
        Device.click(merge, R.id.MergeAudioLayout);
        // With no songs, merge shows min_songs and starts nothing.
        assertNotNull(Device.find(screen, merge.getString(R.string.min_songs)));
        assertNull(shadowOf(merge).getNextStartedActivity());

        Device.click(merge, R.id.AddAudiolayout);
        ChooseSongForMergeActivity choose = Device.follow(merge, ChooseSongForMergeActivity.class);
        // The chooser opens without requesting a permission.
        assertNull(shadowOf(choose).getLastRequestedPermission());
        Device.row(choose, R.id.DialogSongListView, "Apple").performClick();
        // Tapping a row opens a sheet, and AddInListTextView adds that song; Device.result then
        // brings the chooser's answer back to merge.
        ShadowDialog.getLatestDialog().findViewById(R.id.AddInListTextView).performClick();
        Device.result(merge, choose);
        shadowOf(merge).clickMenuItem(R.id.search);
        SearchActivity search = Device.follow(merge, SearchActivity.class);
        type(search, "ban");
        Device.row(search, R.id.list, "Banana").performClick();
        Device.result(merge, search);
        shadowOf(merge).clickMenuItem(R.id.folder);
        Device.pick(merge, "Music/", "Alpha/", "a1.mp3");
        // a1.mp3 is Apple's file and already in the list, so the folder pick is refused with
        // song_already_present.
        assertNotNull(Device.find(screen, merge.getString(R.string.song_already_present)));
        Device.click(merge, R.id.AddAudiolayout);
        choose = Device.follow(merge, ChooseSongForMergeActivity.class);
        SplitExtractJobsTest.menuItem(choose, R.id.refresh);
        Device.follow(choose, ScanActivity.class);
        SplitExtractJobsTest.menuItem(choose, R.id.folder);
        Device.pick(choose, "Music/", "Beta/", "b1.mp3");
        Device.result(merge, choose);
        // Songs keep the order they were added in, whatever screen each came from.
        assertEquals("[Apple, Banana, Cherry]", titles(MergeMp3.MergeSongArrayList).toString());

        View list = merge.findViewById(R.id.Mp3ContentLayout);
        // Dropping Apple's handle on Cherry moves Apple to Cherry's place at the end.
        drag(list, Device.row(merge, R.id.Mp3ContentLayout, "Apple").findViewById(R.id.reorder), Device.row(merge, R.id.Mp3ContentLayout, "Cherry"));
        assertEquals("[Banana, Cherry, Apple]", titles(MergeMp3.MergeSongArrayList).toString());
        // Removing Cherry leaves Banana then Apple, the order the merge must follow.
        Device.row(merge, R.id.Mp3ContentLayout, "Cherry").findViewById(R.id.crossimage).performClick();
        Device.idle();

        Device.click(merge, R.id.MergeAudioLayout);
        save("joined", 3);
        MergingNowActivity now = Device.follow(merge, MergingNowActivity.class);
        // MergingNowActivity receives the edited order in its "Mergerlist" extra.
        assertEquals("[Banana, Apple]", titles(now.getIntent().<Song>getParcelableArrayListExtra("Mergerlist")).toString());
        File joined = new File(MyApplication.MERGED_AUDIO_PATH, "joined.mp3");
        preview(now, joined);
        // The now screen shows at least 90% by the time its preview has opened.
        assertTrue(percent(now) >= 90);
        // On this host the encoder passes PCM through: the file is the joined PCM, 3 s + 2 s at 44.1 kHz stereo
        byte[] expected = decoded("Music/Alpha/a2.mp3", "Music/Alpha/a1.mp3");
        // One second is 176400 bytes: 44100 frames × 2 channels × 2 bytes. So 882000 bytes is 5 s,
        // Banana's 3 s followed by Apple's 2 s.
        assertEquals(5.0, expected.length / 176400.0, 0.01);
        // The merged file must equal that PCM byte for byte, so both the order and every frame
        // count.
        assertArrayEquals(expected, Files.readAllBytes(joined.toPath()));
        // Save position 3 marks the merged file as a ringtone too.
        assertEquals("is_ringtone", flags(joined));
    }

    /** Merge: the chooser's preview frees each player it replaces, survives refused focus, and a delete after a reload leaves the shown list; a cross tapped twice removes one song. */
    @Test
    public void chooserPreviewAndDeleteAndTheMergeListsCross() {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.AudioMergerImageView);
        MergeMp3 merge = Device.follow(dashBoard, MergeMp3.class);
        Device.click(merge, R.id.AddAudiolayout);
        ChooseSongForMergeActivity choose = Device.follow(merge, ChooseSongForMergeActivity.class);
        AudioManager audio = (AudioManager) choose.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request fails, and the taps after it must still leave a working preview.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Device.row(choose, R.id.DialogSongListView, "Apple").performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        LibraryJobsTest.later(1500);
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        Device.idle();
        // Reads the chooser's private player field; once focus is granted, the tap before idle
        // starts playback.
        MediaPlayer first = ReflectionHelpers.getField(choose, "player");
        assertTrue(first.isPlaying());
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        // Two more taps replace that player, and the first one must have been released, reaching
        // state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        sheet.dismiss();
        Device.idle();

        // Typing "a" and then clearing the query reloads the full list before the delete.
        ReflectionHelpers.<SearchView>getField(choose, "searchView").setQuery("a", false);
        ReflectionHelpers.<SearchView>getField(choose, "searchView").setQuery("", false);
        Device.idle();
        LibraryJobsTest.row(choose.findViewById(R.id.DialogSongListView), R.id.songName, "Banana").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DeleteTextView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.idle();
        RecyclerView shown = choose.findViewById(R.id.DialogSongListView);
        // Banana leaves the shown list while the others keep their order; the rows string puts a
        // comma after each title.
        assertEquals("Apple,Cherry,Date,", LibraryJobsTest.rows(shown, R.id.songName));

        Device.row(choose, R.id.DialogSongListView, "Apple").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.AddInListTextView).performClick();
        Device.result(merge, choose);
        Device.click(merge, R.id.AddAudiolayout);
        choose = Device.follow(merge, ChooseSongForMergeActivity.class);
        Device.row(choose, R.id.DialogSongListView, "Cherry").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.AddInListTextView).performClick();
        Device.result(merge, choose);
        View cross = Device.row(merge, R.id.Mp3ContentLayout, "Apple").findViewById(R.id.crossimage);
        // Two taps on the same cross before the list refreshes must remove only Apple, not Cherry
        // as well.
        cross.performClick();
        cross.performClick();
        Device.idle();
        assertEquals("[Cherry]", titles(MergeMp3.MergeSongArrayList).toString());
    }
}
