package com.github.kohiyadav.libffmpeg.exceptions;

/**
 * Stand-in (see FFmpeg): the device cannot run ffmpeg.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
