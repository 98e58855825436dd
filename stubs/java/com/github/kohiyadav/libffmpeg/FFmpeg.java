/*
 * Runs the machine's ffmpeg and posts its results to the main looper.
 */
package com.github.kohiyadav.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the libffmpeg Android wrapper: instead of a bundled binary it runs the machine's
 * ffmpeg (Debian's) with the same arguments, one worker thread per command, and reports output
 * lines, success or failure and finish on the main looper. Several commands may run at once.
 */
public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    /**
     * The context is ignored, and nothing is loaded here.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Succeeds when the ffmpeg binary runs.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean runs = runFfmpeg(Arrays.asList("-version"), null) == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                        if (runs) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the library, which throws FFmpegCommandAlreadyRunningException while an earlier
     * command runs, this never throws and starts each command on a new thread.
     */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                final int exitCode = runFfmpeg(Arrays.asList(command), new LineListener() {
                    @Override
                    public void onLine(final String line) {
                        output.append(line).append('\n');
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exitCode == 0) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private interface LineListener {
        void onLine(String line);
    }

    /**
     * Runs ffmpeg with no input, so it never waits for an answer; returns the exit code, -1 when
     * it cannot start.
     */
    private static int runFfmpeg(List<String> args, LineListener listener) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(args);
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (listener != null) {
                        listener.onLine(line);
                    }
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
