package com.lenovo.diagnostics.mobile;

import android.content.Context;

import com.lenovo.diagnostics.Thinkpad.IThinkpadDecoderCallback;
import com.lenovo.diagnostics.Thinkpad.ThinkpadDecoder;
import com.lenovo.diagnostics.util.ToneDetector;

/**
 * Wraps one ThinkpadDecoder instance. instId is -1 while stopped and a positive id while running.
 */
public class Decoder
{
    private IThinkpadDecoderCallback callback;
    private int instId = -1;
    private int mode = 0;

    static boolean loaded = false;

    public Decoder(IThinkpadDecoderCallback callback)
    {
        this.callback = callback;
    }

    public boolean start(int mode)
    {
        this.mode = mode;
        if (mode != ThinkpadDecoder.VOICE_COMM && mode != ThinkpadDecoder.VOICE_REC)
            throw new AssertionError();
        // An already running instance is not restarted and the call returns false. A start that
        // fails leaves instId non-positive, so start can be called again.
        if(instId < 1)
        {
            // The sample rate is always 16000.
            instId = ThinkpadDecoder.startDecoder(ToneDetector.SAMPLE_RATE, this.mode, callback);
            if (instId <= 0)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public int getMode()
    {
        return mode;
    }

    public boolean stop()
    {
        if (instId > 0)
        {
            ThinkpadDecoder.stopDecoder(instId);
            instId = -1;
            mode = 0;
            return true;
        }
        return false;
    }

    /**
     * Marks the decoder as loaded. The decoding is written in Java, in ThinkpadDecoder, so there
     * is no native library to load.
     */
    public static void load(Context context)
    {
        if(loaded)
            return;

        loaded = true;
    }
}
