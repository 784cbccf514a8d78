/*
 * Shows a picker of playlists and writes the chosen songs into a playlist's member table. The
 * songs travel as a long[] of audio ids in the fragment arguments. onCreateDialog reads them back
 * and loads the playlists. A picked row either goes straight to addToPlaylist, or opens a create
 * dialog that makes the playlist through MusicPlayer and then adds the songs.
 */
package jn.app.mp3allinonepro.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Fragment.PlaylistFragment;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.PlaylistLoader;
import jn.app.mp3allinonepro.models.Playlist;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.PreferencesUtility;

/**
 * Lists the playlists, with "create new playlist" first, and adds the given songs to the one
 * picked (or to the new one), then reloads the playlist tab.
 */
public class AddPlaylistDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the song ids and onCreateDialog reads them back.
     */
    private static final String SONGS = "songs";

    /**
     * Wraps one song in a list so both entry points share the same path.
     */
    public static AddPlaylistDialog newInstance(Song song) {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        return newInstance(songs);
    }

    public static AddPlaylistDialog newInstance(List<Song> songs) {
        // Only the ids are kept, in list order, and that order becomes the play order appended
        // later.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        Bundle bundle = new Bundle();
        bundle.putLongArray(SONGS, ids);
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final long[] songs = getArguments().getLongArray(SONGS);
        // Kept final so the callback maps a row back to the same Playlist objects the names were
        // built from.
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(activity, false);
        List<String> names = new ArrayList<>();
        // Row 0 is the create entry, so playlist k sits at row k + 1. For example, tapping row 3
        // maps to playlists.get(2).
        names.add(getString(R.string.create_new_playlist));
        for (Playlist playlist : playlists) {
            names.add(playlist.name);
        }
        return new MaterialDialog.Builder(activity)
                .title(R.string.add_to_playlist)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            showCreatePlaylistDialog(activity, songs);
                        } else {
                            addToPlaylist(activity, songs, playlists.get(position - 1).id);
                        }
                    }
                }).build();
    }

    /**
     * The Playlist tab's create dialog; an empty name shows the error and keeps the dialog open.
     */
    private static void showCreatePlaylistDialog(final Context context, final long[] songs) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.create_playlist_dialog);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.NewPlaylistNameEditText);
        final TextView nameError = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        Constant.setFont(dialog.findViewById(R.id.CreatePLaylistLable), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(nameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(nameError, "HelveticaNeue Light.ttf");
        Constant.setFont(dialog.findViewById(R.id.CancelTextView), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(dialog.findViewById(R.id.CreateTextView), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        dialog.findViewById(R.id.CancelLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.CreateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                // Only an empty string is rejected here; a name made of spaces passes.
                if (name.isEmpty()) {
                    nameError.setText(context.getString(R.string.playlist_name_error));
                    return;
                }
                // The dialog closes before the create, so it is gone whether the create succeeds
                // or fails.
                dialog.dismiss();
                long playlistId = MusicPlayer.createPlaylist(context, name);
                // Any id other than -1 is taken as a created playlist; only then are the songs
                // added.
                if (playlistId != -1) {
                    addToPlaylist(context, songs, playlistId);
                } else {
                    Toast.makeText(context, context.getString(R.string.unable_to_create_pl_list), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Appends the songs after the playlist's present members, then reloads the playlist tab.
     */
    private static void addToPlaylist(Context context, long[] songs, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // If the count query returns null, numbering starts after 0 members.
        int base = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (cursor != null) {
            base = cursor.getCount();
            cursor.close();
        }
        ContentValues[] values = new ContentValues[songs.length];
        for (int i = 0; i < songs.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            // Play orders continue after the present members. With 5 members and 2 songs, the new
            // rows get 6 and 7.
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i + 1);
        }
        // One bulk insert writes every row; songs already in the playlist are not looked for, so
        // they can appear twice.
        resolver.bulkInsert(uri, values);
        Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
        // Both the refresh flag and the static reload run after the insert, so the tab shows the
        // new contents.
        PreferencesUtility.getInstance(context).SetPlaylistRefresh(true);
        PlaylistFragment.updatePlaylists();
    }
}
