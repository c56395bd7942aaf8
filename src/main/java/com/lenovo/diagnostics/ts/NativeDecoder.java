package com.lenovo.diagnostics.ts;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lenovo.diagnostics.mobile.Decoder;
import com.lenovo.diagnostics.util.SampleReader;
import com.lenovo.diagnostics.util.StdSampleReader;
import com.lenovo.diagnostics.util.ToneDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * The workstation's audio decoder, on ToneDetector. The constants select the audio input mode
 * passed to startAudioEngine.
 */
public class NativeDecoder {

    public static final int VOICE_COMM = 1;
    public static final int VOICE_REC = 2;
    public static final int CAMCORDER=3;

    /**
     * sampleNoiseLevels reads this many samples, a quarter of a second.
     */
    private static final int NOISE_SAMPLES = ToneDetector.SAMPLE_RATE / 4;

    static boolean loaded = false;

    IDecodeListener listener;

    private final SampleReader reader = new StdSampleReader();
    private AudioRecord recorder;

    public NativeDecoder(IDecodeListener listener, Context context) {
        this.listener = listener;
        Decoder.load(null);
    }

    public static void touch() { }

    /**
     * duration is in seconds. WorkstationAcquire passes 3.5 to 5.0. The audio is counted in
     * samples; then each tone is reported in order with the ms from its start to the end of the
     * audio, or a timeout when there was none.
     */
    public boolean decodeFor(float duration) {
        short[] samples = read((int) (duration * ToneDetector.SAMPLE_RATE));
        List<long[]> tones = new ArrayList<>();
        if (samples != null) {
            ToneDetector detector = new ToneDetector();
            for (int offset = 0; offset + ToneDetector.FRAME <= samples.length; offset += ToneDetector.HOP) {
                if (detector.next(samples, offset)) {
                    tones.add(new long[]{detector.frequency(), detector.toneStart()});
                }
            }
            if (detector.end()) {
                tones.add(new long[]{detector.frequency(), detector.toneStart()});
            }
        }
        if (tones.isEmpty()) {
            listener.onTimeout();
            return false;
        }
        for (long[] tone : tones) {
            listener.onFrequency((int) tone[0], (samples.length - tone[1]) * 1000 / ToneDetector.SAMPLE_RATE);
        }
        return true;
    }

    /**
     * Opens the microphone for the mode, in place of any recorder already open. Returns true when
     * it records.
     */
    public synchronized boolean startAudioEngine(int audioMode) {
        stop();
        int source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        if (audioMode == VOICE_COMM) {
            source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (audioMode == CAMCORDER) {
            source = MediaRecorder.AudioSource.CAMCORDER;
        }
        recorder = ToneDetector.openRecorder(source);
        return recorder != null;
    }

    public synchronized void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Reports the level of a short stretch in dB, as the average, standard deviation and variance
     * of its frames' levels.
     */
    public void sampleNoiseLevels() {
        short[] samples = read(NOISE_SAMPLES);
        int frames = NOISE_SAMPLES / ToneDetector.FRAME;
        float[] levels = new float[frames];
        float sum = 0;
        for (int i = 0; samples != null && i < frames; i++) {
            levels[i] = ToneDetector.levelDb(samples, i * ToneDetector.FRAME, ToneDetector.FRAME);
            sum += levels[i];
        }
        float average = sum / frames;
        float variance = 0;
        for (float level : levels) {
            variance += (level - average) * (level - average) / frames;
        }
        listener.onNoiseSampleComplete(average, (float) Math.sqrt(variance), variance);
    }

    /**
     * The recorder is held while it is read, so stop waits for a read to end. Returns null when no
     * recorder is open.
     */
    private synchronized short[] read(int count) {
        if (recorder == null) {
            return null;
        }
        short[] samples = new short[count];
        reader.ReadSamples(recorder, samples, 0, count);
        return samples;
    }
}
