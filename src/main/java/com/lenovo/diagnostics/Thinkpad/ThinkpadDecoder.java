package com.lenovo.diagnostics.Thinkpad;

public class ThinkpadDecoder
{
    public static final int VOICE_REC = 1;
    public static final int VOICE_COMM = 2;

    /**
     * Returns an instance id for stopDecoder. Decoder treats an id that is not positive as a
     * failed start.
     */
    public static native int startDecoder(int sampleRate, int mode, IThinkpadDecoderCallback data);
    public static native void stopDecoder(int instID);
}
