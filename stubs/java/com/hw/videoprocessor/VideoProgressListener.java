package com.hw.videoprocessor;

/**
 * Stand-in for VideoProcessor (see {@link VideoProcessor}): progress of a job.
 */
public interface VideoProgressListener {

    /** @param progress 0..1 */
    void onProgress(float progress);
}
