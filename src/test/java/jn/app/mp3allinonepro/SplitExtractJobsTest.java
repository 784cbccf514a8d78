/*
 * Exercises the audio splitter and the video sound extractor from start to finish. Each test
 * reaches its screen from the dashboard's More tools, taps through, lets the job run, and then
 * checks the written files with Device.probe along with the dialogs, toasts and started screens.
 * The failure tests overwrite the source with text before starting, and expect a toast starting
 * with job_failed and no success step. menuItem taps a toolbar item, and videoList makes a test
 * clip with ffmpeg before the dashboard starts.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.media.MediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplitExtractJobsTest {

    /** The splitter's song list, opened from More tools on Device's library. */
    static AudioSplitter splitterPicker() {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.MoreToolImageView);
        MoredashboardActivity more = Device.follow(dashBoard, MoredashboardActivity.class);
        Device.click(more, R.id.AudioSplitterImageView);
        return Device.follow(more, AudioSplitter.class);
    }

    @Test
    public void splitsASongInTwoAtTheChosenPoint() {
        AudioSplitter picker = splitterPicker();
        Device.row(picker, R.id.DialogSongListView, "Cherry").performClick();
        AudioSplitterActivity splitter = Device.follow(picker, AudioSplitterActivity.class);
        // Cherry's split point starts at 00:02, and SplitUp raises it by one second to 00:03.
        assertEquals("00:02", ((TextView) splitter.findViewById(R.id.SplitDurationTextview)).getText().toString());
        Device.click(splitter, R.id.SplitUpImageView);
        assertEquals("00:03", ((TextView) splitter.findViewById(R.id.SplitDurationTextview)).getText().toString());
        Device.click(splitter, R.id.SplitAudionowTextView);
        // The split runs off the main thread; the result dialog appears only when it is done.
        Device.until(() -> ShadowDialog.getLatestDialog() != null);

        File source = new File(Environment.getExternalStorageDirectory(), "Music/Beta/b1.mp3");
        // Each part is named from the title, then Mp3allInOne, then the part number.
        File part1 = new File(MyApplication.SPLIT_PATH, "CherryMp3allInOne1.mp3");
        File part2 = new File(MyApplication.SPLIT_PATH, "CherryMp3allInOne2.mp3");
        double d1 = Double.parseDouble(Device.probe(part1, "format=duration"));
        double d2 = Double.parseDouble(Device.probe(part2, "format=duration"));
        // The two parts must add up to the source's length within 0.1 s, and the first part must
        // last the chosen 3 s.
        assertEquals(Double.parseDouble(Device.probe(source, "format=duration")), d1 + d2, 0.1);
        assertEquals(3.0, d1, 0.1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splitter.getString(R.string.sucess_message), ((TextView) dialog.findViewById(R.id.msgtext)).getText().toString());
        dialog.findViewById(R.id.okbtnindialog).performClick();
        // OK on the success dialog finishes the splitter.
        assertTrue(splitter.isFinishing());

        // the picker's menu: refresh runs the scan screen, folder opens the split screen on the picked file
        menuItem(picker, R.id.refresh);
        // Refresh starts ScanActivity from the picker.
        Device.follow(picker, ScanActivity.class);
        menuItem(picker, R.id.folder);
        // Walks the file picker into Music/Beta and picks b2.mp3, which is the song titled Date.
        Device.pick(picker, "Music/", "Beta/", "b2.mp3");
        splitter = Device.follow(picker, AudioSplitterActivity.class);
        assertEquals("Date", splitter.getIntent().<Song>getParcelableExtra("songmodel").title);
    }

    /** Split: a replay after the end and a screen ended without back free the preview's player; a file that ffmpeg can't split is told, with no success dialog. */
    @Test
    public void splitterFreesItsPlayersAndTellsAFailedSplit() throws Exception {
        AudioSplitter picker = splitterPicker();
        Device.row(picker, R.id.DialogSongListView, "Date").performClick();
        // Built from the intent that the picker started instead of being followed, so the
        // ActivityController can recreate this screen below.
        ActivityController<AudioSplitterActivity> screen = Robolectric.buildActivity(AudioSplitterActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        // The preview's player is read by reflection from the private field mediaPlayer.
        MediaPlayer ended = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        // After 2000 ms of clock the preview has stopped playing.
        LibraryJobsTest.later(2000);
        assertFalse(ended.isPlaying());
        Device.click(screen.get(), R.id.PlayPauseImageView);
        // Play after the end releases the old player, leaving it in END, and a new player is put
        // in the field, read again below.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
        MediaPlayer replay = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        // Recreating the screen destroys it without back, and the replay player must be released
        // as well.
        screen.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replay).getState());

        // b2.mp3 is replaced with plain text, so the split has no audio to read.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Music/Beta/b2.mp3").toPath(), "not audio".getBytes());
        Device.click(screen.get(), R.id.SplitAudionowTextView);
        Device.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // job_failed formatted with an empty argument leaves only the message's fixed part; the
        // toast must begin with it, whatever detail follows.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.get().getString(R.string.job_failed, "")));
        LibraryJobsTest.later(1000);
        // A second later there is still no dialog, so no success was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps an item of the menu that the screen's toolbar shows; it must be there and visible. */
    static void menuItem(Activity screen, int itemId) {
        // The toolbar is found by the id toolbarinmerger. Its menu must already be inflated, or
        // findItem returns null and this fails.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbarinmerger)).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        // performIdentifierAction runs the item's action as a tap would; idle then lets the
        // started screen be recorded.
        menu.performIdentifierAction(itemId, 0);
        Device.idle();
    }

    @Test
    public void splitPointsGoToFfmpegInWholeSecondsAndNamesKeepLettersAndDigits() {
        // Built but not created: only the two methods below are called, so no layout or player is
        // needed.
        AudioSplitterActivity splitter = Robolectric.buildActivity(AudioSplitterActivity.class).get();
        // getDuration drops the part second, so 90999 ms is 90 s and shows as 01:30, and 3599999
        // ms stays at 59:59. From one hour on, hours are shown: 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:30", splitter.getDuration(90999L));
        assertEquals("59:59", splitter.getDuration(3599999L));
        assertEquals("01:02:05", splitter.getDuration(3725000L));
        // MakeOutputPath keeps only letters and digits, so "My Song/2_Mp3allInOne_1" becomes
        // MySong2Mp3allInOne1, then the extension is added in the given folder.
        assertEquals(new File(MyApplication.SPLIT_PATH, "MySong2Mp3allInOne1.wav").getPath(),
                AudioSplitterActivity.MakeOutputPath(MyApplication.SPLIT_PATH, "My Song/2_Mp3allInOne_1", ".wav"));
    }

    /** A 2 s video whose sound lasts 1 s, made in Movies/ before the dashboard's start-up scan. */
    static VideoListActivity videoList() {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // ffmpeg's lavfi inputs make a 2 s test picture and a 1 s sine tone, muxed into one mp4.
        Device.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=1", clip.getPath());
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.MoreToolImageView);
        MoredashboardActivity more = Device.follow(dashBoard, MoredashboardActivity.class);
        Device.click(more, R.id.AudioExtractorImageView);
        return Device.follow(more, VideoListActivity.class);
    }

    @Test
    public void extractsAVideosSoundWithProgressThenPreviewsIt() {
        VideoListActivity videos = videoList();
        Device.row(videos, R.id.DialogSongListView, "clip").performClick();
        Extracting_NowActivity extractor = Device.follow(videos, Extracting_NowActivity.class);
        TextView percent = (TextView) extractor.findViewById(R.id.ProgressCountTextView);
        List<String> shown = new ArrayList<>();
        // Every text the percent view shows is recorded, because by the time the screen finishes
        // only the last text would remain.
        percent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The extraction runs off the main thread, and the screen finishes itself when it is done.
        Device.until(extractor::isFinishing);
        // ffmpeg's last status line says time=00:00:01.04 of the 2 s video: 52 %, and the time label
        assertTrue(shown.toString(), shown.contains("52%"));
        // The time label shows elapsed time over the video's length, cut to whole seconds.
        assertEquals("00:00:01 / 00:00:02", ((TextView) extractor.findViewById(R.id.SongNameMixing)).getText().toString());

        File out = new File(MyApplication.EXTRACT_AUDIO_PATH, "clip.mp3");
        // The output is mp3 and lasts 1 s, the length of the sound rather than of the video, with
        // the album tag set.
        assertEquals("mp3", Device.probe(out, "stream=codec_name"));
        assertEquals(1.0, Double.parseDouble(Device.probe(out, "format=duration")), 0.1);
        assertEquals("MP3 All In One", Device.probe(out, "format_tags=album"));
        SongPreviewActivity preview = Device.follow(extractor, SongPreviewActivity.class);
        // The preview gets the output's path in the extra newsonguri.
        assertEquals(out.getPath(), preview.getIntent().getStringExtra("newsonguri"));
    }

    /** Extract: a video that ffmpeg can't read is told, and the progress screen closes. */
    @Test
    public void aFailedExtractionIsToldAndTheScreenCloses() throws Exception {
        VideoListActivity videos = videoList();
        // The clip is overwritten after the list has loaded it, so the row is still there but
        // ffmpeg can't read the file.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").toPath(), "not a video".getBytes());
        Device.row(videos, R.id.DialogSongListView, "clip").performClick();
        Extracting_NowActivity extractor = Device.follow(videos, Extracting_NowActivity.class);
        Device.until(extractor::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(extractor.getString(R.string.job_failed, "")));
        // No preview is started after a failure.
        assertNull(shadowOf(extractor).getNextStartedActivity());
    }

    @Test
    public void aVideosMenuSharesAndDeletesIt() {
        VideoListActivity videos = videoList();
        RecyclerView list = (RecyclerView) videos.findViewById(R.id.DialogSongListView);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        Device.row(videos, R.id.DialogSongListView, "clip").findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the share item, bypassing any shown
        // menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_song_share));
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's fileprovider under its external root, not as a raw
        // file path.
        assertEquals("content://jn.app.mp3allinonepro.fileprovider/external/Movies/clip.mp4", stream.toString());

        // Delete, confirmed in its dialog, removes the file, the list row and the MediaStore video
        // row, which the three asserts below check.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_song_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.idle();
        assertFalse(clip.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        Cursor rows = videos.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
    }
}
