/*
 * Lets the user pick one audio track, from the media library or from a file browser, and hands it
 * back to the calling activity as a Song extra named "Song" with RESULT_OK. onCreate first settles
 * storage permission, then loadEverything fills a fast-scroll list, and tapping a row opens a
 * bottom sheet to return, preview, share, inspect or delete that song. Previewing runs through
 * play, which builds the MediaPlayer kept in player, the audio-focus listener that can pause it,
 * and the onEverySecond runnable that moves the seek bar; isPause and player are shared by all of
 * them. The toolbar search filters titles, and the static lastQuery carries the last query to new
 * instances until back or home clears it.
 */
package jn.app.mp3allinonepro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.permissions.Nammu;
import jn.app.mp3allinonepro.permissions.PermissionCallback;
import jn.app.mp3allinonepro.provider.RecentStore;
import jn.app.mp3allinonepro.provider.SongPlayCount;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.DividerDecoration;
import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * Registers itself both as the prepared listener of every preview player and as the row-click
 * receiver of each SelectSongAdapter it installs.
 */
public class ChooseSongForMergeActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SongClickInteface {
    /**
     * Full library as last loaded by SongLoader; a confirmed delete removes matching entries from
     * it by id.
     */
    private List<Song> songlist;
    private FastScrollRecyclerView SongListView;
    public static final int FILE_PICKER_REQUEST_CODE = 1;
    /**
     * Titles matching the current search; each non-empty search replaces it with a fresh list, so
     * the adapter may show either this list or songlist.
     */
    private List<Song> songResults = new ArrayList<>();
    /**
     * Static, so it outlives this instance; onCreateOptionsMenu re-applies it, and only the back
     * and home actions reset it to null.
     */
    private static String lastQuery = null;
    private SearchView searchView;
    /**
     * True only after PausePlayer; tells the play/pause button to resume the current player with
     * start instead of building a new one through play.
     */
    private boolean isPause;
    /**
     * Both views are reassigned each time a bottom sheet opens; play, onEverySecond and the
     * listeners reach the current sheet through these fields.
     */
    private ImageView PlayPauseImageView;
    private SeekBar PreviewSeekbar;
    /**
     * At most one player lives at a time: each granted play releases the previous one before
     * creating the next, and onDestroy releases the last.
     */
    private MediaPlayer player;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_editor);
        toolbar = (Toolbar) findViewById(R.id.toolbarinmerger);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.choose_song));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // From Marshmallow on, storage access is granted at run time, so loading waits until both
        // read and write permission are held; older versions load at once.
        if (HilioUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }

    private void checkPermissionAndThenLoad() {
        if (Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            // The user's answer arrives in onRequestPermissionsResult, which passes it to Nammu so
            // that it can call permissionReadstorageCallback.
            Nammu.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        }
    }

    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            // Without storage access the song list cannot be built, so the activity closes.
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets up the list view once and shows every song SongLoader finds; it runs only after
     * permission is settled because it reads the media library.
     */
    private void loadEverything() {
        SongListView = (FastScrollRecyclerView) findViewById(R.id.DialogSongListView);
        songlist = SongLoader.getAllSongs(ChooseSongForMergeActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ChooseSongForMergeActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The divider is added here rather than in SetAdapter, since addItemDecoration stacks on
        // each call and SetAdapter runs on every list change.
        SongListView.addItemDecoration(new DividerDecoration(ChooseSongForMergeActivity.this));
        SongListView.setLayoutManager(layoutManager);
        SongListView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        SongListView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        SetAdapter(songlist);
    }

    private SelectSongAdapter adapter;

    /**
     * Every list change goes through here: a new SelectSongAdapter replaces the old one and the
     * adapter field follows it, so DeleteFile notifies whichever list is on screen. The click
     * listener is set again each time because it belongs to the new adapter.
     */
    public void SetAdapter(List<Song> list) {
        adapter = new SelectSongAdapter(ChooseSongForMergeActivity.this, list);
        SongListView.setAdapter(adapter);
        adapter.setOnItemClickEvent(ChooseSongForMergeActivity.this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Opens the action sheet for one song; position is the row in whichever list was on screen and
     * is passed on only to DeleteFile.
     */
    private void ShowBottomSheet(final Song song, final int position) {

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheetview, null);
        dialog.setContentView(view);
        TextView SongNameTextView = (TextView) dialog.findViewById(R.id.SongNameTextView);
        TextView AddInListTextView = (TextView) dialog.findViewById(R.id.AddInListTextView);
        TextView PlayPreviewTextView = (TextView) dialog.findViewById(R.id.PlayPreviewTextView);
        TextView ShareTextView = (TextView) dialog.findViewById(R.id.ShareTextView);
        TextView DetailInfoTextView = (TextView) dialog.findViewById(R.id.DetailInfoTextView);
        TextView DeleteTextView = (TextView) dialog.findViewById(R.id.DeleteTextView);
        final LinearLayout PreViewLayout = (LinearLayout) dialog.findViewById(R.id.PreViewLayout);
        // Kept in fields instead of locals because play and onEverySecond, which run outside this
        // method, update these two views.
        PlayPauseImageView = (ImageView) dialog.findViewById(R.id.PlayPauseImageview);
        PreviewSeekbar = (SeekBar) dialog.findViewById(R.id.SeekBarPreview);
        dialog.show();
        SongNameTextView.setText(song.title);
        // Returns the chosen song to the caller the same way a file picked in onActivityResult is
        // returned: extra "Song", RESULT_OK, then finish.
        AddInListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("Song", song);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if (PlayPreviewTextView != null) {

            PlayPreviewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview row toggles: opening it starts playback with the bar at zero and
                    // its range set to the song's duration; closing it stops the player and the
                    // ticker.
                    if (PreViewLayout.getVisibility() == View.GONE) {
                        PreViewLayout.setVisibility(View.VISIBLE);
                        // Removing before posting keeps a single onEverySecond pending even after
                        // repeated toggles.
                        PreviewSeekbar.removeCallbacks(onEverySecond);
                        PreviewSeekbar.postDelayed(onEverySecond, 1000);
                        PreviewSeekbar.setProgress(0);
                        // The ticker and seekTo treat bar values as the player's milliseconds, so
                        // the range comes straight from song.duration.
                        PreviewSeekbar.setMax(song.duration);
                        play(song);
                    } else {
                        PreViewLayout.setVisibility(View.GONE);
                        PreviewSeekbar.removeCallbacks(onEverySecond);
                        if (player != null) {
                            player.stop();
                        }
                    }
                }
            });
        }


        ShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HilioUtils.shareTrack(ChooseSongForMergeActivity.this, song.id);
            }
        });

        DetailInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSongInformation(song);
            }
        });

        DeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion still goes through the confirmation dialog in DeleteFile before
                // anything is removed.
                DeleteFile(song, position);
            }
        });

        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: not paused and playing pauses and shows the play icon; not paused
                // and idle rebuilds the player with play, starting the song over; paused resumes
                // the same player where it stopped and posts the ticker again, because the ticker
                // cancelled itself when playback paused.
                if (!isPlayerPause()) {
                    if (!player.isPlaying()) {
                        play(song);
                    } else {
                        PausePlayer();
                        PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                    }
                } else {
                    player.start();
                    isPause = false;
                    PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                }

            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the sheet by any route ends the ticker, stops the preview and gives back
                // audio focus.
                PreviewSeekbar.removeCallbacks(onEverySecond);
                if (player != null) {
                    player.stop();
                }
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
            }
        });

        PreviewSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the ticker's own setProgress calls arrive with fromUser
                // false and must not push the position back into the player.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Sets the flag before pausing so the play/pause button, and the focus listener that also
     * calls this, agree the player is paused rather than stopped.
     */
    private void PausePlayer() {
        isPause = true;
        player.pause();
    }

    private boolean isPlayerPause() {
        return isPause;
    }

    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    // Only a permanent loss of focus pauses the preview, leaving it resumable from
                    // the button; gain and both transient losses change nothing.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (player != null) {
                                PausePlayer();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            break;
                    }
                }
            };

    /**
     * Playback starts only when audio focus is granted; otherwise nothing changes and any previous
     * player is left as it was. A granted call always builds a fresh player, so a replay starts at
     * the beginning.
     */
    public void play(Song song) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Releasing first keeps a single native player alive.
            if (player != null) player.release();
            player = getMediaplayer();
            PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The listener set here is this activity, whose onPrepared starts playback.
            player.setOnPreparedListener(this);
            // A failure in setDataSource or prepare is told; the player then stays unprepared
            // and never starts.
            try {
                player.setDataSource(song.location);
                // prepare is the blocking variant, so the data source is opened on the calling
                // thread before play returns.
                player.prepare();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.job_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Creates a MediaPlayer with a subtitle controller attached through reflection
    private MediaPlayer getMediaplayer() {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        // The hidden classes are looked up only from KitKat on; any reflection failure is
        // swallowed by the catch below and the plain player made above is returned, so the caller
        // gets a player on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {

                Class<?> clazzMtp = Class.forName("android.media.MediaTimeProvider");

                Class<?> clazzSubCtrl = Class.forName("android.media.SubtitleController");

                Class<?> clazzSubAnchor = Class.forName("android.media.SubtitleController$Anchor");

                Class<?> clazzSubListener = Class.forName("android.media.SubtitleController$Listener");

                Constructor ctrSubCtrl = clazzSubCtrl.getConstructor(
                        Context.class, clazzMtp, clazzSubListener);

                // The controller is built with this activity as context and null for both the time
                // provider and the listener.
                final Object objSubCtrl = ctrSubCtrl.newInstance(this, null, null);

                // The private handler field is replaced with a new Handler bound to the current
                // thread's looper; accessibility is reset in finally whether the assignment
                // succeeds or not.
                Field fldHandler = clazzSubCtrl.getDeclaredField("mHandler");
                fldHandler.setAccessible(true);
                try {
                    fldHandler.set(objSubCtrl, new Handler());
                } catch (IllegalAccessException e) {
                    return mMediaPlayer;
                } finally {
                    fldHandler.setAccessible(false);
                }

                Method methSetSubtitleAnchor = mMediaPlayer.getClass().getMethod(
                        "setSubtitleAnchor", clazzSubCtrl, clazzSubAnchor);
                // The anchor argument is null; only the controller is attached to the player.
                methSetSubtitleAnchor.invoke(mMediaPlayer, objSubCtrl, null);

            } catch (Exception e) {
            }
        }

        return mMediaPlayer;

    }

    /**
     * Asks for confirmation; on Delete the song is removed from storage, from the merge list in
     * MergeMp3 when it is there, and from both lists of this screen, then the visible adapter is
     * refreshed.
     */
    private void DeleteFile(final Song song, final int position) {

        new MaterialDialog.Builder(this)
                .title(getString(R.string.delete_song))
                .content(getString(R.string.sure_to_dlt) + " " + song.title + " ?")
                .positiveText(getString(R.string.delete))
                .positiveColor(getResources().getColor(R.color.colorPrimaryDark))
                .negativeText(getString(R.string.file_save_button_cancel))
                .negativeColor(getResources().getColor(R.color.colorPrimaryDark))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // deleteTracks takes an array of ids, so the single id is wrapped in a
                        // one-element array.
                        long[] list = new long[1];
                        list[0] = song.id;
                        deleteTracks(ChooseSongForMergeActivity.this, list);
                        // MergeMp3 keeps its list and adapter in static fields; a matching entry
                        // is found by id, and its adapter is told of the removed row and of the
                        // rows shifted after it.
                        if (MergeMp3.MergeSongArrayList != null) {
                            for (int j = 0; j < MergeMp3.MergeSongArrayList.size(); j++) {
                                if (MergeMp3.MergeSongArrayList.get(j).id == song.id) {
                                    MergeMp3.MergeSongArrayList.remove(MergeMp3.MergeSongArrayList.get(j));
                                    MergeMp3.adapter.notifyItemRemoved(j);
                                    MergeMp3.adapter.notifyItemRangeChanged(j, MergeMp3.MergeSongArrayList.size());
                                }
                            }
                        }
                        // position belongs to the list shown, which may be the search results, so
                        // the song is taken out of both lists by its id.
                        for (int j = songlist.size() - 1; j >= 0; j--) {
                            if (songlist.get(j).id == song.id) songlist.remove(j);
                        }
                        if (songResults != null) {
                            for (int j = songResults.size() - 1; j >= 0; j--) {
                                if (songResults.get(j).id == song.id) songResults.remove(j);
                            }
                        }
                        // adapter is whichever list SetAdapter installed last, so one full refresh
                        // covers both the library and the search view.
                        adapter.notifyDataSetChanged();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void deleteTracks(final Context context, final long[] list) {
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        // For ids {5, 12} the selection reads "_id IN (5,12)"; no comma follows the last id.
        final StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        // The same selection string serves the query and the later delete, so both act on the same
        // ids.
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection.toString(), null, null);
        if (c != null) {
            // Column 0 is _ID and column 1 is DATA, the file path, following the projection order.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final long id = c.getLong(0);
                MusicPlayer.removeTrack(id);
                SongPlayCount.getInstance(context).removeItem(id);
                RecentStore.getInstance(context).removeItem(id);
                c.moveToNext();
            }
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);
            // The cursor is rewound to walk the same rows a second time, now for their file paths.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final String name = c.getString(1);
                try { // File.delete can throw a security exception
                    if (name != null && !name.isEmpty()) {
                        final File f = new File(name);
                        // A failed delete is only logged; the loop goes on to the next row.
                        if (!f.delete()) {
                            Log.e("MusicUtils", "Failed to delete file " + name);
                        }
                    }
                    // moveToNext runs in both the normal and the catch branch, so a
                    // SecurityException cannot stall the loop on one row.
                    c.moveToNext();
                } catch (final SecurityException ignored) {
                    c.moveToNext();
                }
            }
            c.close();
        }
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();
    }

    /**
     * Shows the title, extension, full path and size of the song in a custom dialog, filling every
     * field before show.
     */
    private void showSongInformation(final Song song) {

        final Dialog dialog = new Dialog(ChooseSongForMergeActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.mp3_detail_layout);
        TextView TitleDialog = (TextView) dialog.findViewById(R.id.TitleDialog);
        TextView SongNameTextView = (TextView) dialog.findViewById(R.id.SongNameTextView);
        TextView SongPathTextView = (TextView) dialog.findViewById(R.id.SongPathTextView);
        TextView SongTypeTextView = (TextView) dialog.findViewById(R.id.SongTypeTextView);
        TextView SongSizeTextView = (TextView) dialog.findViewById(R.id.SongSizeTextView);
        ImageView DismissImageView = (ImageView) dialog.findViewById(R.id.DismissImageView);
        TextView FilenameLable = (TextView) dialog.findViewById(R.id.FilenameLable);
        TextView FilePathLable = (TextView) dialog.findViewById(R.id.FilePathLable);
        TextView FileTypeLable = (TextView) dialog.findViewById(R.id.FileTypeLable);
        TextView FileSizeLable = (TextView) dialog.findViewById(R.id.FileSizeLable);
        Constant.setFont(TitleDialog, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SongNameTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongPathTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongTypeTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongSizeTextView, "HelveticaNeue Light.ttf");

        Constant.setFont(FilenameLable, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(FilePathLable, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(FileTypeLable, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(FileSizeLable, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        DismissImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        SongNameTextView.setText(" " + song.title);
        // The type is the text after the last dot: "/music/a.mp3" gives "mp3"; with no dot
        // lastIndexOf returns -1 and the whole path is shown.
        String st = song.location.substring(song.location.lastIndexOf(".") + 1, song.location.length());
        SongTypeTextView.setText(" " + st);
        SongPathTextView.setText(" " + song.location);
        String Size = FileSize(song.location);
        SongSizeTextView.setText(" " + Size);
        dialog.show();
    }

    /**
     * Formats a size from whole kilobytes with integer division at each step: 3,500,000 bytes is
     * 3417 KB, which is at least 1024, so it prints 3 and the remainder 345 scaled to hundredths,
     * 345*100/1024 = 33, giving "3.33 Mb"; 500,000 bytes gives "488 Kb".
     */
    public String FileSize(String path) {
        String FileSize = "";
        final File file = new File(path);
        long Size = getFolderSize(file) / 1024;
        if (Size >= 1024) {
            FileSize = (Size / 1024) + "." + String.format("%02d", (Size % 1024) * 100 / 1024) + " Mb";
        } else {
            FileSize = Size + " Kb";
        }
        return FileSize;
    }

    /**
     * Returns the byte length of a plain file, or for a directory the sum over all its entries,
     * walked recursively.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFolderSize(child);
            }
        } else {
            size = file.length();
        }
        return size;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The preview player is released only here; dismissing the sheet merely stops it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.clearFocus();

        // Both typing and submitting run search, so the list follows each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                return true;


            }

            @Override
            public boolean onQueryTextChange(String query) {
                search(query);
                return true;
            }
        });

        // Passing true submits the restored query, so the list is filtered as soon as the menu is
        // built.
        if (lastQuery != null && !lastQuery.isEmpty()) {
            // You've saved a query. Share it with the SearchView
            searchView.setQuery(lastQuery, true);
        } else {
            // No saved query. Request focus on the SearchView
            searchView.requestFocus();
        }

        return true;
    }


    /**
     * Matching uses a trimmed, lower-cased copy while lastQuery keeps the text as typed; an empty
     * or blank query reloads the whole library and shows it.
     */
    public void search(CharSequence query) {
        String searchString = query.toString().trim().toLowerCase();
        lastQuery = query.toString();
        clearAll();

        if (!searchString.isEmpty()) {
            searchSongs(searchString);
        } else {
            songlist = SongLoader.getAllSongs(this);
            SetAdapter(songlist);
        }

    }

    private void clearAll() {
        songResults.clear();
    }

    /**
     * Reloads all songs and keeps those whose lower-cased title contains the query, so "lo"
     * matches "Hello"; each match installs the result list as the adapter.
     */
    private void searchSongs(final String query) {

        songResults = new ArrayList<Song>();
        List<Song> songList = SongLoader.getAllSongs(this);
        for (Song song : songList) {
            if (song.title.toLowerCase().contains(query)) {
                songResults.add(song);
                SetAdapter(songResults);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Refresh opens ScanActivity under request code 560, which onActivityResult uses to
            // reload the library.
            case R.id.refresh: {
                Intent intent = new Intent(this, ScanActivity.class);
                startActivityForResult(intent, 560);
                return true;
            }
            case R.id.folder: {
                openFilePicker();
                return true;
            }
            case R.id.search: {
                // From Lollipop on, the SearchView in the toolbar handles the item, so nothing
                // more is done; earlier versions open the system search.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    break;
                onSearchRequested();
                break;
            }
            case android.R.id.home: {
                // Home and back both clear the static query so the next instance starts
                // unfiltered.
                lastQuery = null;
                finish();
                break;
            }

            default:

                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The filter accepts names ending in .mp3, .wav or .aac, with the extension matched regardless
     * of case; hidden files are not listed.
     */
    private void openFilePicker() {
        new MaterialFilePicker()
                .withActivity(this)
                .withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$"))
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(false)
                .withTitle(getString(R.string.app_name))
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file is turned into a Song and returned in the same way as a selection from the
        // list.
        if (requestCode == FILE_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("result_file_path");
                if (filePath != null) {
                    Log.d("Path: ", filePath);

                    Song song = SongLoader.getSongFromPath(filePath, this);
                    Intent intent = new Intent();
                    intent.putExtra("Song", song);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        // After a scan that reports RESULT_OK, the library is read again and the full list
        // replaces any filtered one.
        if (requestCode == 560) {
            if (resultCode == RESULT_OK) {

                songlist = SongLoader.getAllSongs(ChooseSongForMergeActivity.this);
                SetAdapter(songlist);
            }
        }
    }

    @Override
    public void onBackPressed() {
        lastQuery = null;
        super.onBackPressed();
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {
        ShowBottomSheet(song, position);
    }

    /**
     * Moves the seek bar to the player's position once a second while it plays, rescheduling
     * itself each time; once playback stops or pauses it cancels itself, so whatever resumes
     * playback must post it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                PreviewSeekbar.postDelayed(onEverySecond, 1000);
                PreviewSeekbar.setProgress(player.getCurrentPosition());
            } else {
                PreviewSeekbar.removeCallbacks(onEverySecond);
            }
        }
    };
}
