/*
 * Plays a song passed in the intent and lets the user pick a split point, then cuts the file into
 * two parts with one ffmpeg command. Playback runs on a MediaPlayer built by getMediaplayer, and
 * the onEverySecond runnable posted on the music seek bar keeps the bar and time label in step
 * with it. The isPause flag separates a paused player, which is resumed, from a stopped or missing
 * one, which is rebuilt. Moving the split point through SetValue also seeks and pauses playback.
 * SplitNow releases the player and runs ffmpeg, and on success both outputs go to the media
 * scanner, whose second callback shows the success dialog and closes the screen.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class AudioSplitterActivity extends AppCompatActivity {

    /**
     * Read from the "songmodel" intent extra; duration is used in milliseconds as the maximum of
     * both seek bars, and location is the file path given to both the player and ffmpeg.
     */
    private Song songModel;
    private ImageView AudioAlbumArt;
    private SeekBar MusicProgressSeekbar;
    private TextView currentplaytime;
    private TextView totaltime,SplitAudioTextView;

    private MediaPlayer mediaPlayer;
    /**
     * Set only by PausePlayer and cleared on resume and on every release path, so the play button
     * resumes the same player instead of building a new one.
     */
    private boolean isPause;
    private AudioManager mAudioManager;
    private ImageView playPauseImageView;
    private SeekBar SplitProgressSeekbar;
    private TextView SplitPointDurationTextview,SplitPointLableTextView,CancelTextView;
    private ImageView SplitPointDownImageView, SplitPointUpImageView;
    /**
     * Created in loadFFMpegBinary, which onCreate calls; SplitNow runs its command on this
     * instance.
     */
    private FFmpeg ffmpeg;
    private Toolbar toolbar;
    /**
     * Only a permanent focus loss pauses; transient losses are ignored. The null check is needed
     * because the player is released and nulled after a split or on back.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            if (i == AudioManager.AUDIOFOCUS_LOSS)
                if (mediaPlayer != null)
                    PausePlayer();
        }
    };

    /**
     * Used for the first output only, so the scan of the two files shows one dialog, not two.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanLogClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {

        }
        @Override
        public void onScanCompleted(String path, Uri uri) {

            Log.i("ExternalStorage", "Scanned " + path);
            Log.i("ExternalStorage", "-> uri=" + uri);

        }
    };

    /**
     * Scanner callbacks do not arrive on the UI thread, so the dialog is built inside
     * runOnUiThread. The isFinishing check keeps a dialog off a screen that is already closing. OK
     * dismisses and finishes the activity.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanDialogClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {

        }
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path);
            Log.i("ExternalStorage", "-> uri=" + uri);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        final Dialog dialog = new Dialog(AudioSplitterActivity.this, R.style.NewDialog);
                        dialog.setContentView(R.layout.app_message_dialog);
                        dialog.getWindow().setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        TextView header = (TextView) dialog.findViewById(R.id.header);
                        TextView msgtext = (TextView) dialog.findViewById(R.id.msgtext);
                        Button sucessOkBtn = (Button) dialog.findViewById(R.id.okbtnindialog);
                        Constant.setFont(header, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                        Constant.setFont(msgtext, "HelveticaNeue Light.ttf");
                        Constant.setFont(sucessOkBtn, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                        Constant.setFont(msgtext, "HelveticaNeue Light.ttf");
                        msgtext.setText("" + getResources().getString(R.string.sucess_message));
                        dialog.show();
                        sucessOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * The split bar starts at the midpoint: a 180000 ms song gives progress 90000 and a label of
     * "01:30".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_splitter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_splitter));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        songModel = getIntent().getParcelableExtra("songmodel");
        AudioAlbumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
        MusicProgressSeekbar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = (TextView) findViewById(R.id.currentplaytime);
        CancelTextView=(TextView)findViewById(R.id.CancelTextView);
        totaltime = (TextView) findViewById(R.id.totaltime);
        playPauseImageView = (ImageView) findViewById(R.id.PlayPauseImageView);
        SplitPointDurationTextview=(TextView)findViewById(R.id.SplitDurationTextview);
        SplitAudioTextView=(TextView)findViewById(R.id.SplitAudionowTextView);
        SplitPointDownImageView=(ImageView)findViewById(R.id.SplitDownImageView);
        SplitPointUpImageView=(ImageView)findViewById(R.id.SplitUpImageView);
        SplitProgressSeekbar=(SeekBar)findViewById(R.id.SplitProgressSeekbar);
        SplitPointLableTextView=(TextView)findViewById(R.id.SplitPointLableTextView);
        Constant.setFont(totaltime, "HelveticaNeue Light.ttf");
        Constant.setFont(currentplaytime, "HelveticaNeue Light.ttf");
        Constant.setFont(SplitPointLableTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SplitAudioTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SplitProgressSeekbar.setMax(songModel.duration);
        SplitProgressSeekbar.setProgress(songModel.duration/2);
        SplitPointDurationTextview.setText(""+getDuration(Long.valueOf(songModel.duration/2)));
        // Only user drags call SetValue; the buttons set progress in code, which reports fromUser
        // false, so SetValue is not run a second time from here.
        SplitProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    //this is when actually seekbar has been seeked to a new position
                   SetValue(0, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //this is when seriously started the dragging
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //this is when seriously stopping the dragging
            }
        });
        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Steps the split point back one second. Progress goes int to string to long, for example
        // 5000 becomes 4000. The label, player and bar are all updated, and the catch covers the
        // NumberFormatException that parseLong can throw.
        SplitPointDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                   String finalvalue= String.valueOf(SplitProgressSeekbar.getProgress());
                    if (!finalvalue.isEmpty() && !finalvalue.isEmpty() ) {
                        long finalvallong = Long.parseLong(finalvalue);
                        if (finalvallong > 0){
                            finalvallong = finalvallong - 1000;
                            SetValue(0,finalvallong);
                            SplitProgressSeekbar.setProgress((int)finalvallong);
                        }
                    }
                } catch (IllegalArgumentException e) {
                }

            }
        });
        // Steps the split point forward one second while it is below the song duration, for
        // example 90000 becomes 91000. The seek bar clamps progress to its maximum.
        SplitPointUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String finalvalue= String.valueOf(SplitProgressSeekbar.getProgress());
                    if (!finalvalue.isEmpty() && !finalvalue.isEmpty() ) {
                        long finalvallong = Long.parseLong(finalvalue);
                        if (finalvallong <songModel.duration){
                            finalvallong = finalvallong + 1000;
                            SetValue(0,finalvallong);
                            SplitProgressSeekbar.setProgress((int) finalvallong);
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        });
        // Album art is loaded from a URI built from albumId; any failure is only printed, so the
        // screen still opens without art.
        try {
            ImageLoader.getInstance().displayImage(HilioUtils.getAlbumArtUri(songModel.albumId).toString(), AudioAlbumArt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only user drags seek the player; the once-a-second updates also call setProgress, but
        // with fromUser false, so they do not seek back into the player.
        MusicProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mediaPlayer != null) {
                        //this is when actually seekbar has been seeked to a new position
                        mediaPlayer.seekTo(progress);

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //this is when seriously started the dragging
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //this is when seriously stopping the dragging
            }
        });
        // Three cases: a set pause flag resumes the existing player and restarts the updates; a
        // missing or stopped player is rebuilt from the start by PlayMediaPlayer; a playing player
        // is paused.
        playPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlayerPause()) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            PlayMediaPlayer();
                        } else {

                            PausePlayer();
                            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }

                    } else {
                        PlayMediaPlayer();
                    }
                } else {

                    mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    mediaPlayer.start();
                    isPause=false;
                    // The updates have to be posted again here because onEverySecond stops
                    // rescheduling itself once the player is not playing.
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                    playPauseImageView.setImageResource(R.drawable.ic_paus_player);


                }

            }
        });
        totaltime.setText(getDuration(Long.valueOf(songModel.duration)));
        SplitAudioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplitNow();

            }
        });
        // Playback starts as soon as the screen opens. The ffmpeg binary loads afterwards, and its
        // result comes back through the handler callbacks.
        PlayMediaPlayer();
        loadFFMpegBinary();
    }
    /**
     * Reuses one FFmpeg instance. Failure from the load callback and FFmpegNotSupportedException
     * both lead to the same closing dialog; any other exception is only logged.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("ACA","ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }
    /**
     * Not cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioSplitterActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Takes the split point in milliseconds as a Number and converts it through a string: to a
     * long for the label and to an int for the bar and the player. For 91000 the label shows
     * "01:31", the player seeks to 91000, and a playing player is paused so the user resumes from
     * the split point.
     */
    public void SetValue(Number curVol, Number finalvalue) {

            String finalv=String.valueOf(finalvalue);
            SplitPointDurationTextview.setText(""+getDuration(Long.valueOf(finalv)));
          // parseInt is enough here because callers pass an int seek bar progress, shifted by at
          // most 1000.
          int  finalvalueint=Integer.parseInt(finalv);
            MusicProgressSeekbar.setProgress(finalvalueint);
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(finalvalueint);
                currentplaytime.setText(getDuration((long) mediaPlayer.getCurrentPosition()));
                if(mediaPlayer.isPlaying())
                {
                    PausePlayer();
                    // Runs after PausePlayer, so this icon replaces the one PausePlayer set.
                    playPauseImageView.setImageResource(R.drawable.ic_play);
                }
            }
    }

    /**
     * Stops the updates and releases the player before the command runs. Clearing isPause means a
     * later press of play goes through PlayMediaPlayer and builds a fresh player.
     */
    private void SplitNow() {
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        // The extension is the text from the last dot to the end, for example "/music/a.b.m4a"
        // gives ".m4a". With no dot, lastIndexOf returns -1 and substring throws an
        // IndexOutOfBoundsException, which is caught, so ".mp3" is kept.
        String ext=".mp3"; 
        try{
             ext=songModel.location.substring(songModel.location.lastIndexOf("."),songModel.location.length() );
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The two names differ only in the trailing 1 or 2. MakeOutputPath strips the underscores
        // and spaces as well.
        final String path1output=MakeOutputPath(MyApplication.SPLIT_PATH,songModel.title+"_Mp3allInOne_"+1,ext);
        final String path2output=MakeOutputPath(MyApplication.SPLIT_PATH,songModel.title+"_Mp3allInOne_"+2,ext);
        String finalv=String.valueOf(SplitProgressSeekbar.getProgress());
        // One input, two outputs: -t before the first output limits it to the part before the
        // split, and -ss before the second starts it at the split. Copy mode copies streams
        // without re-encoding, -map_metadata 0 keeps the input tags, each -metadata sets a new
        // title, and -y overwrites existing files. The split time comes from getDuration, so
        // milliseconds are dropped: progress 90750 becomes "01:30" for both outputs.
        String[] complexCommand = {"-y", "-i",songModel.location, "-t", ""+getDuration(Long.valueOf(finalv)),"-c", "copy", "-map_metadata", "0","-metadata", "title="+songModel.title+" Mp3allInOne_"+1, path1output,"-ss",""+getDuration(Long.valueOf(finalv)),"-codec","copy","-map_metadata","0","-metadata","title="+songModel.title+" Mp3allInOne_"+2 ,path2output};
        try {
            // The command runs asynchronously. A failure shows ffmpeg's message in a toast, and a
            // command that is already running ends in the empty catch below with nothing shown.
            ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(String message) {
                }
                @Override
                public void onFailure(String message) {
                    Toast.makeText(AudioSplitterActivity.this, getString(R.string.job_failed, message), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(String message) {
                    // Both files are scanned only when ffmpeg made them. Only the second scan
                    // uses the client that shows the success dialog.
                    notifySystem(AudioSplitterActivity.this,path1output,scanLogClient);
                    notifySystem(AudioSplitterActivity.this,path2output,scanDialogClient);
                }
                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }
    /**
     * Before KitKat only a file-URI scan broadcast is sent. From KitKat on, a FileProvider content
     * URI with the package name plus ".fileprovider" as authority is broadcast, and scanFile is
     * also called. The client is passed only to scanFile, so its callbacks come from the
     * KitKat-and-later branch alone.
     */
    public static void notifySystem(Context context, String toPath,MediaScannerConnection.MediaScannerConnectionClient client) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(toPath);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            File file = new File(toPath);

            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);

            intent.setData(contentUri);

            context.sendBroadcast(intent);

            MediaScannerConnection.scanFile(

                    context,

                    new String[]{toPath},

                    null, client);

        }


    }
    /**
     * Creates the directory if it is missing, then keeps only the letters and digits of the name
     * and appends the extension. For example "Hey Jude (Live)_1" with ".mp3" gives
     * "HeyJudeLive1.mp3". The same title always gives the same path.
     */
    public static String MakeOutputPath(String directory,String name,String extension) {

        File f = new File(directory);
        if (!f.exists()) {  // check if folder doesn't exists
            f.mkdirs();
        }
        String tempname = "";
        for (int i = 0; i < name.length(); i++) {
            //check if char is valid
            if (Character.isLetterOrDigit(name.charAt(i))) {
                //got char
                tempname += name.charAt(i);
            }
        }
        name = tempname;

        name = name.replaceAll(" ", "_"); //replace all space by _


        //append the extension to end of name
        name += extension;

        f = new File(f, name);//combine folder and file name
        return f.getAbsolutePath();
    }
    /**
     * Needs a non-null player, so callers check for null first. The flag is set before pausing so
     * the next play press takes the resume branch.
     */
    public void PausePlayer() {
        isPause = true;
        playPauseImageView.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }
    private boolean isPlayerPause() {
        return isPause;
    }

    /**
     * Releases any old player and builds a new one that plays from the beginning. start() is
     * called only from the prepared listener. An error from setDataSource or prepare is only
     * logged, leaving a player that is not null but not prepared.
     */
    private void PlayMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = getMediaplayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Removing the callback before posting keeps a single chain of updates running, even when
        // this runs while one is already queued.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
        MusicProgressSeekbar.setProgress(0);
        playPauseImageView.setImageResource(R.drawable.ic_paus_player);
        MusicProgressSeekbar.setMax(songModel.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        try {
            mediaPlayer.setDataSource(songModel.location);
            mediaPlayer.prepare();
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }
    /**
     * From KitKat on, attaches a SubtitleController to the player by reflection. Any failure along
     * the way is swallowed, and a plain player is returned.
     */
    public static MediaPlayer getMediaplayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                // Using reflection to make it compatible with API 19
                Class<?> timeProviderClazz = Class.forName("android.media.MediaTimeProvider");
                Class<?> subtitleControllerClazz = Class.forName("android.media.SubtitleController");
                Class<?> anchorClazz = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> listenerClazz = Class.forName("android.media.SubtitleController$Listener");

                // The time provider and listener are both passed as null.
                Object subtitleController = subtitleControllerClazz.getConstructor(Context.class, timeProviderClazz, listenerClazz).
                        newInstance(context, null, null);

                // workaround for possible null-pointer exception in SubtitleController.setTimeProvider()
                Field mHandler = subtitleControllerClazz.getDeclaredField("mHandler");
                mHandler.setAccessible(true);
                try{
                    mHandler.set(subtitleController, new Handler());
                }catch(IllegalAccessException e){
                    // If the handler field cannot be written, the player is returned without a
                    // subtitle anchor.
                    return mediaPlayer;
                }finally{
                    mHandler.setAccessible(false);
                }
                // set SubtitleController in MediaPlayer
                Method setSubtitleAnchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleControllerClazz, anchorClazz);
                setSubtitleAnchor.invoke(mediaPlayer, subtitleController, null);
            }
            catch (Exception e) {
            }
        }
        return mediaPlayer;
    }
    /**
     * Runs once a second and reschedules itself only while the player is playing, updating the bar
     * and label from the current position. Once playback stops, the chain ends, so the resume
     * paths post it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                    MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());

                    currentplaytime.setText(getDuration((long) mediaPlayer.getCurrentPosition()));

                } else {
                    MusicProgressSeekbar.removeCallbacks(onEverySecond);
                }
            }

        }
    };

    /**
     * Tears playback down fully before finishing. Because the player is set to null here, the null
     * check in onDestroy then skips a second release.
     */
    @Override
    public void onBackPressed() {
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a screen that ends without back, for example on rotation.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Audio focus is given up only here, when the screen is destroyed.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The Home/Up button
        // behaves like the back button.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();

                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * Turns milliseconds into "mm:ss", or "hh:mm:ss" when the hour count is not zero, with hours
     * taken mod 24. For example 3725000 gives "01:02:05" and 90750 gives "01:30". The same string
     * is both shown in the labels and passed to ffmpeg as a time.
     */
    public String getDuration(Long s) {
        String duration = "";
        long sec = (s / 1000) % 60;
        long min = (s / (1000 * 60)) % 60;
        long hrs = (s / (1000 * 60 * 60)) % 24;
        if (hrs == 0) {
            duration = String.format("%02d:%02d", min, sec);
        } else if (hrs != 0) {

            duration = String.format("%02d:%02d:%02d", hrs, min, sec);
        } else {
            duration = "";
        }
        return duration;
    }

}
