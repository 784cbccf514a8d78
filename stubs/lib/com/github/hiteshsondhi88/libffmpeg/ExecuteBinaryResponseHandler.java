// Stands in for FFmpegAndroid 0.3.2's base class of the same name: empty callbacks that callers
// override (the library's device ffmpeg cannot run on this host; see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
