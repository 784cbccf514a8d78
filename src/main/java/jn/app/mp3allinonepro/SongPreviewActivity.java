package jn.app.mp3allinonepro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * Plays back a file the app has just made. The extra "newsonguri" holds the file's path. Back
 * returns to DashBoard, as the "now" screens do. RingdroidEditActivity reuses the player part.
 */
public class SongPreviewActivity extends AppCompatActivity {

    protected String songPath;
    protected MediaPlayer mediaPlayer;
    protected SeekBar MusicProgressSeekbar;
    private TextView currentplaytime, totaltime;
    private ImageView playpause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        songPath = getIntent().getStringExtra(getPathExtra());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.song_preview));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.SongNameTextView)).setText(new File(songPath).getName());
        MusicProgressSeekbar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = (TextView) findViewById(R.id.currentplaytime);
        totaltime = (TextView) findViewById(R.id.totaltime);
        playpause = (ImageView) findViewById(R.id.PlayPauseImageView);
        MusicProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
                currentplaytime.setText(HilioUtils.makeShortTimeString(SongPreviewActivity.this, progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playpause.setImageResource(R.drawable.ic_play_player);
                } else {
                    play();
                }
            }
        });
        // As in AudioSplitterActivity, errors from setDataSource or prepare are only logged.
        try {
            mediaPlayer = AudioSplitterActivity.getMediaplayer(this);
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playpause.setImageResource(R.drawable.ic_play_player);
                }
            });
            MusicProgressSeekbar.setMax(mediaPlayer.getDuration());
            totaltime.setText(HilioUtils.makeShortTimeString(this, mediaPlayer.getDuration() / 1000));
            play();
        } catch (Exception e) {
            Log.e("SongPreview", "Error setting data source", e);
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_song_preview;
    }

    protected String getPathExtra() {
        return "newsonguri";
    }

    private void play() {
        mediaPlayer.start();
        playpause.setImageResource(R.drawable.ic_paus_player);
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        MusicProgressSeekbar.post(onEverySecond);
    }

    /**
     * Moves the seek bar with playback while the player is playing, once a second.
     */
    private final Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };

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
        startActivity(new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onDestroy() {
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Adds the MediaStore row of a file the app has just made, as MergingNowActivity does: title,
     * date added in seconds, "audio/mpeg", path, the app as artist and album, the duration and
     * the given IS_* flag (none if null). Returns the new row's uri.
     */
    public static Uri insertSong(Context context, String path, String title, long durationMs, String flagColumn) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, path);
        if (flagColumn != null) {
            values.put(flagColumn, true);
        }
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.ALBUM, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return uri;
    }

    /**
     * Scans the new file; when the scan completes, opens its preview and finishes the calling
     * screen.
     */
    public static void scanAndOpen(final Activity activity, final String path) {
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scanned, Uri uri) {
                activity.startActivity(new Intent(activity, SongPreviewActivity.class).putExtra("newsonguri", path));
                activity.finish();
            }
        });
    }
}
