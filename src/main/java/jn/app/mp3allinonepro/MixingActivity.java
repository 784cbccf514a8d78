/*
 * Mixes the first two songs of the launching intent's list into one new audio file on a background
 * task. onCreate builds the screen, and once storage read permission is present startMixing reads
 * the extras and starts MixAudioTask. The task decodes each song to a raw PCM file, streams both
 * through mixPcm16 in 8192-byte chunks into a third PCM file, then encodes that into the output
 * file, reporting percentages for each stage. onPostExecute or onCancelled clears the temp folder
 * afterwards; the finished flag then decides whether back leaves at once or asks to cancel.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.AACAudioEncoder;
import jn.app.mp3allinonepro.utils.AndroidAudioDecoder;
import jn.app.mp3allinonepro.utils.AudioDecoder;
import jn.app.mp3allinonepro.utils.AudioEncoder;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.MD5Util;
import jn.app.mp3allinonepro.view.CircularSeekBar;

/**
 * The mixer's "now" screen, the twin of MergingNowActivity: decodes the two songs of "MixerList"
 * to PCM in TEMP_AUDIO_PATH, mixes them sample by sample, AAC-encodes the mix into
 * MIXED_AUDIO_PATH/"FileName".mp3, then adds the MediaStore row (type from "sav_as"), clears the
 * temp folder and opens the preview.
 */
public class MixingActivity extends BaseActivity {

    private ArrayList<Song> mixList;
    /**
     * outputPath is only set inside the task, so it stays null if the task stops before encoding.
     */
    private String mixFilename, saveType, outputPath;
    private TextView SongWarninngMixing, SongNameMixing, ProgressCountTextView;
    private CircularSeekBar circularSeekBar;
    /**
     * Held so that the cancel dialog can stop it; null while permission is still pending.
     */
    private MixAudioTask mixAudioTask;
    /**
     * The longer song's length in ms; the mix is as long.
     */
    private long duration;
    /**
     * Set when the task ends normally, whether the mix succeeded or failed.
     */
    private boolean finished = false;

    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            startMixing();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the long decode, mix and encode run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mixing);
        // Created up front because decoding writes its PCM files here.
        new File(MyApplication.TEMP_AUDIO_PATH).mkdirs();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.mp3mixer));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SongWarninngMixing = (TextView) findViewById(R.id.SongWarninngMixing);
        SongNameMixing = (TextView) findViewById(R.id.SongNameMixing);
        ProgressCountTextView = (TextView) findViewById(R.id.ProgressCountTextView);
        circularSeekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        circularSeekBar.setIsTouchEnabled(false);
        if (HilioUtils.isMarshmallow() && !Nammu.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Nammu.askForPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        } else {
            startMixing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startMixing() {
        mixList = getIntent().getParcelableArrayListExtra("MixerList");
        mixFilename = getIntent().getExtras().getString("FileName");
        saveType = getIntent().getExtras().getString("sav_as");
        // Reads positions 0 and 1 only, so the list needs at least two songs and any extra songs
        // are ignored; for 180000 and 240000 ms the mix length is 240000.
        duration = Math.max(mixList.get(0).duration, mixList.get(1).duration);
        findViewById(R.id.PercentLayoutMixing).setVisibility(View.VISIBLE);
        mixAudioTask = new MixAudioTask();
        mixAudioTask.execute();
    }

    /**
     * Sums two buffers of 16-bit little-endian PCM sample by sample, clipped to the short range.
     * The result is as long as the longer buffer; past the end of the shorter one its samples
     * count as silence. For example, 30000 + 10000 gives 32767 and -30000 + -10000 gives -32768.
     */
    public static byte[] mixPcm16(byte[] a, int lengthA, byte[] b, int lengthB) {
        // Sizing to the longer length pads the shorter input with silence; a trailing odd byte is
        // left at 0 because the loop only writes whole 2-byte samples.
        byte[] mixed = new byte[Math.max(lengthA, lengthB)];
        for (int i = 0; i + 1 < mixed.length; i += 2) {
            // The low byte is masked to 0..255 and the high byte shifted in; the short cast keeps
            // the sign, so bytes 0x30, 0x75 read as 30000.
            int sample = (i + 1 < lengthA ? (short) ((a[i] & 0xff) | (a[i + 1] << 8)) : 0)
                    + (i + 1 < lengthB ? (short) ((b[i] & 0xff) | (b[i + 1] << 8)) : 0);
            // Sums of two shorts span -65536..65534, so clamping to -32768..32767 turns overflow
            // into clipping instead of wraparound.
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            // Stored low byte first, then high, to stay little-endian like the input.
            mixed[i] = (byte) sample;
            mixed[i + 1] = (byte) (sample >> 8);
        }
        return mixed;
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until the buffer is full or
     * the stream ends; it returns 0 only at the end of the stream.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int count = 0, read;
        while (count < buffer.length && (read = in.read(buffer, count, buffer.length - count)) > 0) {
            count += read;
        }
        return count;
    }

    /**
     * "sav_as" is the type's position "0".."3" in the save dialog, as MergingNowActivity reads it.
     * Returns that type's IS_* column, or null for any other value.
     */
    private String saveFlag() {
        // For example, "2" returns TYPE_FLAGS[2]; the text must be exactly the index, so "02"
        // matches nothing.
        for (int i = 0; i < RingdroidEditActivity.TYPE_FLAGS.length; i++) {
            if (saveType.equals(String.valueOf(i))) {
                return RingdroidEditActivity.TYPE_FLAGS[i];
            }
        }
        return null;
    }

    private void clearTempFiles() {
        // listFiles returns null if the folder is missing; only files directly inside it are
        // deleted.
        File[] files = new File(MyApplication.TEMP_AUDIO_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    class MixAudioTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * doInBackground runs off the main thread, so the labels are changed through
         * runOnUiThread.
         */
        private void showStep(final String name, final int warning) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SongNameMixing.setText(name);
                    SongWarninngMixing.setText(warning);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String[] pcm = new String[2];
                // The cancel check between songs stops the second decode from starting after a
                // cancel.
                for (int i = 0; i < 2 && !isCancelled(); i++) {
                    Song song = mixList.get(i);
                    showStep(song.title, R.string.decoding);
                    // Each temp PCM file is named by an MD5 of the song's path.
                    pcm[i] = MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(song.location);
                    AudioDecoder decoder = AudioDecoder.createDefualtDecoder(song.location);
                    decoder.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
                        @Override
                        public void onDecode(byte[] data, double current) throws IOException {
                            // current is the fraction decoded, so 0.42 reports 42;
                            // onProgressUpdate drops anything outside 0..100.
                            publishProgress((int) (current * 100));
                        }
                    });
                    decoder.decodeToFile(pcm[i]);
                }
                if (isCancelled()) {
                    return false;
                }
                showStep(mixFilename, R.string.mixing_process);
                // The mixed PCM file is named by an MD5 of both song ids joined.
                String mixedPcm = MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(mixList.get(0).id + "" + mixList.get(1).id);
                InputStream first = new FileInputStream(pcm[0]);
                InputStream second = new FileInputStream(pcm[1]);
                FileOutputStream out = new FileOutputStream(mixedPcm);
                byte[] bufferA = new byte[8192], bufferB = new byte[8192];
                int lengthA, lengthB;
                // The bitwise | makes both reads run every round, keeping the two files in step;
                // the loop goes on while either has bytes, so when song A ends first, lengthA is 0
                // and B's 8192 bytes pass through alone.
                while (!isCancelled() && ((lengthA = readFully(first, bufferA)) | (lengthB = readFully(second, bufferB))) > 0) {
                    out.write(mixPcm16(bufferA, lengthA, bufferB, lengthB));
                }
                first.close();
                second.close();
                out.close();
                // Kept in the field so that onPostExecute can register it and onCancelled can
                // delete a partial file.
                outputPath = MyApplication.MIXED_AUDIO_PATH + "/" + mixFilename + ".mp3";
                if (!isCancelled()) {
                    AudioEncoder.createAccEncoder(mixedPcm, new AACAudioEncoder.ProgressListener() {
                        @Override
                        public void onProgress(long presentationTimeUs) {
                            // Microseconds over the mix length in ms, as a percentage.
                            if (duration > 0) {
                                // For example, 120000000 µs into a 240000 ms mix gives 120000000 /
                                // 10 / 240000 = 50.
                                publishProgress((int) (presentationTimeUs / 10 / duration));
                            }
                        }
                    }).encodeToFile(outputPath);
                }
                // A cancelled task still returns true, but AsyncTask then calls onCancelled
                // instead of onPostExecute.
                return true;
            } catch (IOException e) {
                // A failed read or write returns false, which makes onPostExecute show the failure
                // text.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values outside 0..100 are dropped rather than pushed to the seek bar.
            if (values[0] >= 0 && values[0] <= 100) {
                circularSeekBar.setProgress(values[0]);
                ProgressCountTextView.setText(values[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set first, so back goes straight to DashBoard after either a success or a failure.
            finished = true;
            // Temp PCM files are removed before the result is registered, on both the success and
            // failure paths.
            clearTempFiles();
            if (result) {
                // The MediaStore row takes the longer song's length, matching the padded mix.
                SongPreviewActivity.insertSong(MixingActivity.this, outputPath, mixFilename, duration, saveFlag());
                SongPreviewActivity.scanAndOpen(MixingActivity.this, outputPath);
            } else {
                SongWarninngMixing.setText(R.string.mixing_failed);
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Runs instead of onPostExecute after a cancel; a partial output file is removed only
            // if encoding had been reached and set outputPath.
            clearTempFiles();
            if (outputPath != null) {
                new File(outputPath).delete();
            }
            // CLEAR_TOP removes any activities above an existing DashBoard in the task and brings
            // it forward.
            startActivity(new Intent(MixingActivity.this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Once the task is done there is nothing to cancel, so back returns to DashBoard instead
        // of the previous screen.
        if (finished) {
            startActivity(new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.cancel_mix))
                .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                .content(getString(R.string.cancel_mix_msg))
                .positiveText(getString(R.string.yes))
                .positiveColor(getResources().getColor(R.color.green))
                .negativeText(getString(R.string.no))
                .negativeColor(getResources().getColor(R.color.red))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The static flags stop a running decode or encode; cancel(true) stops the task.
                        AndroidAudioDecoder.sawInputEOS = true;
                        AndroidAudioDecoder.sawOutputEOS = true;
                        AACAudioEncoder.sawInputEOS = true;
                        AACAudioEncoder.sawOutputEOS = true;
                        // Null when permission was never granted, so the task was never created.
                        if (mixAudioTask != null) {
                            mixAudioTask.cancel(true);
                        }
                    }
                })
                .show();
    }
}
