package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import jn.app.mp3allinonepro.models.Song;

public class PlaylistSongLoader {

    /**
     * The playlist's songs in play order; each Song.id is the audio id, not the member row id.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        return SongLoader.getSongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
    }
}
