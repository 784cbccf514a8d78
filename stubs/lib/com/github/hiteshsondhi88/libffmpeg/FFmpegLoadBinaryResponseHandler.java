// Stands in for FFmpegAndroid 0.3.2's handler interface of the same name (the library's device
// ffmpeg cannot run on this host; see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
