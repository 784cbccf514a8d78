package jn.app.mp3allinonepro.ffmpegconvert;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.io.IOException;

import jn.app.mp3allinonepro.ffmpegconvert.callback.IConvertCallback;
import jn.app.mp3allinonepro.ffmpegconvert.callback.ILoadCallback;
import jn.app.mp3allinonepro.ffmpegconvert.model.AudioFormat;

/**
 * Converts an audio file to an AudioFormat with ffmpeg (through the FFmpeg class). Callbacks
 * arrive on the main thread.
 */
public class AndroidAudioConverter {
    private static boolean loaded;

    private final Context context;
    private File audioFile;
    private File outputFolder;
    private String outputName;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
        this.context = context;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Loads the ffmpeg binary once per process; convert() fails until this has succeeded. */
    public static void load(Context context, final ILoadCallback callback) {
        try {
            FFmpeg.getInstance(context).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    loaded = true;
                    callback.onSuccess();
                }

                @Override
                public void onFailure() {
                    loaded = false;
                    callback.onFailure(new Exception("Failed to load FFmpeg"));
                }
            });
        } catch (Exception e) {
            loaded = false;
            callback.onFailure(e);
        }
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The converted file is written as folder/name.format (e.g. "song.m4a"); required. */
    public AndroidAudioConverter setOutput(File folder, String name) {
        this.outputFolder = folder;
        this.outputName = name;
        return this;
    }

    /**
     * Progress is the percentage of the input's duration (ffmpeg's "Duration:" line) reached by
     * its "time=" status lines.
     */
    public void convert() {
        if (!isLoaded()) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (audioFile == null || !audioFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file " + audioFile));
            return;
        }
        final File outputFile = new File(outputFolder, outputName + "." + format.getFormat());
        // ffmpeg picks the codec from the extension. "-vn" drops cover art, which some output
        // formats can't hold.
        String[] cmd = {"-y", "-i", audioFile.getPath(), "-vn", outputFile.getPath()};
        try {
            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                private long durationMs = -1;

                @Override
                public void onProgress(String message) {
                    if (durationMs <= 0) {
                        durationMs = parseMs(message, "Duration:");
                        return;
                    }
                    long t = parseMs(message, "time=");
                    if (t >= 0) {
                        callback.onProgress((int) Math.min(100, t * 100 / durationMs));
                    }
                }

                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(outputFile);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /** "key HH:MM:SS.xx" in the line, in ms; -1 if absent or not a time (e.g. "N/A"). */
    private static long parseMs(String line, String key) {
        int i = line.indexOf(key);
        if (i < 0) {
            return -1;
        }
        String[] t = line.substring(i + key.length()).trim().split("[ ,]")[0].split(":");
        try {
            return (long) ((Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Double.parseDouble(t[2])) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
