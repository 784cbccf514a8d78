package jn.app.mp3allinonepro.ffmpegconvert.callback;

/**
 * Interface for handling FFmpeg callbacks
 */
public interface ILoadCallback {
    /**
     * Callback when FFmpeg is successfully loaded
     */
    void onSuccess();

    /**
     * Callback when FFmpeg loaded failed
     */
    void onFailure(Exception error);
}
