/*
 * Probes the edges of the MobileCodes and DesktopCodes frequency tables. getCode returns a digit
 * for a frequency inside some range and null outside all of them, while isStartCode and isStopCode
 * test the framing tones. Each assertion sits on one side of a bound, so a shifted bound breaks
 * one of them.
 */
package com.lenovo.diagnostics.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The frequency ranges that the laptop's and the workstation's tones are read with.
 */
public class ToneRangesTest {

    @Test
    public void mobileCodesTakeTheLowerDigitWhereRangesOverlap() {
        assertNull(MobileCodes.getCode(776));
        assertEquals(0, MobileCodes.getCode(777).getValue());
        // At 825 digit 0 still wins; digit 1 takes over only at 826.
        assertEquals(0, MobileCodes.getCode(825).getValue());
        assertEquals(1, MobileCodes.getCode(826).getValue());
        assertEquals(15, MobileCodes.getCode(1964).getValue());
        assertNull(MobileCodes.getCode(1965));
    }

    @Test
    public void theMobileStartToneOverlapsOnlyTheTopOfDigit15() {
        assertFalse(MobileCodes.isStartCode(1962));
        // 1963 is both digit 15 and a start tone, so the caller decides which reading applies.
        assertTrue(MobileCodes.isStartCode(1963));
        assertTrue(MobileCodes.isStartCode(2076));
        assertFalse(MobileCodes.isStartCode(2077));
    }

    @Test
    public void desktopCodesHaveGapsAndStartAndStopAroundTheDigits() {
        assertEquals(0, DesktopCodes.getCode(826).getValue());
        assertEquals(2, DesktopCodes.getCode(926).getValue());
        // 930 lies in the gap between the ranges of digits 2 and 3, so no digit is returned.
        assertNull(DesktopCodes.getCode(930));
        assertEquals(3, DesktopCodes.getCode(934).getValue());
        assertEquals(15, DesktopCodes.getCode(1975).getValue());
        assertTrue(DesktopCodes.isStartCode(1975));
        assertTrue(DesktopCodes.isStartCode(2125));
        assertFalse(DesktopCodes.isStartCode(2126));
        assertFalse(DesktopCodes.isStopCode(689));
        assertTrue(DesktopCodes.isStopCode(690));
        assertTrue(DesktopCodes.isStopCode(771));
        // 771 is a stop tone but no digit, so the stop range sits wholly below digit 0.
        assertNull(DesktopCodes.getCode(771));
        assertFalse(DesktopCodes.isStopCode(772));
    }
}
