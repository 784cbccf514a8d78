package jn.app.mp3allinonepro;

/**
 * The playback service as MusicPlayer sees it. Tracks are MediaStore audio ids; times are in ms.
 */
interface HilioMusicService {
    void playAll(in long[] list, int position);
    void playNext(in long[] list);
    void openFile(String path);
    void clearQueue();
    void playOrPause();
    void next();
    void previous();
    boolean isPlaying();
    String getTrackName();
    String getArtistName();
    long getAudioId();
    long getAlbumId();
    long duration();
    long position();
    void seek(long pos);
    int getRepeatMode();
    void cycleRepeat();
    int getShuffleMode();
    void cycleShuffle();
    void removeTrack(long id);
    void refresh();
    long createPlaylist(String name);
    int getAudioSessionId();
}
