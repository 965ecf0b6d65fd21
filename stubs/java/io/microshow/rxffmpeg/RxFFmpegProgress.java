package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg (see {@link RxFFmpegInvoke}): one progress report.
 */
public class RxFFmpegProgress {

    /** Percent done, 0..100. */
    public final int progress;
    /** Milliseconds since the command started. */
    public final long progressTime;

    RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
