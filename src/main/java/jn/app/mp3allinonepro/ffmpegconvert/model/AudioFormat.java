/*
 * Lists supported audio formats; getFormat returns the lower-cased name, so MP3 yields "mp3".
 */
package jn.app.mp3allinonepro.ffmpegconvert.model;

public enum AudioFormat {
    AAC, MP3, M4A, WMA, WAV, FLAC;
    public final String getFormat() {
        return this.name().toLowerCase();
    }
}
