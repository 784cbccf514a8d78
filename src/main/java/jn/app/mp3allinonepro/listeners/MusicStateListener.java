/*
 * Three no-argument notifications, restartLoader, onPlaylistChanged and onMetaChanged, for
 * implementers to handle.
 */
package jn.app.mp3allinonepro.listeners;

public interface MusicStateListener {

    void restartLoader();

    void onPlaylistChanged();

    void onMetaChanged();
}
