/*
 * Runs microphone tone detection on background threads, one Worker per started instance, each kept
 * in a concurrent map under an integer id. startDecoder opens a recorder for the chosen audio
 * source, starts a Worker and returns its id, or 0 when the recorder could not be opened.
 * stopDecoder removes the worker and asks it to finish. Each Worker slides a FRAME-sized window
 * forward by HOP samples, feeds it to a ToneDetector and turns the results into callback events.
 */
package com.lenovo.diagnostics.Thinkpad;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lenovo.diagnostics.util.SampleReader;
import com.lenovo.diagnostics.util.StdSampleReader;
import com.lenovo.diagnostics.util.ToneDetector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinkpadDecoder
{
    public static final int VOICE_REC = 1;
    public static final int VOICE_COMM = 2;

    /**
     * A silence this long after a tone means the tones stopped in the middle of a frame.
     */
    private static final int END_SILENCE_MS = 300;
    /**
     * A background this long above ToneDetector.LOUD_DB gives a noise warning.
     */
    private static final int NOISE_MS = 500;

    /**
     * incrementAndGet runs before the id is used, so the first id is 1 and 0 can stand for
     * failure.
     */
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Map<Integer, Worker> workers = new ConcurrentHashMap<>();

    public static int startDecoder(int sampleRate, int mode, IThinkpadDecoderCallback callback)
    {
        // The tones are read at ToneDetector.SAMPLE_RATE, which is the 16000 that Decoder passes.
        AudioRecord recorder = ToneDetector.openRecorder(mode == VOICE_COMM
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.VOICE_RECOGNITION);
        if (recorder == null)
            return 0;
        int id = lastId.incrementAndGet();
        Worker worker = new Worker(recorder, callback);
        workers.put(id, worker);
        worker.start();
        return id;
    }

    public static void stopDecoder(int instID)
    {
        // remove returns null for an unknown or already stopped id, so a repeated stop does
        // nothing.
        Worker worker = workers.remove(instID);
        if (worker != null)
            worker.finish();
    }

    /**
     * Reads the microphone HOP samples at a time and reports each tone, the end of the tones and
     * a loud background to the callback. It releases the recorder when it ends.
     */
    private static class Worker extends Thread
    {
        private final AudioRecord recorder;
        private final IThinkpadDecoderCallback callback;
        /**
         * Volatile so that the loop sees a finish() call made from another thread.
         */
        private volatile boolean running = true;

        Worker(AudioRecord recorder, IThinkpadDecoderCallback callback)
        {
            super("ThinkpadDecoder");
            this.recorder = recorder;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            SampleReader reader = new StdSampleReader();
            ToneDetector detector = new ToneDetector();
            short[] frame = new short[ToneDetector.FRAME];
            // These samples are carried over from the previous window; the window shifts left by
            // HOP and only the last HOP samples are read anew.
            int keep = ToneDetector.FRAME - ToneDetector.HOP;
            // Converts milliseconds into a count of hops: ms * rate / 1000 gives samples, and
            // dividing by HOP gives loop passes. At the 16000 rate, 300 ms is 4800 samples, so
            // endFrames is 4800 / HOP, truncated by integer division.
            int endFrames = END_SILENCE_MS * ToneDetector.SAMPLE_RATE / 1000 / ToneDetector.HOP;
            int noiseFrames = NOISE_MS * ToneDetector.SAMPLE_RATE / 1000 / ToneDetector.HOP;
            int silent = 0;
            int loud = 0;
            boolean heard = false;
            try {
                while (running) {
                    System.arraycopy(frame, ToneDetector.HOP, frame, 0, keep);
                    reader.ReadSamples(recorder, frame, keep, ToneDetector.HOP);
                    // When next reports a tone, its frequency goes to the callback and the loud
                    // counter restarts, so a tone is not counted as background noise.
                    if (detector.next(frame, 0)) {
                        callback.onFrequency(detector.frequency());
                        heard = true;
                        loud = 0;
                    }
                    // Counts consecutive hops outside a tone. The heard flag keeps the end marker
                    // from being sent again until another tone is reported.
                    silent = detector.inTone() ? 0 : silent + 1;
                    if (heard && silent >= endFrames) {
                        callback.onFrequency(0);
                        heard = false;
                    }
                    // Counts consecutive loud windows. Resetting the counter after a warning
                    // spaces repeated warnings at least noiseFrames hops apart.
                    loud = ToneDetector.levelDb(frame, 0, ToneDetector.FRAME) > ToneDetector.LOUD_DB ? loud + 1 : 0;
                    if (loud >= noiseFrames) {
                        callback.onNoiseWarning();
                        loud = 0;
                    }
                }
            } finally {
                // This runs on every exit from the loop, including an exception from the reader or
                // the callback, so the worker thread itself stops and releases the recorder.
                recorder.stop();
                recorder.release();
            }
        }

        void finish()
        {
            running = false;
            // Skips the join when called from the worker itself, because it would wait on itself.
            // Otherwise it waits up to one second for run to leave its loop and release the
            // recorder. If interrupted, it restores the interrupt flag.
            if (Thread.currentThread() != this) {
                try {
                    join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
