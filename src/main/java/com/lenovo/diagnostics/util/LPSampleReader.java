package com.lenovo.diagnostics.util;

import android.media.AudioRecord;

/**
 * Reads samples from an AudioRecord; reads at a non-zero offset go through a back buffer
 * before being copied into the output buffer.
 */

public class LPSampleReader implements SampleReader {

    private short[] backbuf;

    public LPSampleReader(int bufferSize) {
        this.backbuf = new short[bufferSize];
    }

    /***
     * Read {count} samples into {outbuf}, starting at {offset}.
     *
     * @param recorder     The AudioRecord object to read samples from.
     * @param outbuf       The buffer to fill with samples.
     * @param offset       The number of samples to skip at the beginning of {outbuf}
     * @param count        The number of samples to write to {outbuf}, past {offset}
     * @return the number of samples written, less than {count} when the recorder reports an error
     */
    @Override
    public int ReadSamples(AudioRecord recorder, short[] outbuf, int offset, int count) {
        // Reads repeatedly until count samples are stored, after any short reads.
        int readc = 0;
        int total = count;

        while(count > 0) {
            // backbuf must hold at least count samples, because the read always fills it from
            // index 0 before the copy to offset.
            if(offset > 0) {
                readc = recorder.read(backbuf, 0, count);
                if (readc > 0) System.arraycopy(backbuf, 0, outbuf, offset, readc);
            } else {
                // After a short read, offset is non-zero, so later reads go through backbuf.
                readc = recorder.read(outbuf, 0, count);
            }
            // A negative count is the recorder's error code: stop with what has arrived.
            if (readc < 0) break;
            offset += readc;
            count -= readc;
        }
        return total - count;
    }
}
