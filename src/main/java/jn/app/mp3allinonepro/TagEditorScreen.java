package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;

/**
 * Lists songs for tag editing, with AudioSplitter's list, refresh and file picker; search returns
 * the chosen Song. A picked song opens a form with its title, artist and album. Saving writes a
 * re-tagged copy (stream copy) into TAG_EDITING_PATH, scans it and reloads the list.
 */
public class TagEditorScreen extends SongPickerScreen {

    private FFmpeg ffmpeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.tag_editor));
        ffmpeg = RingdroidEditActivity.loadFFmpeg(this);
    }

    @Override
    protected String searchExtra() {
        return SearchActivity.TAGEDIT_EXTRA;
    }

    @Override
    public void onSongListitemClicked(final Song song, int position) {
        final Dialog dialog = new Dialog(this, R.style.PlayerDialog);
        dialog.setContentView(R.layout.dialog_tag_editor);
        final EditText title = (EditText) dialog.findViewById(R.id.TagTitleEditText);
        final EditText artist = (EditText) dialog.findViewById(R.id.TagArtistEditText);
        final EditText album = (EditText) dialog.findViewById(R.id.TagAlbumEditText);
        title.setText(song.title);
        artist.setText(song.artistName);
        album.setText(song.albumName);
        Constant.setFont(dialog.findViewById(R.id.TagDialogTitle), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(title, "HelveticaNeue Light.ttf");
        Constant.setFont(artist, "HelveticaNeue Light.ttf");
        Constant.setFont(album, "HelveticaNeue Light.ttf");
        Constant.setFont(dialog.findViewById(R.id.save), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(dialog.findViewById(R.id.cancel), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        dialog.findViewById(R.id.linear_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveTags(song, title.getText().toString(), artist.getText().toString(), album.getText().toString());
            }
        });
        dialog.findViewById(R.id.linear_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The copy keeps the source's file name, in TAG_EDITING_PATH. It is written to a hidden file first
     * and then renamed, so a song already in that folder is re-tagged in place.
     */
    private void saveTags(Song song, String title, String artist, String album) {
        new File(MyApplication.TAG_EDITING_PATH).mkdirs();
        final String out = MyApplication.TAG_EDITING_PATH + "/" + new File(song.location).getName();
        final File written = new File(MyApplication.TAG_EDITING_PATH, "." + new File(out).getName());
        String[] command = {"-y", "-i", song.location, "-c", "copy", "-metadata", "title=" + title,
                "-metadata", "artist=" + artist, "-metadata", "album=" + album, written.getPath()};
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    written.renameTo(new File(out));
                    MediaScannerConnection.scanFile(TagEditorScreen.this, new String[]{out}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TagEditorScreen.this, getString(R.string.tag_saved, out), Toast.LENGTH_LONG).show();
                                    refreshadapter();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(TagEditorScreen.this, getString(R.string.job_failed, message), Toast.LENGTH_LONG).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, getString(R.string.job_failed, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
