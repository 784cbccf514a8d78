/*
 * Callback receiving the clicked Song together with its list position.
 */
package jn.app.mp3allinonepro.interfaces;

import jn.app.mp3allinonepro.models.Song;

public interface SongClickInteface {
    void onSongListitemClicked(Song song, int position);
}
