package jn.app.mp3allinonepro.ffmpegconvert.callback;

import java.io.File;

/**
 * Interface for handling audio conversion callbacks
 */
public interface IConvertCallback {
    /**
     * Callback when conversion is successfully done
     *
     * @param file the converted file
     */
    void onSuccess(File file);

    /**
     * Callback when conversion failed
     *
     * @param error the exception thrown during conversion
     */
    void onFailure(Exception error);

    /**
     * progress is a boxed Integer, so implementations should handle null before unboxing it.
     */
    void onProgress(Integer progress);
}
