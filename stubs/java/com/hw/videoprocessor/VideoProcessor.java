package com.hw.videoprocessor;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for VideoProcessor (not served by any registry; the real one transcodes with
 * MediaCodec, which has no JVM equivalent): a plain stand-in for a video engine. process() does not
 * scale or re-encode: it copies the input file to the output, reporting progress from 0 to 1, and
 * returns when done, on the calling thread. A missing input throws. The size and bitrate are kept.
 */
public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private VideoProgressListener listener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws Exception {
            try (FileInputStream in = new FileInputStream(input);
                 OutputStream out = new FileOutputStream(output)) {
                long total = Math.max(1, in.getChannel().size());
                long done = 0;
                if (listener != null) listener.onProgress(0);
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) listener.onProgress(done / (float) total);
                }
                if (listener != null && done == 0) listener.onProgress(1);
            }
        }
    }
}
