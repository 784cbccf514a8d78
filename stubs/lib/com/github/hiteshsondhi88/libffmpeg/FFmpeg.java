// Stands in for FFmpegAndroid 0.3.2's FFmpeg: the ffmpeg that library ships is an Android device
// build that cannot run on this host, so this runs the machine's ffmpeg (on PATH) with the same
// arguments, one command at a time, and reports through the same handler calls on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Succeeds when an executable ffmpeg is on PATH. The result arrives on the main thread, after
     * onStart, as the library's task delivered it.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        boolean found = false;
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            found |= new File(dir, "ffmpeg").canExecute();
        }
        final boolean ok = found;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Runs "ffmpeg cmd..." on a background thread. Every output line (ffmpeg writes its status to
     * stderr, which is merged in) goes to onProgress; then onSuccess or onFailure with the whole
     * output by exit code, then onFinish. A killed command reports nothing more.
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(cmd));
        handler.onStart();
        final Process p;
        try {
            p = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            report(handler, false, String.valueOf(e.getMessage()));
            return;
        }
        synchronized (this) {
            process = p;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean ok = false;
                try {
                    p.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    ok = p.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                }
                synchronized (FFmpeg.this) {
                    if (process != p) {
                        return;
                    }
                    process = null;
                }
                report(handler, ok, output.toString());
            }
        }).start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }

    /** Stops the running command, if any; it then reports nothing more. */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }

    private static void report(final FFmpegExecuteResponseHandler handler, final boolean ok, final String output) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
