/*
 * Merges the songs passed in by the launching intent into one new audio file. Once storage read
 * access is confirmed, each song becomes an AudioEntry, and DecodeAudioTask writes each one to a
 * temporary file in the temp merge folder, named by an MD5 of its source path. When that task
 * finishes, its onPostExecute starts MergeAudioTask, which joins the temporary files in list order
 * and hands the result to the encoder made by AudioEncoder.createAccEncoder, writing it under the
 * chosen name in the merged folder. Both tasks share addAudioTracks, duration and the circular
 * progress views. On success the output is inserted into MediaStore and scanned, and the scan
 * callback opens it in a preview screen; pressing back before then offers to cancel both tasks.
 */
package jn.app.mp3allinonepro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.AudioEntry;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.AACAudioEncoder;
import jn.app.mp3allinonepro.utils.AndroidAudioDecoder;
import jn.app.mp3allinonepro.utils.AudioDecoder;
import jn.app.mp3allinonepro.utils.AudioEncoder;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.MD5Util;
import jn.app.mp3allinonepro.view.CircularSeekBar;

/**
 * Screen that stays open for one merge job; the work is driven from refreshmethod through the two
 * AsyncTasks below.
 */
public class MergingNowActivity extends BaseActivity {

    /**
     * Scales a 0..1 fraction to a percentage, e.g. 0.37 * 100 gives 37.
     */
    private static final int MAX_PROGRESS = 100;
    private Toolbar toolbar;
    private LinearLayout container;
    Set<AudioEntry> selectedEntries = new HashSet<>();
    /**
     * One entry per incoming song, in intent order, built by DecodeAllMp3Song and read by
     * DecodeAudioTask.
     */
    private ArrayList<AudioEntry> merginglist;
    private DecodeAudioTask decodetask;
    private ArrayList<Song> MergeSongArrayList;
    private String MergeFilename;
    private MergeAudioTask mergeAudioTask;
    private TextView songpathTextView, SongWarninngMixing, DialogSongName;
    /**
     * Set only after MergeAudioTask.onPostExecute completes; onBackPressed uses it to choose
     * between going straight to the dashboard and asking to cancel.
     */
    Boolean mergeDone = false;

    /**
     * Sum of all song durations, multiplied by 1000 in DecodeAllMp3Song so the encoder progress
     * callback can divide presentationTimeUs by it.
     */
    private long duration;
    private CircularSeekBar circularSeekBar;
    /**
     * Output path, assigned at the end of MergeAudioTask.doInBackground and read both on success
     * and in onCancelled for deletion.
     */
    private String mFinalMixAudioFile;
    private TextView ProgressCountTextView;
    private RelativeLayout PercentLayoutDialog;
    /**
     * Filled by DecodeAudioTask with entries whose fileUrl already points at their temporary file;
     * MergeAudioTask reads it in order.
     */
    private List<AudioEntry> addAudioTracks = new ArrayList<AudioEntry>();
    /**
     * Code from the "sav_as" extra; "0" to "3" choose which MediaStore flag the new row gets, and
     * any other value sets none.
     */
    String saveType;
    /**
     * Unscaled duration sum, written as the DURATION column of the inserted row.
     */
    long totalSeconds;
    Song newSong;

    /*==============================runtime permission request===============================*/
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            refreshmethod();
        }

        @Override
        public void permissionRefused() {

            finish();
        }
    };

    /*=============================Oncreate Method==============================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on so the device does not sleep during a long decode and encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mixing);
        MakeDir(MyApplication.MERGED_AUDIO_PATH);
        MakeDir(MyApplication.TEMP_AUDIO_MERGED_PATH);
        // Views must be bound before permissionmethod, because refreshmethod can run synchronously
        // and uses circularSeekBar and PercentLayoutDialog.
        Initilization();
        setUpToolbar();
        permissionmethod();
        onclick();
    }

    /**
     * Creates the folder and any missing parents; the mkdirs result is ignored.
     */
    private void MakeDir(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }

    /*=========================init the widgets=============================*/
    private void Initilization() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songpathTextView = (TextView) findViewById(R.id.songpathTextView);
        SongWarninngMixing = (TextView) findViewById(R.id.SongWarninngMixing);
        DialogSongName = (TextView) findViewById(R.id.SongNameMixing);
        ProgressCountTextView = (TextView) findViewById(R.id.ProgressCountTextView);
        circularSeekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        // The seek bar serves only as a progress display, so touch input is disabled.
        circularSeekBar.setIsTouchEnabled(false);

        PercentLayoutDialog = (RelativeLayout) findViewById(R.id.PercentLayoutMixing);
        Constant.setFont(ProgressCountTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(DialogSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(songpathTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongWarninngMixing, "HelveticaNeue Light.ttf");
    }

    /*============================Set  the tool bar==============================*/
    private void setUpToolbar() {
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.mp3merger));
            setSupportActionBar(toolbar);
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    /*============onclick Method================================*/
    private void onclick() {
    }

    /*============Permission Method===============================*/
    private void permissionmethod() {
        // When HilioUtils.isMarshmallow() is false, loading starts without a runtime permission
        // check.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            refreshmethod();
        }
    }

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            refreshmethod();
        } else {
            // The outcome comes back through onRequestPermissionsResult and ends in
            // permissionCallback.
            Nammu.askForPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to Nammu so the pending askForPermission request can reach its
        // callback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*=======================Method after getting permission=========================*/
    private void refreshmethod() {
        // Expected extras: "Mergerlist" holds the Song list, "FileName" the output name without
        // extension, and "sav_as" the save type; getExtras() is assumed non-null.
        MergeSongArrayList = getIntent().getParcelableArrayListExtra("Mergerlist");
        MergeFilename = getIntent().getExtras().getString("FileName");
        saveType = getIntent().getExtras().getString("sav_as");

        // Mirrors every progress value into the percentage label, so setProgress calls from either
        // task also update the text.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                ProgressCountTextView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

        });
        // Decoding starts only after all extras are read, because the tasks depend on
        // MergeFilename and saveType.
        DecodeAllMp3Song();
    }


    /*====================decode all selected song===================================*/
    private void DecodeAllMp3Song() {
        // Converts each Song to an AudioEntry and looks up its MIME type in MediaStore one song at
        // a time.
        merginglist = new ArrayList<AudioEntry>();
        for (int i = 0; i < MergeSongArrayList.size(); i++) {
            AudioEntry entry;
            Song song = MergeSongArrayList.get(i);
            entry = new AudioEntry();
            entry.id = song.id;
            entry.duration = song.duration;
            entry.artist = song.artistName;
            entry.mime = getMimiType(song);
            entry.fileName = song.title;
            entry.fileUrl = song.location;
            merginglist.add(entry);
            // Example: songs with durations 1500 and 2500 give duration 4000, so totalSeconds
            // becomes 4000 and duration becomes 4,000,000.
            duration += song.duration;
        }
        totalSeconds = duration;
        duration = duration * 1000;
        PercentLayoutDialog.setVisibility(View.VISIBLE);
        decodetask = new DecodeAudioTask();
        decodetask.execute();

    }

    /**
     * Queries MediaStore for the MIME_TYPE of the row with this song's id and returns the last
     * value read, or "" if no row matches. An empty value does not contain "x-ms-wma", so that
     * song goes through the decoder branch.
     */
    private String getMimiType(Song song) {
        String mimi_type = "";
        String[] projection = {MediaStore.Audio.Media.MIME_TYPE};
        final String selection = MediaStore.Audio.Media._ID + " == '" + song.id + "'";
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, null);

        while (cursor.moveToNext()) {
            mimi_type = cursor.getString(0);
        }
        cursor.close();

        return mimi_type;
    }


    /*=======================Mergeaudio Method=============================*/
    private void MergeAudio() {
        // With a null name no merge task starts, and the screen stays at the end of decoding.
        if (MergeFilename != null) {
            MergeTwoAudio(MergeFilename);
        }
    }

    /**
     * Deletes each file listed directly in the temp folder, then scans that folder with action 1,
     * which the scan callback ignores.
     */
    void clearTempFiles() {

        File newPath = new File(MyApplication.TEMP_AUDIO_MERGED_PATH);
        File[] files = newPath.listFiles();

        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        callBroadCast(MyApplication.TEMP_AUDIO_MERGED_PATH, 1);
    }

    /**
     * Recreates both folders in case they were removed after onCreate, then resets the label and
     * progress to 0, because the merge task reuses the bar the decoder filled.
     */
    private void MergeTwoAudio(String Newfilename) {
        File tempFolder = new File(MyApplication.TEMP_AUDIO_MERGED_PATH);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File mergedFolder = new File(MyApplication.MERGED_AUDIO_PATH);
        if (!mergedFolder.exists()) {
            mergedFolder.mkdirs();
        }
        DialogSongName.setText(getResources().getString(R.string.wait_merging));
        circularSeekBar.setProgress(0);
        mergeAudioTask = new MergeAudioTask(Newfilename);
        mergeAudioTask.execute();
    }

    /*============deletefile method=======================*/
    private void Deletemp3file(String mp3_uri) {
        String[] mCursorCols = new String[]{
                MediaStore.Audio.Media._ID
        };
        String[] itemUri = new String[]{mp3_uri};
        Uri Music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(Music, mCursorCols, MediaStore.Audio.Media.DATA + " = ?", itemUri, null);
        if (cursor.moveToFirst()) {
            int ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            long rowId = cursor.getLong(ColumnIndex);
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
            resolver.delete(uri, null, null);
            callBroadCast(mp3_uri, 2);
            File file = new File(mp3_uri);
            if (file.exists())
                file.delete();
        } else {
            File file = new File(mp3_uri);
            if (file.exists())
                file.delete();
        }
        cursor.close();
    }


    /*=========================AsyncTask to decode each song into a temp file named by the md5 of its path==================*/
    public class DecodeAudioTask extends AsyncTask<Void, Double, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Starts from an empty track list so that running the task again does not duplicate
            // entries.
            addAudioTracks.clear();
            for (int i = 0; i < merginglist.size(); i++) {
                // A cancelled task skips each remaining entry rather than leaving the loop, so
                // those entries never reach addAudioTracks.
                if (!isCancelled()) {
                    final AudioEntry entry = merginglist.get(i);

                    // The song name label is a view, so it is set on the UI thread from this
                    // background thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogSongName.setText(entry.fileName);
                        }
                    });

                    // The temp name depends only on the source path, so a song listed twice maps
                    // to the same temp file.
                    String md5FileDir = MyApplication.TEMP_AUDIO_MERGED_PATH + "/" +
                            MD5Util.getMD5Str(entry.fileUrl);
                    File md5File = new File(md5FileDir);


                    // WMA entries are not decoded; the bytes after the first 44 are copied
                    // unchanged into the temp file.
                    if (entry.mime.contains("x-ms-wma")) {

                        FileInputStream in = null;
                        FileOutputStream out = null;
                        try {

                            File file = new File(entry.fileUrl);
                            long totalSize = file.length();
                            // As in the decode branch, the merge step reads the copy.
                            entry.fileUrl = md5FileDir;
                            in = new FileInputStream(file);
                            out = new FileOutputStream(md5File);

                            // skip the 44 byte header
                            byte[] headerinfo = new byte[44];
                            in.read(headerinfo);
                            byte[] data = new byte[1024];
                            int nbread = 0;
                            // Starts at 44 so the skipped header counts toward progress, e.g.
                            // after the first 1024-byte block of a 100,044-byte file: 1068 /
                            // 100044 ≈ 0.0107, shown as 1%.
                            double current = 44;

                            while ((nbread = in.read(data)) != -1) {
                                // After cancellation the remaining reads still run but nothing
                                // more is written.
                                if (!isCancelled()) {
                                    out.write(data, 0, nbread);
                                    current += nbread;
                                    // The fraction is per file, so the bar starts again from zero
                                    // for each song.
                                    publishProgress(current / totalSize);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!isCancelled()) {
                            // The decoder is built from the original source path before fileUrl is
                            // repointed below.
                            AudioDecoder audioDecoder = AudioDecoder.createDefualtDecoder(entry.fileUrl);
                            try {

                                // fileUrl is repointed at the decoded file before decoding, so the
                                // merge step reads the decoded output rather than the source.
                                entry.fileUrl = md5FileDir;
                                audioDecoder.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
                                    @Override
                                    public void onDecode(byte[] pcm, double current) throws IOException {
                                        // Passes the decoder's value straight through;
                                        // onProgressUpdate treats it as a fraction and multiplies
                                        // it by MAX_PROGRESS.
                                        publishProgress(current);
                                    }
                                });
                                audioDecoder.decodeToFile(md5FileDir);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The entry is added even after an IOException, because its fileUrl already
                    // points at the temp path.
                    addAudioTracks.add(entry);
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Example: 0.456 * 100 = 45.6, truncated to 45.
            long precentCurrent = (long) (values[0] * MAX_PROGRESS);
            circularSeekBar.setProgress((int) (precentCurrent));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (!isCancelled()) {
                    SongWarninngMixing.setText(getResources().getString(R.string.mergingprocess));
                    MergeAudio();
                }
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            if (isCancelled()) {
                startActivity(new Intent(MergingNowActivity.this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /*==========================Asynctask to merge the decoded songs============================*/
    class MergeAudioTask extends AsyncTask<Void, Void, Boolean> {
        String title;

        public MergeAudioTask(String title) {
            this.title = title;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            int size = addAudioTracks.size();
            String tempDir = null;
            int single = 0;
            // A single track needs no joining, so its temp file goes straight to the encoder.
            if (size == 1) {

                single = 1;
                AudioEntry currentEntry = addAudioTracks.iterator().next();
                tempDir = currentEntry.fileUrl;
            }

            if (single == 0) {

                File[] fileList = new File[size];
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < addAudioTracks.size(); i++) {
                    AudioEntry currentEntry = addAudioTracks.get(i);
                    fileList[i] = new File(currentEntry.fileUrl);
                    // The joined file's name comes from the ids concatenated in order, e.g. ids 12
                    // and 345 give "12345" before hashing.
                    sb.append(currentEntry.id);
                }


                FileOutputStream fos = null;
                FileInputStream fileInputStream = null;
                tempDir = MyApplication.TEMP_AUDIO_MERGED_PATH + "/" + MD5Util.getMD5Str(sb.toString());
                try {
                    // Creates or truncates the file that receives the joined track bytes.
                    fos = new FileOutputStream(tempDir);
                    fileInputStream = new FileInputStream(tempDir);
                    for (int i = 0; i < size; i++) {

                        File file = fileList[i];
                        System.out.println();
                        // A temp file that does not exist, for example because decoding failed, is
                        // skipped.
                        if (file.exists()) {
                            FileInputStream trackStream = new FileInputStream(file);
                            SequenceInputStream fs = new SequenceInputStream(fileInputStream, trackStream);

                            byte[] b = new byte[1024];
                            try {
                                while (true) {
                                    // Bytes are read only from trackStream and appended to fos, so
                                    // each track's data follows the previous one in list order.
                                    int readin = trackStream.read(b);
                                    if (readin == -1) {
                                        break;
                                    } else {
                                        if (isCancelled()) {
                                            trackStream.close();
                                            fs.close();
                                            break;
                                        }
                                        fos.write(b, 0, readin);
                                    }

                                }// end while
                            } finally {
                                trackStream.close();
                                fs.close();
                            }
                        }
                    }// end outer for
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            // Flushed and closed in finally so the joined file is complete before
                            // the encoder opens it below.
                            fos.flush();
                            fos.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The encoder reports presentation times from a background thread, so the update is
            // posted to the UI thread. Example: 30,000,000 * 100 / 120,000,000 gives 25%. The
            // duration > 0 check avoids dividing by zero, and values above 100 are ignored.
            AudioEncoder audioEncoder = AudioEncoder.createAccEncoder(tempDir, new AACAudioEncoder.ProgressListener() {

                @Override
                public void onProgress(final long presentationTimeUs) {
                    MergingNowActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isCancelled() && presentationTimeUs > 0 && duration > 0) {
                                int precentCurrent = (int) ((presentationTimeUs * 100L) / duration);
                                if (precentCurrent <= 100) {
                                    circularSeekBar.setProgress(precentCurrent);
                                }
                            }
                        }
                    });
                }
            });

            // Output path is the merged folder plus the user's name and ".mp3".
            String outPutFile = MyApplication.MERGED_AUDIO_PATH + "/" + title + ".mp3";
            if (!isCancelled()) {
                audioEncoder.encodeToFile(outPutFile);
            }
            // Assigned even when encoding was skipped for cancellation, so onCancelled can remove
            // whatever sits at this path.
            mFinalMixAudioFile = outPutFile;
            return true;
        }

        /**
         * On success, removes the temp files, then registers the output in MediaStore and scans
         * it; the action-3 scan callback opens the preview.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                final String audioMergedPath = mFinalMixAudioFile;
                final String fileName = title;
                clearTempFiles();
                ContentValues values = new ContentValues();
                long ms = System.currentTimeMillis();
                values.put(MediaStore.Audio.Media.TITLE, fileName);
                // MediaStore stores DATE_ADDED in seconds, so milliseconds are divided by 1000.
                values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (ms / 1000));
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.DATA, audioMergedPath);
                // Each save type sets one flag: "0" music, "1" alarm, "2" notification, "3"
                // ringtone.
                if (saveType.contentEquals("0")) {
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                }
                if (saveType.contentEquals("1")) {
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                }
                if (saveType.contentEquals("2")) {
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                }
                if (saveType.contentEquals("3")) {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }
                values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
                values.put(MediaStore.Audio.Media.ALBUM, getResources().getString(R.string.app_name));
                values.put(MediaStore.Audio.Media.DURATION, totalSeconds);
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // Asks the media scanner to process the newly inserted content uri.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                callBroadCast(audioMergedPath, 3);
                selectedEntries.clear();
                mergeDone = true;
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            if (isCancelled()) {
                Deletemp3file(mFinalMixAudioFile);
                startActivity(new Intent(MergingNowActivity.this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /*===========================Broadcast Method============================*/
    public void callBroadCast(final String path, final int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    // action 3: merged file scanned, open its preview
                    if (action == 3) {
                        newSong = SongLoader.getSongFromPath(path, MergingNowActivity.this);
                        System.out.println(" Path============="+path);
                        System.out.println(newSong.albumName+"================ Uri================"+newSong.artistName);
                        Intent intent = new Intent(MergingNowActivity.this, SongPreviewActivity.class);
                        intent.putExtra("newsonguri", newSong.location);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /*================Set The Menu Item=====================*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows only the home button, which is
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar home button follows the same path as back, including the cancel
                // prompt.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the merge is done, back goes to the dashboard with CLEAR_TOP instead of prompting.
        if (mergeDone) {
            startActivity(new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.cancel_merge))
                    .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                    .content(getString(R.string.cancel_merge_msg))
                    .positiveText(getString(R.string.yes))
                    .positiveColor(getResources().getColor(R.color.green))
                    .negativeText(getString(R.string.no))
                    .negativeColor(getResources().getColor(R.color.red))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                if (null != mergeAudioTask) {
                                    // Sets the static end-of-stream flags on the encoder class
                                    // before cancelling the task; calling cancel on a task that
                                    // has already finished has no effect, so its onCancelled does
                                    // not run.
                                    AACAudioEncoder.sawOutputEOS = true;
                                    AACAudioEncoder.sawInputEOS = true;
                                    mergeAudioTask.cancel(true);
                                }
                                if (null != decodetask) {
                                    // The same is done for the decoder class flags before
                                    // cancelling the decode task, whose onCancelled then returns
                                    // to the dashboard.
                                    AndroidAudioDecoder.sawOutputEOS = true;
                                    AndroidAudioDecoder.sawInputEOS = true;
                                    decodetask.cancel(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Choosing no only closes the prompt, and both tasks keep running.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /*========================Lifecycle Method=============================*/
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
