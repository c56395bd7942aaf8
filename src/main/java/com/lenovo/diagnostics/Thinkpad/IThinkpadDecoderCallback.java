/*
 * Receives each detected tone frequency, with 0 meaning the tones ended, and loud-background
 * warnings.
 */
package com.lenovo.diagnostics.Thinkpad;

public interface IThinkpadDecoderCallback
{
    void onFrequency(int frequency);
    void onNoiseWarning();
}
