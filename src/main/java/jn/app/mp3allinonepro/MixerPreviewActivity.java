/*
 * Previews a two-song mix before it is made. The activity receives a song list in the "MixerList"
 * extra, plays the first two entries at once on separate MediaPlayer instances, and lets each seek
 * bar set one player's volume on a log curve. onCreate runs Initialize, which binds views and
 * starts both players, then Onclick, which attaches the listeners, then prepareSaveDialog, which
 * builds the dialog those listeners open. Confirming the dialog with a non-empty name releases
 * both players and hands the list, the name and the spinner position to MixingActivity. Back, the
 * toolbar home button and onDestroy each release whichever players are still non-null, and every
 * release path nulls the field so no player is released twice.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.view.CircleImageView;

public class MixerPreviewActivity extends BaseActivity {

    private TextView CancelButton, SaveButton, SaveDialogTitle, NameError, CancelTextView, MixAudioTextView;
    private EditText FileNameEditText;
    private String MixFilename;
    private Spinner SaveTypeSpinner;
    /**
     * Both players are created in Initialize and set to null once released; the seek bar listeners
     * and the cleanup methods check for null before touching them.
     */
    private MediaPlayer player1, player2;
    private SeekBar VolumeBar1, VolumeBar2;
    /**
     * Scale of the volume curve: a bar progress p maps to player volume 1 - ln(100 - p) / ln(100).
     */
    private int MAX_VOLUME = 100;
    private LinearLayout linear_no, linear_yes, MixAudioLinearLayout, CancelLinearLayout;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate from the intent;
     * entries 0 and 1 feed the two players, and the list is passed on unchanged to MixingActivity.
     */
    public static ArrayList<Song> mixersongList;
    private Toolbar toolbar;
    private ImageView gifImageView;
    private TextView FirstSongName, SecondSongName, FirstVolumeTextView, SecondVolumeTextView;
    private CircleImageView FirstAlbumArt, SecondAlbumArt;
    private Dialog SaveDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer_preview);
        // checkIfAlreadyhavePermission calls finish() itself when permission is missing; the
        // request is still sent and the rest of onCreate still runs.
        if (!checkIfAlreadyhavePermission())
            requestForSpecificPermission();
        // The app's own playback is toggled through MusicPlayer.playOrPause only when isPlaying
        // reports true.
        if (MusicPlayer.isPlaying())
            MusicPlayer.playOrPause();
        mixersongList = new ArrayList<Song>();
        // The extra replaces the empty list just created; Initialize then reads indexes 0 and 1,
        // so the extra must hold at least two songs.
        mixersongList = getIntent().getParcelableArrayListExtra("MixerList");
        Initialize();
        Onclick();
        // prepareSaveDialog runs after Onclick, but SaveDialog and FileNameEditText are only used
        // inside a click handler, so they exist by the time a click arrives.
        prepareSaveDialog();
    }

    public void Initialize() {
        gifImageView = (ImageView) findViewById(R.id.GifImageView);
        // GlideDrawableImageViewTarget lets Glide play the animated drawable in the ImageView
        // rather than show a single frame.
        Glide.with(this)
                .load(R.drawable.mixerplay)
                .into(new GlideDrawableImageViewTarget(gifImageView));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(this.getResources().getString(R.string.mp3mixer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        VolumeBar1 = (SeekBar) findViewById(R.id.FirstSongVolume);
        VolumeBar2 = (SeekBar) findViewById(R.id.SecondSongVolume);
        FirstAlbumArt = (CircleImageView) findViewById(R.id.FirstSongAlubumArt);
        SecondAlbumArt = (CircleImageView) findViewById(R.id.SecondSongAlubumArt);
        MixAudioLinearLayout = (LinearLayout) findViewById(R.id.MergeAudioLayoutMixPreview);
        CancelLinearLayout = (LinearLayout) findViewById(R.id.CancelAudiolayout);
        FirstSongName = (TextView) findViewById(R.id.FirstSongNameTextView);
        SecondSongName = (TextView) findViewById(R.id.SecondSongNameTextView);
        MixAudioTextView = (TextView) findViewById(R.id.MixAudioTextView);
        CancelTextView = (TextView) findViewById(R.id.cancelTextView);
        // A list with fewer than two entries throws here.
        FirstSongName.setText(mixersongList.get(0).title);
        SecondSongName.setText(mixersongList.get(1).title);

        // getUri picks the album-art URI for each song; if loading fails, Glide shows
        // ic_default_image instead.
        Glide.with(this).load(getUri(mixersongList.get(0).id, mixersongList.get(0).albumId)).error(R.drawable.ic_default_image).crossFade().into(FirstAlbumArt);
        Glide.with(this).load(getUri(mixersongList.get(1).id, mixersongList.get(1).albumId)).error(R.drawable.ic_default_image).crossFade().into(SecondAlbumArt);
        FirstVolumeTextView = (TextView) findViewById(R.id.FirstVolumeTextView);
        SecondVolumeTextView = (TextView) findViewById(R.id.SecondVolumeTextView);
        // Each call creates its player and starts asynchronous preparation; playback begins when
        // that player is ready, so the two songs may start at slightly different moments.
        InitSoundManager1(mixersongList.get(0).location);
        InitSoundManager2(mixersongList.get(1).location);

        Constant.setFont(FirstVolumeTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SecondVolumeTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(FirstSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SecondSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(MixAudioTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    }

    public void Onclick() {
        VolumeBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The label shows raw progress, while the volume uses 1 - ln(100 - p) / ln(100): 0
                // at p = 0, about 0.15 at p = 50 (ln 50 / ln 100 ≈ 0.85), 0.5 at p = 90 and 1 at p
                // = 99, so the top of the bar changes loudness most.
                FirstVolumeTextView.setText(getResources().getString(R.string.volume) + String.valueOf(progress) + " " + "%");
                float log1 = (float) (Math.log(MAX_VOLUME - progress) / Math
                        .log(MAX_VOLUME));
                // log2 is computed the same way as log1, so the left and right channels always get
                // equal volume.
                float log2 = (float) (Math.log(MAX_VOLUME - progress) / Math
                        .log(MAX_VOLUME));
                // Until the bar moves, the player keeps MediaPlayer's default volume, because
                // setting the listener does not fire it.
                if (player1 != null)
                    player1.setVolume(1 - log1, 1 - log2);
            }
        });

        //volume setting on player 2
        VolumeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Same curve as the first bar, applied to player2 only; the two bars are
                // independent of each other.
                SecondVolumeTextView.setText(getResources().getString(R.string.volume) + String.valueOf(progress) + " " + "%");
                float log1 = (float) (Math.log(MAX_VOLUME - progress) / Math
                        .log(MAX_VOLUME));
                float log2 = (float) (Math.log(MAX_VOLUME - progress) / Math
                        .log(MAX_VOLUME));
                if (player2 != null)
                    player2.setVolume(1 - log1, 1 - log2);
            }
        });

        MixAudioLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is refilled on every open, so an edit left in a cancelled dialog is not
                // kept.
                FileNameEditText.setText(HilioUtils.getDefaultFilename("mix"));
                SaveDialog.show();
            }
        });

        CancelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private boolean checkIfAlreadyhavePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; returning false after finish() lets onCreate
        // still send the request.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            finish();
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // 101 is the request code that comes back with the permission result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    private void prepareSaveDialog() {
        // Prepare saving dialog
        SaveDialog = new Dialog(this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.file_savedialog);

        // Get all references of savedialog
        FileNameEditText = (EditText) SaveDialog.findViewById(R.id.filename);
        SaveDialogTitle = (TextView) SaveDialog.findViewById(R.id.appsaveDialogtitle);
        SaveTypeSpinner = (Spinner) SaveDialog.findViewById(R.id.ringtone_type);
        NameError = (TextView) SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = (TextView) SaveDialog.findViewById(R.id.save);
        CancelButton = (TextView) SaveDialog.findViewById(R.id.cancel);
        linear_yes = (LinearLayout) SaveDialog.findViewById(R.id.linear_yes);
        linear_no = (LinearLayout) SaveDialog.findViewById(R.id.linear_no);

        Constant.setFont(FileNameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(NameError, "HelveticaNeue Light.ttf");
        Constant.setFont(SaveDialogTitle, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SaveButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CancelButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        // Constant.textchangeListnerOnEdittext ties the name field to NameError, which the save
        // handler also writes when the name is empty.
        Constant.textchangeListnerOnEdittext(FileNameEditText, NameError);

        // fill types for spinner
        ArrayList<String> list = new ArrayList<String>();
        // The add order fixes the spinner positions: music 0, alarm 1, notification 2, ringtone 3.
        list.add(this.getResources().getString(R.string.type_music));
        list.add(this.getResources().getString(R.string.type_alarm));
        list.add(this.getResources().getString(R.string.type_notification));
        list.add(this.getResources().getString(R.string.type_ringtone));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_default_view, list) {

            // Both overrides set the font on each row the base adapter builds or reuses, for the
            // closed spinner and for its drop-down.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(adapter);

        linear_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so a name of only spaces counts as empty and shows the
                // required-name error.
                String fileName = FileNameEditText.getText().toString().trim();
                // The spinner position "0".."3" is passed on as "sav_as", as MixingActivity reads it.
                String saveType = String.valueOf(SaveTypeSpinner.getSelectedItemPosition());
                if (fileName.length() != 0) {
                    MixFilename = fileName;
                    // Players are stopped, released and nulled before MixingActivity starts, so
                    // the preview goes silent and onDestroy later finds nothing to release.
                    if (player1 != null) {
                        player1.stop();
                        player1.release();
                        player1 = null;
                    }
                    if (player2 != null) {
                        player2.stop();
                        player2.release();
                        player2 = null;
                    }
                    SaveDialog.dismiss();
                    Intent intent = new Intent(MixerPreviewActivity.this, MixingActivity.class);
                    intent.putParcelableArrayListExtra("MixerList", mixersongList);
                    intent.putExtra("FileName", fileName);
                    intent.putExtra("sav_as", saveType);
                    startActivity(intent);
                    // finish() removes the preview from the back stack, so back from
                    // MixingActivity does not return here.
                    finish();
                } else {
                    NameError.setText(MixerPreviewActivity.this.getResources().getString(R.string.name_required));
                    FileNameEditText.requestFocus();
                }
            }
        });

        linear_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the dialog; both players keep playing.
                SaveDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Players are stopped, reset and released here rather than left for onDestroy, then nulled
        // so onDestroy skips them.
        if (player1 != null) {
            player1.stop();
            player1.reset();
            player1.release();
            player1 = null;
        }
        if (player2 != null) {
            player2.stop();
            player2.reset();
            player2.release();
            player2 = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a screen that ends without back: rotation, the system, or a missing permission.
        if (player1 != null) {
            player1.release();
            player1 = null;
        }
        if (player2 != null) {
            player2.release();
            player2 = null;
        }
    }

    //get URI Of SONG to Load Image
    public Uri getUri(Long id, Long albumId) {
        if (albumId < 0)
            return Uri.parse("content://media/external/audio/media/" + id + "/albumart");
        else
            return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow takes the same path as back, so the players are released
                // the same way.
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    private void InitSoundManager1(String uri) {
        player1 = getMediaplayer();
        // The partial wake lock keeps the CPU running during playback while the screen is off.
        player1.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A failure from setDataSource or prepareAsync is told. The player then stays
            // non-null but never starts, and volume changes still reach it.
            player1.setDataSource(uri);
            // The listener is set before prepareAsync, so the prepared callback cannot be missed;
            // it starts player1 once preparation ends.
            player1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player1.start();
                }
            });
            player1.prepareAsync();
        } catch (IllegalStateException e) {
        } catch (Exception ex) {
            // Only exceptions other than IllegalStateException reach this toast; an
            // IllegalStateException is dropped without a message.
            Toast.makeText(this, getString(R.string.job_failed, ex.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    private void InitSoundManager2(String uri) {
        // Mirrors InitSoundManager1 for the second song; the two players share no state.
        player2 = getMediaplayer();
        player2.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A failure from setDataSource or prepareAsync is told. The player then stays
            // non-null but never starts, and volume changes still reach it.
            player2.setDataSource(uri);
            player2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player2.start();
                }
            });
            player2.prepareAsync();
        } catch (IllegalStateException e) {
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.job_failed, ex.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    // Creates a MediaPlayer and, via reflection, attaches a SubtitleController with its own handler
    private MediaPlayer getMediaplayer() {
        // Below API 19, or whenever any reflective step throws, this plain player is returned,
        // since the outer catch swallows every exception.
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The classes are looked up by name, so a missing class raises
                // ClassNotFoundException into the outer catch.
                Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

                Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                // The controller is built with this activity as context and with a null time
                // provider and a null listener.
                Object subtitleInstance = constructor.newInstance(this, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // new Handler() binds to the calling thread's Looper, here the main thread,
                    // and replaces the controller's private mHandler.
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    return mediaPlayer;
                } finally {
                    // finally restores the accessibility flag whether or not the set succeeded.
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

                // The controller is attached with a null anchor; the same MediaPlayer is then
                // returned to the caller.
                setsubtitleanchor.invoke(mediaPlayer, subtitleInstance, null);
            } catch (Exception e) {
            }
        }
        return mediaPlayer;
    }
}
