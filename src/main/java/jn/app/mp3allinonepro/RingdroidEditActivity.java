/*
 * Cutter screen for the audio file whose path arrives in the extra "key". Two point rows set a
 * start and end in milliseconds, and moving either seeks the preview player. Saving opens
 * showSaveDialog; cut then runs an ffmpeg stream copy of that span into TRIMMED_AUDIO_PATH, and on
 * success inserts the result into MediaStore, makes it the default sound for alarm, notification
 * or ringtone types, and hands it to scanAndOpen. loadFFmpeg and showSaveDialog are static so
 * other screens can use them.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * The cutter for the file whose path is in the extra "key": a preview player, a start and an end
 * point, then the save dialog. The part between the points is copied by ffmpeg into
 * TRIMMED_AUDIO_PATH with the source's extension, marked in MediaStore with the chosen type (for
 * alarm, notification and ringtone also made the default of that kind) and previewed.
 */
public class RingdroidEditActivity extends SongPreviewActivity {

    /**
     * Indexed by the save dialog's type position: music, alarm, notification, ringtone.
     */
    static final String[] TYPE_FLAGS = {MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE};
    /**
     * Parallel to TYPE_FLAGS; entry 0 is never read because music sets no default sound.
     */
    private static final int[] RINGTONE_TYPES = {0, RingtoneManager.TYPE_ALARM,
            RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE};
    /**
     * Progress of both bars is in milliseconds, on the same scale as the preview bar.
     */
    private SeekBar StartSeekbar, EndSeekbar;
    /**
     * Loaded in onCreate so the binary is ready before the first save.
     */
    private FFmpeg ffmpeg;

    /**
     * Called by showSaveDialog with the trimmed name and the selected spinner position.
     */
    public interface SaveListener {
        void onSave(String name, int typePosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.mp3_cutter));
        // Runs after super.onCreate, which sets the layout and the preview bar whose max is read
        // here. The end point starts at that max, so by default the whole song is cut.
        StartSeekbar = bindPoint(R.id.StartPointLayout, R.string.start_point, 0);
        EndSeekbar = bindPoint(R.id.EndPointLayout, R.string.end_point, MusicProgressSeekbar.getMax());
        findViewById(R.id.SaveCutTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order must match TYPE_FLAGS and RINGTONE_TYPES, since the spinner position
                // indexes both.
                List<String> types = Arrays.asList(getString(R.string.type_music), getString(R.string.type_alarm),
                        getString(R.string.type_notification), getString(R.string.type_ringtone));
                showSaveDialog(RingdroidEditActivity.this, getString(R.string.save_as),
                        HilioUtils.getDefaultFilename("cut"), types, new SaveListener() {
                            @Override
                            public void onSave(String name, int typePosition) {
                                cut(name, typePosition);
                            }
                        });
            }
        });
        ffmpeg = loadFFmpeg(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ringdroid_edit;
    }

    @Override
    protected String getPathExtra() {
        return "key";
    }

    /**
     * Wires one point row: its seek bar (ms, up to the song's length) and its -1 s / +1 s buttons.
     * Moving a point moves the preview there.
     */
    private SeekBar bindPoint(int rowId, int labelId, int progress) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(R.id.PointLableTextView)).setText(labelId);
        final TextView time = (TextView) row.findViewById(R.id.PointDurationTextView);
        final SeekBar bar = (SeekBar) row.findViewById(R.id.PointSeekbar);
        bar.setMax(MusicProgressSeekbar.getMax());
        bar.setProgress(progress);
        // Set by hand because the listener below is attached after setProgress and so misses the
        // initial value.
        time.setText(HilioUtils.makeShortTimeString(this, progress / 1000));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Fires for drags and for the ±1 s buttons alike, so every change of a point also
                // moves the preview.
                time.setText(HilioUtils.makeShortTimeString(RingdroidEditActivity.this, value / 1000));
                // The preview player can still be null while the song loads; the label updates
                // regardless.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(value);
                    MusicProgressSeekbar.setProgress(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // SeekBar.setProgress clamps the step to 0..max.
        row.findViewById(R.id.PointDownImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setProgress(bar.getProgress() - 1000);
            }
        });
        row.findViewById(R.id.PointUpImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setProgress(bar.getProgress() + 1000);
            }
        });
        return bar;
    }

    private void cut(final String name, final int type) {
        final int start = StartSeekbar.getProgress();
        // Both in ms: start 15000 and end 45000 give -ss 15.000 and -t 30.000 below.
        final int length = EndSeekbar.getProgress() - start;
        // Creates the output folder when absent; an existing folder is left as is.
        new File(MyApplication.TRIMMED_AUDIO_PATH).mkdirs();
        // The source's extension is kept because the copy does not change the format: a source
        // "song.mp3" saved as "cut" gives TRIMMED_AUDIO_PATH/cut.mp3.
        final String out = MyApplication.TRIMMED_AUDIO_PATH + "/" + name + songPath.substring(songPath.lastIndexOf("."));
        // Seeks the input to the start point, then stream-copies "length" of it.
        String[] command = {"-y", "-ss", String.format(Locale.US, "%.3f", start / 1000f), "-i", songPath,
                "-t", String.format(Locale.US, "%.3f", length / 1000f), "-c", "copy", "-metadata", "title=" + name, out};
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // Length is passed in ms, the same value given to ffmpeg as -t.
                    Uri uri = insertSong(RingdroidEditActivity.this, out, name, length, TYPE_FLAGS[type]);
                    // Type 0 is music, which only gets its MediaStore flag.
                    if (type > 0) {
                        RingtoneManager.setActualDefaultRingtoneUri(RingdroidEditActivity.this, RINGTONE_TYPES[type], uri);
                    }
                    scanAndOpen(RingdroidEditActivity.this, out);
                }

                @Override
                public void onFailure(String message) {
                    // The message is ffmpeg's own output.
                    Toast.makeText(RingdroidEditActivity.this, getString(R.string.job_failed, message), Toast.LENGTH_LONG).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when the shared FFmpeg instance is still busy with an earlier job; nothing is
            // started.
            Toast.makeText(this, getString(R.string.job_failed, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the cutter straight away, whatever the superclass would do on back.
        finish();
    }

    /**
     * Gets the FFmpeg instance and loads its binary; a device it does not support gets a toast.
     */
    public static FFmpeg loadFFmpeg(final Activity activity) {
        // One shared instance per process; loadBinary reports failure through the handler, so a
        // device it cannot load on gets the toast too.
        FFmpeg ffmpeg = FFmpeg.getInstance(activity);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(activity, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(activity, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
        }
        return ffmpeg;
    }

    /**
     * Shows file_savedialog with the given title, default name and spinner entries. Save with a
     * blank name shows the name error and keeps the dialog open; otherwise the dialog closes and
     * the listener gets the trimmed name and the chosen entry's position.
     */
    public static void showSaveDialog(Activity activity, String title, String defaultName, List<String> entries,
                                      final SaveListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.PlayerDialog);
        dialog.setContentView(R.layout.file_savedialog);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.filename);
        final TextView nameError = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        final Spinner typeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.appsaveDialogtitle);
        titleTextView.setText(title);
        nameEditText.setText(defaultName);
        Constant.setFont(nameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(nameError, "HelveticaNeue Light.ttf");
        Constant.setFont(titleTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(dialog.findViewById(R.id.save), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(dialog.findViewById(R.id.cancel), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        // Ties the name field to the error text view.
        Constant.textchangeListnerOnEdittext(nameEditText, nameError);
        // Both the closed spinner view and each drop-down row get the light font.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_default_view, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner.setAdapter(adapter);
        dialog.findViewById(R.id.linear_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as blank and the dialog stays open.
                String name = nameEditText.getText().toString().trim();
                if (name.length() == 0) {
                    nameError.setText(R.string.name_required);
                    nameEditText.requestFocus();
                } else {
                    // Dismissed before the callback, so the dialog is gone while the job starts.
                    dialog.dismiss();
                    listener.onSave(name, typeSpinner.getSelectedItemPosition());
                }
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
}
