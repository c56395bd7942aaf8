package com.lenovo.diagnostics.util;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the tones of the laptop and workstation codes in 16-bit mono audio, shared by
 * ThinkpadDecoder and NativeDecoder. Frames of FRAME samples, HOP apart, go through FFT.getFq; a
 * tone is a run of frames that each show one clear peak in the codes' band, and its frequency is
 * the median of theirs. The silence between two tones breaks the run.
 */
public class ToneDetector {
    public static final int SAMPLE_RATE = 16000;
    public static final int FRAME = 512;
    public static final int HOP = 128;
    /**
     * A background louder than this, in dB of the RMS sample value, is too loud to decode.
     */
    public static final float LOUD_DB = 50;

    /**
     * The band holds every range of MobileCodes and DesktopCodes, start and stop tones included.
     */
    private static final int LOW_HZ = 600;
    private static final int HIGH_HZ = 2300;
    private static final double PEAK_THRESHOLD = 12;
    private static final int MIN_FRAMES = 3;

    private final FFT fft = new FFT(FRAME);
    private final double scale = (double) SAMPLE_RATE / FRAME;
    private final List<Integer> run = new ArrayList<>();
    private long position;
    private long runStart;
    private int frequency;
    private long toneStart;

    /**
     * Opens the microphone on the given MediaRecorder.AudioSource and starts recording. Returns
     * null when the recorder does not start.
     */
    public static AudioRecord openRecorder(int audioSource) {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME * 2 * 8);
        try {
            AudioRecord recorder = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.startRecording();
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    return recorder;
                }
            }
            recorder.release();
        } catch (RuntimeException e) {
            // no microphone, or no permission to use it
        }
        return null;
    }

    /**
     * The level of length samples as 20·log10 of their RMS value: 0 for silence, about 90 for a
     * full-scale sine.
     */
    public static float levelDb(short[] samples, int offset, int length) {
        double sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return (float) (20 * Math.log10(Math.max(1, Math.sqrt(sum / length))));
    }

    /**
     * Analyses the frame at samples[offset, offset + FRAME), which follows the previous frame by
     * HOP samples. Returns true when the frame ends a tone; frequency() and toneStart() then
     * describe it.
     */
    public boolean next(short[] samples, int offset) {
        int f = fft.getFq(samples, offset, (int) (LOW_HZ / scale), (int) (HIGH_HZ / scale) + 1,
                PEAK_THRESHOLD, scale);
        position += HOP;
        if (f > 0) {
            if (run.isEmpty()) {
                runStart = position - HOP;
            }
            run.add(f);
            return false;
        }
        return end();
    }

    /**
     * Ends the current run, as at the end of the audio. Returns true when the run was a tone.
     */
    public boolean end() {
        boolean tone = run.size() >= MIN_FRAMES;
        if (tone) {
            Collections.sort(run);
            frequency = run.get(run.size() / 2);
            // the first frame that hears a tone holds its start
            toneStart = runStart + FRAME / 2;
        }
        run.clear();
        return tone;
    }

    public boolean inTone() {
        return !run.isEmpty();
    }

    public int frequency() {
        return frequency;
    }

    /**
     * The tone's start, in samples from the first frame.
     */
    public long toneStart() {
        return toneStart;
    }
}
