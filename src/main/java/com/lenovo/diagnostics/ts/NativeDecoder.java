package com.lenovo.diagnostics.ts;

import android.content.Context;

import com.lenovo.diagnostics.mobile.Decoder;

/**
 * Java side of the native audio decoder. The constants select the audio input mode passed to
 * startAudioEngine.
 */
public class NativeDecoder {

    public static final int VOICE_COMM = 1;
    public static final int VOICE_REC = 2;
    public static final int CAMCORDER=3;

    static boolean loaded = false;

    IDecodeListener listener;

    public NativeDecoder(IDecodeListener listener, Context context) {
        this.listener = listener;
        Decoder.load(null);
    }

    public static void touch() { }

    /**
     * duration is in seconds. WorkstationAcquire passes 3.5 to 5.0.
     */
    public native boolean decodeFor(float duration);

    public native boolean startAudioEngine(int audioMode);

    public native void stop();

    public native void sampleNoiseLevels();

}
