/*
 * Converts one chosen song to another audio format. A tap arrives in onSongListitemClicked, which
 * offers the save dialog listing the AudioFormat names in enum order; the chosen position indexes
 * back into AudioFormat.values(), so both orders must stay equal. convert puts up a full-screen
 * progress dialog, makes sure the output folder exists and runs the converter, whose callbacks
 * close the dialog and then either register and open the new file or report the error in a toast.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.ffmpegconvert.AndroidAudioConverter;
import jn.app.mp3allinonepro.ffmpegconvert.callback.IConvertCallback;
import jn.app.mp3allinonepro.ffmpegconvert.model.AudioFormat;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.view.CircularSeekBar;

/**
 * Lists songs for conversion, with AudioSplitter's list, refresh and file picker; search returns
 * the chosen Song. A picked song asks for a name and one of the AudioFormat types, then converts
 * into CONVERTER_AUDIO_PATH/name.format with the progress on the "now" layout, adds the MediaStore
 * row and opens the preview.
 */
public class AudioConverterScreen extends SongPickerScreen {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.audio_converter));
    }

    @Override
    protected String searchExtra() {
        return SearchActivity.TAGEDIT_EXTRA;
    }

    @Override
    public void onSongListitemClicked(final Song song, int position) {
        // Built in enum order so that a dialog position maps straight back to its constant.
        List<String> formats = new ArrayList<>();
        for (AudioFormat format : AudioFormat.values()) {
            formats.add(format.getFormat());
        }
        RingdroidEditActivity.showSaveDialog(this, getString(R.string.convert_to), HilioUtils.getDefaultFilename("convert"),
                formats, new RingdroidEditActivity.SaveListener() {
                    @Override
                    public void onSave(String name, int typePosition) {
                        // For example, a typePosition of 1 picks the second AudioFormat constant,
                        // the second entry in the list.
                        convert(song, name, AudioFormat.values()[typePosition]);
                    }
                });
    }

    private void convert(final Song song, final String name, AudioFormat format) {
        // The dialog reuses the mixing layout, and it cannot be dismissed by back or an outside
        // tap while the conversion runs.
        final Dialog progressDialog = new Dialog(this, R.style.NewDialog);
        progressDialog.setContentView(R.layout.activity_mixing);
        progressDialog.setCancelable(false);
        // The dialog's window is stretched to fill the screen, so it stands in for a full page.
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((Toolbar) progressDialog.findViewById(R.id.toolbar)).setTitle(R.string.audio_converter);
        ((TextView) progressDialog.findViewById(R.id.SongNameMixing)).setText(song.title);
        ((TextView) progressDialog.findViewById(R.id.SongWarninngMixing)).setText(R.string.converting);
        progressDialog.findViewById(R.id.PercentLayoutMixing).setVisibility(View.VISIBLE);
        final TextView percent = (TextView) progressDialog.findViewById(R.id.ProgressCountTextView);
        final CircularSeekBar seekbar = (CircularSeekBar) progressDialog.findViewById(R.id.seekbarMixing);
        // The seek bar is display-only here; only onProgress moves it.
        seekbar.setIsTouchEnabled(false);
        progressDialog.show();
        // mkdirs creates any missing parent folders and does nothing harmful when the folder
        // already exists.
        new File(MyApplication.CONVERTER_AUDIO_PATH).mkdirs();
        AndroidAudioConverter.with(this)
                .setFile(new File(song.location))
                .setFormat(format)
                .setOutput(new File(MyApplication.CONVERTER_AUDIO_PATH), name)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File file) {
                        progressDialog.dismiss();
                        // The new MediaStore row takes the source song's duration and is flagged
                        // as music.
                        SongPreviewActivity.insertSong(AudioConverterScreen.this, file.getPath(), name, song.duration, MediaStore.Audio.Media.IS_MUSIC);
                        SongPreviewActivity.scanAndOpen(AudioConverterScreen.this, file.getPath());
                    }

                    @Override
                    public void onFailure(Exception error) {
                        progressDialog.dismiss();
                        Toast.makeText(AudioConverterScreen.this, getString(R.string.job_failed, error.getMessage()), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(Integer progress) {
                        // Null progress reports are skipped; other values go to the seek bar and
                        // label unchanged.
                        if (progress != null) {
                            seekbar.setProgress(progress);
                            percent.setText(progress + "%");
                        }
                    }
                })
                .convert();
    }
}
