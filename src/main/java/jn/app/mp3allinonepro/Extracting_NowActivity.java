/*
 * Extracts the audio track of a media file into a new file with ffmpeg and shows live progress on
 * a circular bar. onCreate reads the input path, output name, extension and length in milliseconds
 * from the intent extras, then builds the views and checks the storage permission. Once the
 * permission is available, refreshmethod loads the ffmpeg binary, formats the total length, and
 * calls Extract_now, which picks a free output name and runs the command. When the command
 * succeeds, the new file is added to the MediaStore and a scan runs, then the activity opens
 * SongPreviewActivity for the result. Pressing back while the job runs asks before it kills the
 * process and deletes the partial output at filePath.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.view.CircularSeekBar;

public class Extracting_NowActivity extends AppCompatActivity {
    private TextView extracting_text,ProgressCountTextView,duration_text;
    private CircularSeekBar seekbarMixing;
    private Toolbar toolbar;
    /**
     * The whole length as "HH:MM:SS". It is built once in refreshmethod and shown after " / " with
     * each progress update.
     */
    private String total_video_duration="";
    private FFmpeg ffmpeg;
    /**
     * filePath is set by Extract_now. The cancel dialog in onBackPressed reads it to delete the
     * partial output.
     */
    private String Inputfilepath,filename,fileType,filePath;
    private Song song;
    /**
     * duration is the raw intent value in milliseconds. totalDuration is the divisor for the
     * percentage in onProgress.
     */
    private long totalDuration,duration;
    LinearLayout decodeViewLayout;
    /**
     * The same length is also written as the MediaStore DURATION of the new file.
     */
    long durationMillis;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while ffmpeg runs. Both exit paths in onBackPressed clear this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mixing);
       // This creates CONVERTER_AUDIO_PATH, while the output goes to EXTRACT_AUDIO_PATH, which
       // Extract_now creates itself.
       MakeDir(MyApplication.CONVERTER_AUDIO_PATH);
        // getExtras() must be non-null. A missing "totalduration" reads as 0, which later makes
        // every progress update show 0%.
        filename = getIntent().getExtras().getString("filename");
        fileType = getIntent().getExtras().getString("fileType");
        Inputfilepath =  getIntent().getExtras().getString("inputfile");
        duration =  getIntent().getExtras().getLong("totalduration");
        // Initialize must come first, because permissionmethod can reach Extract_now synchronously
        // and that uses seekbarMixing.
        Initialize();
        permissionmethod();
    }

    /**
     * This is the common entry once the permission is known to be granted, or on versions without
     * runtime permissions.
     */
    private void refreshmethod(){
        loadFFMpegBinary();
        try {
            totalDuration =duration;
            durationMillis =duration;
            // Each field subtracts the larger units already counted. For example, 3725000 ms gives
            // 1 hour, 62-60=2 minutes and 3725-3720=5 seconds, so "01:02:05".
            total_video_duration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(durationMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)),
                    TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis))
            );
        }catch (Exception d){

        }
        // This runs as soon as the loadBinary call returns. It does not wait for the load
        // handler's onSuccess.
        Extract_now();
    }
    /**
     * Creates the directory and any missing parents. The result of mkdirs is ignored.
     */
    private void MakeDir(String PATH) {
        File folder = new File(PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Routing through onBackPressed means a running job still gets the cancel dialog.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    private void Initialize(){
        decodeViewLayout = (LinearLayout)findViewById(R.id.DecodeViewLayout);
        ProgressCountTextView = (TextView)findViewById(R.id.ProgressCountTextView);
        extracting_text=(TextView) findViewById(R.id.SongWarninngMixing);
        duration_text=(TextView) findViewById(R.id.SongNameMixing);
        seekbarMixing = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        Constant.setFont(extracting_text,"Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(duration_text,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(ProgressCountTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            toolbar.setTitle(getString(R.string.Audio_extracter));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }
    public void Extract_now(){
       // The bar only displays progress, so user dragging is turned off.
       seekbarMixing.setIsTouchEnabled(false);
       File dir = new File(MyApplication.EXTRACT_AUDIO_PATH);
       if (!dir.exists()) {
           dir.mkdirs();
       }
       File output = new File(dir, filename + "." + fileType);
       // Free names are found by appending a counter with no separator. If "song.mp3" exists it
       // tries "song1.mp3", then "song2.mp3", and so on.
       int fileNo = 0;
       while (output.exists()) {
           fileNo++;
           output = new File(dir, filename + fileNo + "." + fileType);
       }
       filePath = output.getAbsolutePath();
       // -y overwrites without asking, -vn drops any video stream, and both metadata tags are set
       // to the app name. The output path is followed by -preset ultrafast and -hide_banner.
       String[] command = {"-y", "-i", Inputfilepath, "-vn","-metadata", "album="+getResources().getString(R.string.app_name),"-metadata", "artist="+getResources().getString(R.string.app_name) , filePath,"-preset","ultrafast","-hide_banner"};
       execFFmpegBinary(command,filePath,filename);
    }
    /**
     * A load failure only shows a toast. Other exceptions are swallowed, and the caller goes on to
     * Extract_now either way.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                // The instance is kept in the field so that execFFmpegBinary and onBackPressed use
                // the same one.
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(Extracting_NowActivity.this,getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
    /**
     * outputPath is the file being written. title becomes the MediaStore TITLE of the file on
     * success.
     */
    private void execFFmpegBinary(final String[] command, final String outputPath, final String title) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // ffmpeg's output text is placed in the failure message, and the activity
                    // closes.
                    Toast.makeText(Extracting_NowActivity.this, getString(R.string.job_failed, s), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    // The order matters here: the bar is reset, the row is inserted, then
                    // callBroadCast scans and opens the preview. The progress layout is hidden
                    // last.
                    ProgressCountTextView.setText("0%");
                    seekbarMixing.setProgress(0);
                    insertMp3File(outputPath,title);
                    callBroadCast(outputPath);
                    decodeViewLayout.setVisibility(View.GONE);
                }
                @Override
                public void onProgress(String s) {
                    // ffmpeg reports the processed position as "time=HH:mm:ss.SS bitrate=..."
                    int startindex=s.indexOf("time=");
                    // " bitrate" marks the end of the time value, so a line that lacks either
                    // marker is ignored.
                    int endindex=s.indexOf(" bitrate");
                    if(startindex!=-1 && endindex!=-1) {
                        // Skips the 5 characters of "time=".
                        startindex += 5;
                        String time = s.substring(startindex, endindex);
                        try {
                            if (time != "") {
                                // Parsing the clock time as a moment on the epoch day in UTC turns
                                // it into elapsed milliseconds. ffmpeg gives hundredths, so a 0 makes
                                // them milliseconds: "00:01:30.50" becomes 90500.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = df.parse("1970-01-01 " + time + "0");
                                int t = (int) (float) date.getTime();
                                try {
                                    // The multiplication is done in long before dividing. For
                                    // example, t=45250 and totalDuration=90500 give 4525000/90500
                                    // = 50%. A zero total throws ArithmeticException, which the
                                    // catch turns into 0%.
                                    int pr = (int) ((t * 100L) / totalDuration);
                                    // Values of 100 or more are not shown. The bar is reset by
                                    // onSuccess and onFinish instead.
                                    if (pr < 100) {
                                        seekbarMixing.setProgress(pr);
                                        ProgressCountTextView.setText(pr + "%");
                                    }
                                } catch (Exception E) {
                                    seekbarMixing.setProgress(0);
                                    ProgressCountTextView.setText("0%");
                                }
                                // This uses the same hour, minute and second split as
                                // total_video_duration in refreshmethod.
                                String current = String.format("%02d:%02d:%02d",
                                        TimeUnit.MILLISECONDS.toHours(t),
                                        TimeUnit.MILLISECONDS.toMinutes(t) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(t)),
                                        TimeUnit.MILLISECONDS.toSeconds(t) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t))
                                );
                                duration_text.setText(current + " / " + total_video_duration);
                            }
                        } catch (ParseException e) {
                            // A time value that doesn't parse skips this update only.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // This runs after either outcome and returns the bar to zero.
                    ProgressCountTextView.setText("0%");
                    seekbarMixing.setProgress(0);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }

    /**
     * On Marshmallow and later the permission is checked at run time. Earlier versions start the
     * extraction directly.
     */
    private void permissionmethod(){
        if(HilioUtils.isMarshmallow()){
            checkPermissionAndThenLoad();
        } else {
            refreshmethod();
        }
    }
    private void checkPermissionAndThenLoad(){
        if(Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            refreshmethod();
        } else {
            // The result arrives through onRequestPermissionsResult, which forwards to Nammu,
            // which then calls permissionCallback.
            Nammu.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            refreshmethod();
        }

        @Override
        public void permissionRefused() {
            // Without read access nothing is extracted and the screen closes.
            Extracting_NowActivity.this.finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * On API 14 and later this scans the external storage root. When the scan completes, it loads
     * the song at s and opens SongPreviewActivity with its location as "newsonguri", then
     * finishes. Below API 14 it only broadcasts a media-mounted intent and stays open.
     */
    public void callBroadCast(final String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(Extracting_NowActivity.this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                     song = SongLoader.getSongFromPath(s,(Extracting_NowActivity.this));
                    Intent i =new Intent(Extracting_NowActivity.this,SongPreviewActivity.class);
                    i.putExtra("newsonguri",song.location);
                    startActivity(i);
                    finish();
                }
            });
        } else {
            Extracting_NowActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    /**
     * Registers the output as a music entry with the app name as album and artist. DATE_ADDED is
     * in seconds, so 12345678 ms stores 12345.
     */
    private void insertMp3File(final String outputfilePath, final String title) {
        final ContentValues values = new ContentValues();
        final long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, outputfilePath);
        values.put(MediaStore.Audio.AudioColumns.ALBUM,getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.DURATION, durationMillis);
        // The Uri of the new row is what the following scan broadcast carries.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
    @Override
    public void onBackPressed() {
        // This relies on ffmpeg having been set by loadFFMpegBinary. When nothing is running, back
        // behaves normally.
        if (!ffmpeg.isFFmpegCommandRunning()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onBackPressed();
        }else{
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.cancel_extract))
                    .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                    .content(getString(R.string.cancel_extract_msg))
                    .positiveText(getString(R.string.yes))
                    .positiveColor(getResources().getColor(R.color.green))
                    .negativeText(getString(R.string.no))
                    .negativeColor(getResources().getColor(R.color.red))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // The process is killed first, then the partly written file at
                                // filePath is removed, then the activity closes.
                                ffmpeg.killRunningProcesses();
                                File f = new File(filePath);
                                if(f.exists()){
                                    f.delete();
                                }
                                Extracting_NowActivity.this.finish();
                            }catch (Exception E){
                                E.printStackTrace();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Choosing no just closes the dialog, and extraction continues.
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
