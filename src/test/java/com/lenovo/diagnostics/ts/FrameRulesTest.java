/*
 * Tests helpers of WorkstationAcquire.AudioDecoder, built on a Robolectric activity and a
 * main-looper Handler: the frame checksum and the conversion of nibble pairs to text and ints. It
 * also times Timeline.callIn, whose calls are placed one after another on a single schedule.
 */
package com.lenovo.diagnostics.ts;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that a workstation's frames are read with, and the timeline of its listening windows.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * AudioDecoder is an inner class, so it is created through a WorkstationAcquire instance.
     */
    private static WorkstationAcquire.AudioDecoder decoder() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Handler handler = new Handler(Looper.getMainLooper());
        WorkstationAcquire acquire = new WorkstationAcquire(activity, null, handler, null);
        return acquire.new AudioDecoder(handler, activity, null, null);
    }

    @Test
    public void theChecksumIsTheLastPairOfTheOtherPairsSumMod256() {
        WorkstationAcquire.AudioDecoder decoder = decoder();
        // Pairs are read low nibble first: 0x21 + 0x03 = 0x24, and the last pair 4, 2 is also
        // 0x24, so the check passes.
        assertTrue(decoder.nibbleCheckSum(new int[]{1, 2, 3, 0, 4, 2}, 6));
        assertFalse(decoder.nibbleCheckSum(new int[]{1, 2, 3, 0, 5, 2}, 6));
        // 0xFF + 0x02 wraps to 0x01
        assertTrue(decoder.nibbleCheckSum(new int[]{15, 15, 2, 0, 1, 0}, 6));
        // A length of 5 fails the same data, and so does a negative nibble.
        assertFalse(decoder.nibbleCheckSum(new int[]{1, 2, 3, 0, 4, 2}, 5));
        assertFalse(decoder.nibbleCheckSum(new int[]{-1, 2, 3, 0, 4, 2}, 6));
    }

    @Test
    public void pairsOfNibblesAreReadLowNibbleFirst() {
        WorkstationAcquire.AudioDecoder decoder = decoder();
        int[] nibbles = {9, 9, 1, 4, 2, 4, 3, 2};
        // From index 2 the pairs (1,4), (2,4) and (3,2) are 0x41, 0x42 and 0x23; the text stops at
        // "AB" for 4 and is empty for 3.
        assertEquals("AB", decoder.getNibbleString(nibbles, 2, 4));
        assertEquals("", decoder.getNibbleString(nibbles, 2, 3));
        // Only three pairs follow index 2, so the other three of the six slots stay zero.
        assertArrayEquals(new int[]{0x41, 0x42, 0x23, 0, 0, 0}, decoder.getInts(nibbles, 2, 6));
        assertArrayEquals(new int[3], decoder.getInts(nibbles, 0, 3));
    }

    @Test
    public void eachCallIsPlacedAfterTheSlotsBeforeIt() throws Exception {
        Timeline timeline = new Timeline();
        long[] ran = new long[3];
        CountDownLatch done = new CountDownLatch(3);
        timeline.start();
        long start = System.nanoTime();
        // The first call waits 0 ms and holds 100 ms. The second waits 50 ms after that, near 150
        // ms, and the third follows its 10 ms slot, near 160 ms.
        timeline.callIn(0, 100, () -> { ran[0] = System.nanoTime(); done.countDown(); });
        timeline.callIn(50, 10, () -> { ran[1] = System.nanoTime(); done.countDown(); });
        timeline.callIn(0, 0, () -> { ran[2] = System.nanoTime(); done.countDown(); });
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertTrue((ran[0] - start) / 1000000 < 40);
        long second = (ran[1] - start) / 1000000;
        long third = (ran[2] - start) / 1000000;
        assertTrue(second + " ms", second >= 145 && second < 200);
        assertTrue(third + " ms", third >= 155 && third < 210);
    }
}
