// Stands in for FFmpegAndroid 0.3.2's handler interface of the same name (the library's device
// ffmpeg cannot run on this host; see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();

    /** One line of ffmpeg's output (its status lines included). */
    void onProgress(String message);

    /** The whole output, when ffmpeg exits with 0. */
    void onSuccess(String message);

    /** The whole output, when ffmpeg exits with another code or cannot be started. */
    void onFailure(String message);

    void onFinish();
}
