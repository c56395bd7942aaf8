package com.lenovo.diagnostics.models;

/**
 * Maps a measured tone frequency to a hex digit 0 to F for desktop systems, with separate start
 * and stop tones. getCode returns the first range that contains the frequency. Where neighbouring
 * ranges overlap, such as at 825 and 826, the lower digit wins. A frequency in a gap, such as 930,
 * gives null. 1975 is both digit F and a start tone, so the caller's order of checks decides.
 */
public class DesktopCodes {
    static final FrequencyValue[] Codes = {
            new FrequencyValue(774, 826, 0),
            new FrequencyValue(825, 876, 1),
            new FrequencyValue(875, 926, 2),
            new FrequencyValue(934, 986, 3),

            new FrequencyValue(984, 1036, 4),
            new FrequencyValue(1044, 1096, 5),
            new FrequencyValue(1114, 1166, 6),
            new FrequencyValue(1169, 1231, 7),

            new FrequencyValue(1234, 1306, 8),
            new FrequencyValue(1314, 1386, 9),
            new FrequencyValue(1389, 1476, 10),
            new FrequencyValue(1479, 1556, 11),

            new FrequencyValue(1555, 1651, 12),
            new FrequencyValue(1650, 1746, 13),
            new FrequencyValue(1745, 1860, 14),
            new FrequencyValue(1859, 1975, 15)
    };

    public static final FrequencyValue START = new FrequencyValue(1975, 2125, 17);
    public static final FrequencyValue STOP = new FrequencyValue(690, 771, 18);

    public static boolean isStartCode(int frequency) {
        return START.isFrequencyInRange(frequency);
    }

    public static boolean isStopCode(int frequency) {
        return STOP.isFrequencyInRange(frequency);
    }

    public static FrequencyValue getCode(int frequency) {
        for (FrequencyValue freqValue : Codes) {
            if (freqValue.isFrequencyInRange(frequency))
                return freqValue;
        }
        return null;
    }
}
