/*
 * Drives the tag editor screen: picking a song from its list or through a folder picker, saving
 * new tags, and refreshing the library through the scan screen. A pick opens a tag form dialog,
 * whose fields field() reads from the latest dialog. Saving writes a re-tagged copy into the tag
 * editor's folder, checked with Device.probe, while the source keeps its own tags. The refresh
 * test adds a song that no scan has seen and expects the list to grow from four to five only once
 * the scan screen returns RESULT_OK.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagRefreshJobsTest {

    static TagEditorScreen tagEditor() {
        DashBoard dashBoard = Device.dashboard();
        Device.click(dashBoard, R.id.AudioTagEditImageView);
        return Device.follow(dashBoard, TagEditorScreen.class);
    }

    /** A field of the tag form that the last pick opened. */
    static EditText field(int id) {
        // Always reads the latest dialog, so after each pick it reads that pick's new form.
        return (EditText) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void savesARetaggedCopyOfAPickedSong() {
        TagEditorScreen editor = tagEditor();
        Device.row(editor, R.id.DialogSongListView, "Apple").performClick();
        assertEquals("Artist One", field(R.id.TagArtistEditText).getText().toString());
        assertEquals("Alpha", field(R.id.TagAlbumEditText).getText().toString());
        field(R.id.TagTitleEditText).setText("Apricot");
        field(R.id.TagArtistEditText).setText("Artist Three");
        field(R.id.TagAlbumEditText).setText("Gamma");
        // linear_yes saves; the save runs off the main thread and reports through a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_yes).performClick();

        // The copy keeps the source's file name, a1.mp3, inside TAG_EDITING_PATH.
        File copy = new File(MyApplication.TAG_EDITING_PATH, "a1.mp3");
        // Waits for the tag_saved toast carrying the copy's path.
        Device.until(() -> editor.getString(R.string.tag_saved, copy.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Apricot", Device.probe(copy, "format_tags=title"));
        assertEquals("Artist Three", Device.probe(copy, "format_tags=artist"));
        assertEquals("Gamma", Device.probe(copy, "format_tags=album"));
        // The source file still has its old title.
        assertEquals("Apple", Device.probe(new File(Environment.getExternalStorageDirectory(), "Music/Alpha/a1.mp3"), "format_tags=title"));
        // the copy, already in the tag editor's folder, re-tagged in place
        Device.row(editor, R.id.DialogSongListView, "Apricot").performClick();
        field(R.id.TagTitleEditText).setText("Apricot Two");
        // The same message is expected again, so the old toast is cleared; otherwise the wait
        // below would pass at once.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_yes).performClick();
        Device.until(() -> editor.getString(R.string.tag_saved, copy.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Apricot Two", Device.probe(copy, "format_tags=title"));
        assertEquals("Artist Three", Device.probe(copy, "format_tags=artist"));
        Device.row(editor, R.id.DialogSongListView, "Apricot Two"); // the list reloads with the newer tags
        // Five rows: the four library songs plus the copy.
        assertEquals(5, ((RecyclerView) editor.findViewById(R.id.DialogSongListView)).getAdapter().getItemCount());
    }

    /** Taps the picker's entry with this name. */
    static void open(ListView list, String name) {
        int i = 0;
        // Entries are matched by equality with the adapter's items, and folders carry a trailing
        // slash, as in "Music/".
        while (!name.equals(list.getAdapter().getItem(i))) {
            i++;
        }
        list.performItemClick(null, i, i);
    }

    @Test
    public void picksByFolderWhoseFilterKeepsOnlyAudio() throws Exception {
        TagEditorScreen editor = tagEditor();
        File beta = new File(Environment.getExternalStorageDirectory(), "Music/Beta");
        // A mix of audio, partial, text and dot files. The expected list shows only c.WAV and
        // d.aac join the two songs.
        for (String name : new String[]{"c.WAV", "d.aac", "e.mp3.part", "notes.txt", ".f.mp3"}) {
            new File(beta, name).createNewFile();
        }
        shadowOf(editor).clickMenuItem(R.id.folder);
        FilePickerActivity picker = Device.follow(editor, FilePickerActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.file_picker_list);
        open(list, "Music/");
        open(list, "Beta/");
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        // ".." comes first and the remaining names follow in this order.
        assertEquals(Arrays.asList("..", "b1.mp3", "b2.mp3", "c.WAV", "d.aac"), shown);
        open(list, "b1.mp3");
        // Device.result hands the picker's result back to the editor, which then opens the form
        // for b1.mp3, titled Cherry.
        Device.result(editor, picker);
        assertEquals("Cherry", field(R.id.TagTitleEditText).getText().toString());
    }

    @Test
    public void refreshRunsTheScanScreenAndReloadsTheListOnReturn() {
        TagEditorScreen editor = tagEditor();
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.DialogSongListView);
        // a song copied into storage meanwhile, which no scan has seen
        Device.tone("Music/e1.mp3", 1, 700, "Elder", "Artist Two", "Beta", "Jazz");
        shadowOf(editor).clickMenuItem(R.id.refresh);
        ScanActivity scan = Device.follow(editor, ScanActivity.class);
        TextView percent = (TextView) scan.findViewById(R.id.ProgressCountTextView);
        // A percent sign in the label means the count is running.
        Device.until(() -> percent.getText().toString().endsWith("%"));
        // back during the count only asks
        scan.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Back only asked; with No pressed, the scan keeps running.
        assertFalse(scan.isFinishing());
        // The list still shows four songs while the scan is running and has not returned.
        assertEquals(4, list.getAdapter().getItemCount());
        // The count sleeps 250 ms a step on AsyncTask's own thread, out of the looper clock's reach:
        // it is moved on to its last step instead of waiting out its 25 s.
        Device.until(() -> {
            // Raised to at least 100 on each poll, until the done layout is shown.
            scan.currentProgress = Math.max(scan.currentProgress, 100);
            return scan.doneLayout.getVisibility() == View.VISIBLE;
        });
        Device.click(scan, R.id.ok);
        // OK finishes the scan with RESULT_OK, which is the case that makes the editor reload.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Device.result(editor, scan);
        // The reloaded list now holds e1.mp3 as a fifth song.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
