package io.microshow.rxffmpeg;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Stand-in for RxFFmpeg (not served by any registry; the real one is native FFmpeg): a plain
 * stand-in for a video engine. It does not encode: runCommandRxJava(command) writes the output
 * file (the command's last argument) as a copy of the input (the argument after the first "-i"),
 * reporting progress in percent as it copies, then the end. A missing input gives an error
 * instead. The work runs when subscribed, on the subscribing thread, so the subscriber is called
 * there (the app subscribes on the main thread).
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.create(emitter -> {
            int i = Arrays.asList(command).indexOf("-i");
            if (i < 0 || i + 1 >= command.length - 1) throw new IllegalArgumentException("no input in the command");
            File input = new File(command[i + 1]);
            if (!input.isFile()) throw new FileNotFoundException("input not found: " + input);
            long start = SystemClock.elapsedRealtime();
            long total = Math.max(1, input.length());
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(input);
                 OutputStream out = new FileOutputStream(command[command.length - 1])) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != reported) {
                        reported = percent;
                        emitter.onNext(new RxFFmpegProgress(percent, SystemClock.elapsedRealtime() - start));
                    }
                }
            }
            if (reported != 100) emitter.onNext(new RxFFmpegProgress(100, SystemClock.elapsedRealtime() - start));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }
}
