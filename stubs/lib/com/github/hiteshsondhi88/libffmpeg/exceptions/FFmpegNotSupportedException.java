// Stands in for FFmpegAndroid 0.3.2's exception of the same name (the library's device ffmpeg
// cannot run on this host; see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
