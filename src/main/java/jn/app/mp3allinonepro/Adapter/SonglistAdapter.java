/*
 * Shows a list of songs in a fast-scroll RecyclerView and handles the actions on each row. Each
 * row shows the title, artist, formatted duration and album art, and the currently playing track's
 * title is drawn in yellow. Tapping a row plays the whole list from that row. The row's overflow
 * menu offers playlist, navigation, share and delete actions. Deleting goes through DeleteFile to
 * deleteTracks and then refreshes the screen named by sourceType. In playlist mode the menu adds a
 * remove-from-playlist entry, which relies on setPlaylistId and setPlaylistName having been called
 * first.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

import jn.app.mp3allinonepro.AlbumInfoActivity;
import jn.app.mp3allinonepro.ArtistInfoActivity;
import jn.app.mp3allinonepro.FolderInfoDetailActivity;
import jn.app.mp3allinonepro.Fragment.AlbumFragment;
import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.ConvertedFragment;
import jn.app.mp3allinonepro.Fragment.ExtractedFragment;
import jn.app.mp3allinonepro.Fragment.MergedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.MixedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.PlaylistFragment;
import jn.app.mp3allinonepro.Fragment.RecordedFragment;
import jn.app.mp3allinonepro.Fragment.RecordedInstantFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.Fragment.SplitMp3Fragment;
import jn.app.mp3allinonepro.Fragment.TrimmedMp3Fragment;
import jn.app.mp3allinonepro.GenreInfoActivity;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.PlaylistInfoActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dialog.AddPlaylistDialog;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;
import jn.app.mp3allinonepro.utils.PreferencesUtility;

public class SonglistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Base of album art URIs; getUri appends an album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private AppCompatActivity mContext;
    private ArrayList<Song> songArrayList;
    /**
     * Selects the menu layout: when true, every entry of the options array is added, including
     * entry 0 (remove from playlist).
     */
    private boolean IsPlayList = false;

    /**
     * Outside playlist mode, isartist hides menu entry 2 and isalbum hides entry 3; isartist is
     * checked first, so when both are true only entry 2 is hidden.
     */
    private boolean isartist = false;
    private boolean isalbum = false;
    /**
     * Set only through setPlaylistId and setPlaylistName and read only by the remove-from-playlist
     * action; until they are set they hold 0 and null.
     */
    private long playlistId;
    private String playlistName;

    /**
     * Compared against Constant values in DeleteFile to pick which screen reloads after a delete.
     */
    int sourceType = 0;

    public SonglistAdapter(AppCompatActivity context, ArrayList<Song> songArrayList, boolean isplaylist, boolean isartist, boolean isalbum, int sourceType) {
        this.mContext = context;
        this.songArrayList = songArrayList;
        IsPlayList = isplaylist;

        this.isartist = isartist;
        this.isalbum = isalbum;

        this.sourceType = sourceType;
    }


    /**
     * Adopts the caller's list object as it is, so later changes to that list show up here, then
     * rebinds every row.
     */
    public void Replace_list(ArrayList<Song> songlist) {
        this.songArrayList = songlist;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.song_list_item, parent, false);
        return new ItemViewholder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewholder.
        final ItemViewholder viewholder = (ItemViewholder) holder;
        final Song song = songArrayList.get(position);
        viewholder.songName.setText(song.title);
        viewholder.songartist.setText(song.artistName);
        // The duration in milliseconds is formatted by getDuration, e.g. 125000 gives "02:05".
        viewholder.songduration.setText(getDuration((long) song.duration));


        // The highlight is decided only at bind time, so it moves to another row only after a
        // rebind, such as the one that ItemViewholder.onClick schedules after starting playback.
        if (MusicPlayer.getCurrentAudioId() == song.id) {
            viewholder.songName.setTextColor(Color.parseColor("#ffcc00"));
        } else {
            viewholder.songName.setTextColor(Color.WHITE);
        }


        // Glide errors are swallowed, so a row whose art fails to load keeps the default
        // placeholder image.
        try {
            Glide.with(mContext).load(getUri(song.id, song.albumId)).placeholder(R.drawable.ic_default_image).animate(android.R.anim.fade_in).crossFade().into(viewholder.songImage);
        } catch (Exception e) {

        }

        // The menu is rebuilt on each click, and the listener captures the song and position from
        // this bind.
        viewholder.menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(mContext, v, Gravity.END);
                // Each menu item's id is its index in this string array, so the switch cases below
                // depend on the order of the array's entries.
                String[] menu_arrays = mContext.getResources().getStringArray(R.array.queue_options_song);

                if (IsPlayList) {
                    for (int i = 0; i < menu_arrays.length; i++) {
                        popupMenu.getMenu().add(0, i, i, menu_arrays[i]);
                    }


                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Ids 0 to 6 map to: remove from playlist, play next, open artist,
                            // open album, add to playlist, delete, share.
                            switch (menuItem.getItemId()) {
                                case 0:

                                    // Asks for confirmation first; the dialog text names the song
                                    // and the playlist held in playlistName.
                                    MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                                            .title(mContext.getString(R.string.remove_frm_playlist))
                                            .content(mContext.getString(R.string.sure_to_rmv) + " " + song.title + " from " + playlistName + " ?")
                                            .positiveText(mContext.getString(R.string.remove))
                                            .positiveColor(mContext.getResources().getColor(R.color.colorPrimaryDark))
                                            .negativeText(mContext.getString(R.string.delete_cancel_button))
                                            .negativeColor(mContext.getResources().getColor(R.color.colorPrimaryDark))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Removes the song from the playlist identified by
                                                    // playlistId, then drops it from the local list and
                                                    // rebinds every row.
                                                    HilioUtils.removeFromPlaylist(mContext, song.id, playlistId);

                                                    songArrayList.remove(position);
                                                    notifyDataSetChanged();

                                                    // Sets the refresh flag and calls the static update
                                                    // so the playlists screen shows the change.
                                                    PreferencesUtility.getInstance(mContext).SetPlaylistRefresh(true);
                                                    PlaylistFragment.updatePlaylists();

                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                    break;

                                case 1:
                                    // Hands a one-element id array to MusicPlayer.playNext.
                                    MusicPlayer.playNext(mContext, new long[]{song.id}, -1, HilioUtils.IdType.NA);

                                    break;

                                case 2:
                                    Intent artistIntent = new Intent(mContext, ArtistInfoActivity.class);
                                    artistIntent.putExtra("artist_id", song.artistId);
                                    artistIntent.putExtra("artist_name", song.artistName);
                                    mContext.startActivity(artistIntent);
                                    break;

                                case 3:
                                    Intent albumIntent = new Intent(mContext, AlbumInfoActivity.class);
                                    albumIntent.putExtra("album_id", song.albumId);
                                    albumIntent.putExtra("album_name", song.albumName);
                                    mContext.startActivity(albumIntent);
                                    break;

                                case 4:
                                    // The song title is used as the dialog fragment's tag.
                                    AddPlaylistDialog.newInstance(song).show(mContext.getSupportFragmentManager(), song.title);
                                    break;

                                case 5:
                                    DeleteFile(song, position, mContext);
                                    break;

                                case 6:
                                    HilioUtils.shareTrack(mContext, song.id);
                                    break;

                                default:
                                    return false;
                            }


                            return true;
                        }
                    });

                    popupMenu.show();
                } else {
                    // The loop starts at 1, so entry 0 (remove from playlist) never appears
                    // outside playlist mode.
                    for (int i = 1; i < menu_arrays.length; i++) {
                        if (isartist) {
                            if (i != 2)
                                popupMenu.getMenu().add(0, i, i, menu_arrays[i]);
                        } else {
                            if (isalbum) {
                                if (i != 3) {
                                    popupMenu.getMenu().add(0, i, i, menu_arrays[i]);
                                }
                            } else {
                                popupMenu.getMenu().add(0, i, i, menu_arrays[i]);
                            }

                        }

                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // There is no case 0 because id 0 is never added in this branch.
                            switch (menuItem.getItemId()) {

                                case 1:
                                    MusicPlayer.playNext(mContext, new long[]{song.id}, -1, HilioUtils.IdType.NA);

                                    break;

                                case 2:
                                    Intent artistIntent = new Intent(mContext, ArtistInfoActivity.class);
                                    artistIntent.putExtra("artist_id", song.artistId);
                                    artistIntent.putExtra("artist_name", song.artistName);
                                    mContext.startActivity(artistIntent);
                                    break;

                                case 3:
                                    Intent albumIntent = new Intent(mContext, AlbumInfoActivity.class);
                                    albumIntent.putExtra("album_id", song.albumId);
                                    albumIntent.putExtra("album_name", song.albumName);
                                    mContext.startActivity(albumIntent);
                                    break;

                                case 4:
                                    AddPlaylistDialog.newInstance(song).show(mContext.getSupportFragmentManager(), song.title);
                                    break;

                                case 5:
                                    DeleteFile(song, position, mContext);
                                    break;

                                case 6:
                                    HilioUtils.shareTrack(mContext, song.id);
                                    break;

                                default:
                                    return false;
                            }


                            return true;
                        }
                    });

                    popupMenu.show();
                }

            }
        });


    }

    /**
     * Shows a delete confirmation. On confirm, it deletes the track, removes its row, and
     * refreshes the artist, album and playlist data plus the screen that matches sourceType.
     */
    private void DeleteFile(final Song song, final int position, final AppCompatActivity context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.delete_song))
                .content(context.getString(R.string.sure_to_dlt) + " " + song.title + " ?")
                .positiveText(context.getString(R.string.delete))
                .positiveColor(context.getResources().getColor(R.color.red))
                .negativeText(context.getString(R.string.file_save_button_cancel))
                .negativeColor(context.getResources().getColor(R.color.green))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only checks that the list is not empty, not that position is still
                        // inside it.
                        if (songArrayList.size() > 0) {
                            // The media store and the disk are updated first; the row is removed
                            // from the list afterwards.
                            deleteTracks(context, new long[]{song.id});

                            songArrayList.remove(position);

                            notifyDataSetChanged();


                            // Artist and album lists are refreshed whatever sourceType is, since a
                            // deleted track can change their contents.
                            ArtistFragment.UpdateArtistList();
                            AlbumFragment.UpdateAlbumList();

                            // Exactly one screen reload is chosen; a sourceType that matches none
                            // of these constants reloads nothing here.
                            if (sourceType == Constant.FROM_ALBUM_INFO) {
                                AlbumInfoActivity.Update_Data(context);
                            } else if (sourceType == Constant.FROM_RECORDED_FRAGMENT) {
                                RecordedFragment.Update_Data(context);
                            } else if (sourceType == Constant.FROM_RECORDED_INSTANCE_FRAGMENT) {
                                RecordedInstantFragment.Update_Data(context);
                            } else if (sourceType == Constant.FROM_ARTIST_INFO) {
                                ArtistInfoActivity.Update_Data(context);
                            } else if (sourceType == Constant.CONVERTED_FRAGMENT) {
                                ConvertedFragment.Update_Data(context);
                            } else if (sourceType == Constant.EXTRACTED_FRAGMENT) {
                                ExtractedFragment.Update_Data(context);
                            } else if (sourceType == Constant.FROM_FOLDER_INFO) {
                                FolderInfoDetailActivity.Update_Data(context);
                            } else if (sourceType == Constant.FROM_GENRE_INFO) {
                                GenreInfoActivity.Update_Data(context);
                            } else if (sourceType == Constant.MERGED_FRAGMENT) {
                                MergedMp3Fragment.Update_Data(context);
                            } else if (sourceType == Constant.MIXED_FRAGMENT) {
                                MixedMp3Fragment.Update_Data(context);
                            } else if (sourceType == Constant.FROM_PLAYLIST_INFO) {
                                PlaylistInfoActivity.Update_Data(context);
                            } else if (sourceType == Constant.SONG_FRAGMENT) {
                                SongFragment.Update_Data(context);
                            } else if (sourceType == Constant.TRIMMED_FRAGMENT) {
                                TrimmedMp3Fragment.Update_Data(context);
                            } else if (sourceType == Constant.SPLITTED_FRAGMENT) {
                                SplitMp3Fragment.Update_Data(context);
                            }


                            PreferencesUtility.getInstance(context).SetPlaylistRefresh(true);

                            PlaylistFragment.updatePlaylists();

                            // The detail screens also reload the main song list. SONG_FRAGMENT is
                            // not listed here because the chain above already reloaded it.
                            if (sourceType == Constant.FROM_ALBUM_INFO || sourceType == Constant.FROM_ARTIST_INFO || sourceType == Constant.FROM_FOLDER_INFO || sourceType == Constant.FROM_GENRE_INFO || sourceType == Constant.FROM_PLAYLIST_INFO)
                                SongFragment.Update_Data(context);

                        }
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


    /**
     * Deletes the given tracks in three steps: removes them from the play queue, deletes their
     * media store rows, then deletes the files. The toast is shown before any of this work and
     * whatever its outcome.
     */
    public static void deleteTracks(Context context, long[] list) {

        Toast.makeText(context, context.getString(R.string.song_delete), Toast.LENGTH_SHORT).show();
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.MediaColumns.DATA, AudioColumns.ALBUM_ID
        };
        final StringBuilder selection = new StringBuilder();
        // Builds an id list such as "_id IN (12,34)" for ids {12, 34}; an empty array gives "_id
        // IN ()".
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");

        // The query runs before the delete so that the file paths in the DATA column can still be
        // read after the media store rows are gone.
        final Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), null, null);

        if (c != null) {
            // Step 1: Remove selected tracks from the current playlist
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Remove from current playlist
                long id = c.getLong(0);
                // Column 0 is _ID, matching the projection order.
                MusicPlayer.removeTrack(id);
                c.moveToNext();
            }

            // Step 2: Remove selected tracks from the database
            context.getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection.toString(), null);

            // Step 3: Remove files from card
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Column 1 is the DATA column, the file path; a null or empty path is skipped.
                final String name = c.getString(1);
                try { // File.delete can throw a security exception
                    if (name != null && !name.isEmpty()) {
                        final File f = new File(name);
                        if (!f.delete()) {
                            Log.e("MusicUtils", "Failed to delete file " + name);
                        }
                    }
                    // The cursor advances on both the success and the SecurityException path, so
                    // one failed file does not stop the loop.
                    c.moveToNext();
                } catch (final SecurityException ex) {
                    c.moveToNext();
                }
            }

            c.close();

        }
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();

    }


    public Uri getUri(Long songId, Long albumId) {

        if (albumId < 0) {
            return Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        } else {
            return ContentUris.withAppendedId(sArtworkUri, albumId);
        }
    }


    /**
     * Splits milliseconds into fields, e.g. 3725000 gives 3725 s, which yields 5 seconds, 62 % 60
     * = 2 minutes and 1 hour, so "01:02:05". The hour field is shown only when it is non-zero, and
     * it wraps at 24.
     */
    public String getDuration(Long duration) {
        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
        String format = "";
        if (hours == 0)
            format = String.format("%02d:%02d", minutes, seconds);
        else if (hours != 0)
            format = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return format;
    }

    /**
     * Ids are in list order, so an adapter position is also the index into this array when it is
     * passed to playAll.
     */
    public long[] getSongIds() {
        long[] songIds = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            songIds[i] = songArrayList.get(i).id;
        }
        return songIds;
    }


    @Override
    public int getItemCount() {
        return songArrayList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Uses the first character of the title. An empty title gives "", and a null title's
        // exception is caught, which also leaves "".
        String section = "";
        try {
            if (!songArrayList.get(position).title.isEmpty())
                section = songArrayList.get(position).title.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return section;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * Row holder; tapping anywhere on the row other than the menu icon starts playback of the
     * whole list.
     */
    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView songImage, menuimage;
        private TextView songName;
        private TextView songartist;
        private TextView songtypeformate;
        private TextView songduration;

        public ItemViewholder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songImage = (ImageView) itemView.findViewById(R.id.songImage);
            songName = (TextView) itemView.findViewById(R.id.songName);
            menuimage = (ImageView) itemView.findViewById(R.id.menuimage);
            songartist = (TextView) itemView.findViewById(R.id.songartist);
            songtypeformate = (TextView) itemView.findViewById(R.id.songtypeformate);
            songduration = (TextView) itemView.findViewById(R.id.songduration);

            // Fonts are looked up by file name through Constant.setFont.
            Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(songartist, "HelveticaNeue Light.ttf");
            Constant.setFont(songduration, "HelveticaNeue Light.ttf");
            Constant.setFont(songtypeformate, "HelveticaNeue Light.ttf");

        }

        @Override
        public void onClick(View v) {
            // After 100 ms, plays every id in the list starting at this row. After a further 50 ms
            // it rebinds every row so the yellow highlight follows the new current track.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getAdapterPosition is read when the runnable runs, not when the tap happens.
                    MusicPlayer.playAll(mContext, getSongIds(), getAdapterPosition(), -1, HilioUtils.IdType.NA, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 50);
                }
            }, 100);
        }
    }


}
