package com.lenovo.diagnostics.models;

/**
 * Inclusive frequency range with the value it stands for. toString prints the value in uppercase
 * hex, so 10 prints as A and 0x0FFF as FFF.
 */
public class FrequencyValue {
    private int minFrequency;
    private int highFrequency;
    private int value;

    FrequencyValue(int freqLow, int freqHigh, int value) {
        this.minFrequency = freqLow;
        this.highFrequency = freqHigh;
        this.value = value;
    }

    boolean isFrequencyInRange(int frequency) {
        return (frequency >= minFrequency) && (frequency <= highFrequency);
    }

    @Override
    public String toString() {
        return String.format("%X", value);
    }

    public int getValue() {
        return value;
    }
}
