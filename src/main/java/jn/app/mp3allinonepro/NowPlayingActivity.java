/*
 * Shows the current track (album art, title, artist, elapsed and total time, progress and volume
 * bars, a visualizer) and forwards transport, shuffle and repeat taps to the static MusicPlayer.
 * onCreate binds views and listeners, then calls onUpdate, which runs again on resume and on each
 * meta change to refresh track info and make sure polling runs. A MediaObserver on a background
 * thread posts a UI updater every 200 ms that moves the progress bar and elapsed-time label. The
 * flags userTouchingProgressBar and duetoplaypause let the seek bar listener and the floating
 * play/pause button steer those refreshes. The options menu opens the equalizer or a sleep-timer
 * dialog.
 */
package jn.app.mp3allinonepro;

import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import jn.app.mp3allinonepro.Fragment.SleepTimeDialogFragment;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.view.CircleImageView;
import jn.app.mp3allinonepro.widget.MusicVisualizer;
import jn.app.mp3allinonepro.widget.PlayPauseDrawable;

public class NowPlayingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One observer serves every polling thread this activity starts; its run flag tells onUpdate
     * whether a new thread is needed, and onDestroy clears it.
     */
    private final MediaObserver observer = new MediaObserver(this);
    /**
     * Base URI for album art by album id; getUri appends the id.
     */
    private final static Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private CircleImageView BackImageview;
    private TextView SongName, SongArtst, currentplaytime, totaltime;
    private ImageView PlayButton, PrevButton, NextButton, ShuffleButton, RepeateButton, volumeimage, volumemuteimage;
    private SeekBar MusicProgress, volumeBar;
    private Toolbar toolbar;
    /**
     * onUpdate replaces this with a fresh Thread whenever the observer is not running, because a
     * Java Thread can be started only once.
     */
    private Thread observerThread = new Thread(observer);
    private MusicVisualizer visualizer;
    private FloatingActionButton playPauseFloating;
    /**
     * True while a finger is on the progress bar, so the updater does not move the thumb under the
     * user.
     */
    private boolean userTouchingProgressBar = false;
    private PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    private LinearLayout layout;
    /**
     * Set by the floating play/pause button so the next onUpdate skips reloading the album art;
     * onUpdate clears it after one use.
     */
    private boolean duetoplaypause = false;
    /**
     * Read from the "from_service" extra; onBackPressed uses it to decide whether the main player
     * screen opens before finishing.
     */
    private boolean IsFromService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        // Order matters: views must be bound before Onclick attaches listeners and before onUpdate
        // writes to them.
        Initialize();
        Onclick();
        onUpdate();
    }

    public void Initialize() {
        layout = (LinearLayout) findViewById(R.id.activity_now_playing_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.songplayer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        BackImageview = (CircleImageView) findViewById(R.id.album_art);
        MusicProgress = (SeekBar) findViewById(R.id.MusicProgress);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);
        SongName = (TextView) findViewById(R.id.songTitle);
        SongArtst = (TextView) findViewById(R.id.songsubTitle);
        PlayButton = (ImageView) findViewById(R.id.playSong);
        NextButton = (ImageView) findViewById(R.id.nextSong);
        PrevButton = (ImageView) findViewById(R.id.prevSong);
        ShuffleButton = (ImageView) findViewById(R.id.shuffle);
        currentplaytime = (TextView) findViewById(R.id.currentplaytime);
        volumeimage = (ImageView) findViewById(R.id.volumeimage);
        volumemuteimage = (ImageView) findViewById(R.id.volumemuteimage);


        visualizer = (MusicVisualizer) findViewById(R.id.visualizer);
        totaltime = (TextView) findViewById(R.id.totaltime);
        Constant.setFont(totaltime, "HelveticaNeue Light.ttf");
        Constant.setFont(currentplaytime, "HelveticaNeue Light.ttf");
        Constant.setFont(SongArtst, "HelveticaNeue Light.ttf");
        Constant.setFont(SongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(totaltime, "HelveticaNeue Light.ttf");
        visualizer.setColor(getResources().getColor(R.color.white));
        RepeateButton = (ImageView) findViewById(R.id.RepeateInmagView);
        // The volume bar may be absent from the layout; its AudioManager wiring is only installed
        // when it exists.
        if (volumeBar != null) {
            initControls();
        }
        playPauseFloating = (FloatingActionButton) findViewById(R.id.playpausefloating);
        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(mFLoatingButtonListener);

        // Repeat modes: 0 = none, 1 = current track, 2 = all
        if (MusicPlayer.getRepeatMode() == 0) {
            RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
            // An alpha of 100 out of 255 dims the icon to show the off state, and 255 shows it
            // fully; mode 2 keeps the current icon and only restores full alpha.
            RepeateButton.setAlpha(100);
        } else if (MusicPlayer.getRepeatMode() == 1) {
            RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
        } else if (MusicPlayer.getRepeatMode() == 2) {
            RepeateButton.setAlpha(255);
        }
        handleIntent(getIntent());

        if (playPauseFloating != null) {
            // MULTIPLY tints the drawable toward the fixed dark colour.
            playPauseDrawable.setColorFilter(Color.parseColor("#0d2541"), PorterDuff.Mode.MULTIPLY);
            playPauseFloating.setImageDrawable(playPauseDrawable);
            // Passing false skips the animation, so the icon simply starts in the state that
            // matches playback.
            if (MusicPlayer.isPlaying())
                playPauseDrawable.transformToPause(false);
            else playPauseDrawable.transformToPlay(false);
        }

        if (MusicPlayer.getShuffleMode() != 0) {
            ShuffleButton.setAlpha(255);
        } else {
            ShuffleButton.setAlpha(100);
        }
        // Extras are absent on a normal launch, and the flag then stays false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            IsFromService = getIntent().getExtras().getBoolean("from_service");
        }
    }

    public void Onclick() {
        PlayButton.setOnClickListener(this);
        PrevButton.setOnClickListener(this);
        NextButton.setOnClickListener(this);
        ShuffleButton.setOnClickListener(this);
        RepeateButton.setOnClickListener(this);
        volumeimage.setOnClickListener(this);
        volumemuteimage.setOnClickListener(this);
        // Progress is in milliseconds because onUpdate sets the maximum to the track duration.
        MusicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTouchingProgressBar = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTouchingProgressBar = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from the updater also fire this callback
                // with fromUser false and are ignored.
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }

            }
        });
    }

    private void initControls() {
        try {
            final AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar range mirrors the music stream range, so progress maps one-to-one to volume
            // steps; if the stream maximum is 15, the bar runs 0 to 15.
            volumeBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress,
                                              boolean arg2) {
                    try {
                        // This runs no matter who moved the bar, so the mute and max buttons in
                        // onClick change the real volume just by moving it. Flags 0 means no
                        // volume panel or sound is shown.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                progress, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleIntent(Intent intent) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The track or playing state may have changed while the screen was hidden, and this also
        // restarts polling if it stopped.
        onUpdate();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        onUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_now_playing, menu);
        return true;
    }

    public void onUpdate() {
        if (!duetoplaypause) {
            // For a negative album id getUri falls back to the per-song art URI; if loading fails,
            // Glide shows the round logo.
            Glide.with(this).load(getUri(MusicPlayer.getCurrentAudioId(), MusicPlayer.getCurrentAlbumId())).error(R.drawable.ic_round_logo).into(BackImageview);
        }
        duetoplaypause = false;
        SongName.setText(MusicPlayer.getTrackName());

        SongArtst.setText(MusicPlayer.getArtistName());
        // The maximum is in milliseconds, so the position polled by MediaObserver can be written
        // to progress directly.
        MusicProgress.setMax((int) MusicPlayer.duration());
        long milliseconds = MusicPlayer.duration();
        String hms = null;
        // Hours appear only for tracks of an hour or more. For example, 3,725,000 ms gives 1 h, 62
        // − 60 = 2 min and 3725 − 3720 = 5 s, so "01:02:05", while 185,000 ms gives "03:05".
        if (TimeUnit.MILLISECONDS.toHours(milliseconds) > 0) {
            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds), TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        } else {
            hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        }
        totaltime.setText(hms);


        // A new polling thread starts only when the loop is not running; the observer sets its
        // flag once its run method begins.
        if (!observer.isRunning()) {
            observerThread = new Thread(observer);
            observerThread.start();
        }


        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();
    }

    public Uri getUri(Long songId, Long albumId) {
        if (albumId < 0) {
            {
                return Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            }
        } else {
            return ContentUris.withAppendedId(sArtworkUri, albumId);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns the collected bytes;
     * an empty stream gives an empty array. The input stream is left open for the caller.
     */
    public byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.close();
        return byteBuffer.toByteArray();
    }

    /**
     * Background poller that drives the progress bar and elapsed-time display while its run flag
     * is set.
     */
    private class MediaObserver implements Runnable, MusicStateListener {
        /**
         * Posted to the UI thread because it touches views; any exception from the player or views
         * is dropped, so one failed tick does not end later updates.
         */
        private final Runnable updater = new Runnable() {
            @Override
            public void run() {
                try {
                    int currentPos = (int) MusicPlayer.position();
                    // Skipped during drags so the thumb stays where the user holds it; the first
                    // tick after release catches up.
                    if (!parent.userTouchingProgressBar) {
                        parent.MusicProgress.setProgress(currentPos);
                        long milliseconds = currentPos;
                        String hms = "";
                        if (TimeUnit.MILLISECONDS.toHours(milliseconds) > 0) {
                            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds), TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
                        } else {
                            hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
                        }
                        currentplaytime.setText(hms);
                    }
                }catch (Exception e){}
            }
        };

        private NowPlayingActivity parent;
        /**
         * Loop flag written by stop, onMetaChanged and the polling thread itself, and read by
         * onUpdate.
         */
        private boolean run;

        MediaObserver(NowPlayingActivity activity) {
            parent = activity;
        }

        public void stop() {
            run = false;
        }

        public boolean isRunning() {
            return run;
        }

        @Override
        public void run() {
            run = true;
            // Each pass posts one update, then sleeps 200 ms, so the display refreshes about five
            // times a second; an interrupted sleep just continues the loop.
            while (run) {
                parent.runOnUiThread(updater);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void restartLoader() {
        }

        @Override
        public void onPlaylistChanged() {
        }

        @Override
        public void onMetaChanged() {
            // Copies the playing state into the flag. A change to not playing ends the loop after
            // its current sleep, and a change from stopped to playing re-enters the loop through
            // the stored thread's run method.
            boolean isRun = run;
            run = MusicPlayer.isPlaying();
            if (!isRun && run)
                parent.observerThread.run();
        }
    }

    /**
     * While playing, shows the pause icon and fades the visualizer in over 1.4 s; otherwise shows
     * the play icon and fades it out.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isPlaying()) {
            playPauseDrawable.transformToPause(false);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(visualizer, "alpha", 0f, 1f);
            fadeIn.setDuration(1400);
            fadeIn.start();
        } else {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(visualizer, "alpha", 1f, 0f);
            fadeOut.setDuration(1400);
            playPauseDrawable.transformToPlay(false);
            fadeOut.start();
        }
    }

    private final View.OnClickListener mFLoatingButtonListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Marks the coming meta change as a play/pause toggle, so onUpdate keeps the current
            // art.
            duetoplaypause = true;
            playPauseDrawable.transformToPlay(true);
            playPauseDrawable.transformToPause(true);
            // Playback toggles 250 ms later, after the icon animation has begun.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 250);

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true marks the item handled; unknown ids go to the base class.
        switch (itemId) {
            case R.id.MenuEqualizer:
                startActivity(new Intent(NowPlayingActivity.this,
                        EqualizerActivity.class));
                break;
            case R.id.MenuSleepTimer:
                try {
                    // Errors while showing the dialog are logged, not thrown, so the menu keeps
                    // working.
                    DialogFragment fragmenttimer = new SleepTimeDialogFragment().newInstance();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragmenttimer.show(ft, "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields.
        if (v == PlayButton)
            MusicPlayer.playOrPause();
        else if (v == volumeimage) {
            // Tapping the volume icon moves the bar to 0, which the bar listener turns into a zero
            // stream volume; the mute icon does the opposite and sets the maximum.
            volumeBar.setProgress(0);
        } else if (v == volumemuteimage) {
            volumeBar.setProgress(volumeBar.getMax());
        } else if (v == PrevButton)
            MusicPlayer.previous(this, false);
        else if (v == NextButton)
            MusicPlayer.next();
        else if (v == ShuffleButton) {
            // The mode is read back after cycling, so the icon and message follow the player's
            // actual new mode.
            MusicPlayer.cycleShuffle();
            if (MusicPlayer.getShuffleMode() != 0) {
                showSnackbar(getResources().getString(R.string.confirm_enable_shuffle));
                ShuffleButton.setAlpha(255);
            } else {
                showSnackbar(getResources().getString(R.string.confirm_disable_shuffle));
                ShuffleButton.setAlpha(100);
            }
        } else if (v == RepeateButton) {
            // As with shuffle, the new repeat mode is read back after cycling, and the icon, alpha
            // and message are set from it.
            MusicPlayer.cycleRepeat();
            if (MusicPlayer.getRepeatMode() == 0) {
                RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
                showSnackbar(getResources().getString(R.string.confirm_disable_repeat));
                RepeateButton.setAlpha(100);
            } else if (MusicPlayer.getRepeatMode() == 1) {
                showSnackbar(getResources().getString(R.string.confirm_enable_repeat_one));
                RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
            } else if (MusicPlayer.getRepeatMode() == 2) {
                showSnackbar(getResources().getString(R.string.confirm_enable_repeat));
                RepeateButton.setAlpha(255);
            }
        }
    }

    /**
     * The Snackbar attaches to the root layout bound in Initialize, and its background is forced
     * white.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(layout, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the service, the main player screen is launched first,
        // so back does not leave the app.
        if (IsFromService) {
            startActivity(new Intent(NowPlayingActivity.this, MusicPlayerActvity.class));
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the polling thread end after its next sleep and stop posting to
        // this activity.
        observer.stop();
    }
}
