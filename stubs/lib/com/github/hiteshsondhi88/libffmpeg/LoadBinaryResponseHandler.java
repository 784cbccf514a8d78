// Stands in for FFmpegAndroid 0.3.2's base class of the same name: empty callbacks that callers
// override (the library's device ffmpeg cannot run on this host; see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFinish() {
    }
}
