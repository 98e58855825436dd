package com.github.kohiyadav.libffmpeg.exceptions;

/**
 * Stand-in (see FFmpeg): declared by execute; this stand-in runs commands side by side and never
 * throws it.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
