package com.lenovo.diagnostics.ts;

/**
 * Callback interface for desktop TS.
 */
public interface IDecodeListener {
    /**
     * Invoked by the native decoder for each detected tone.
     */
    void onFrequency(int frequency, long msSinceLast);
    void onTimeout();
    void onNoiseSampleComplete(float average, float stdev, float variance);
}
