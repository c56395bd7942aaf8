/*
 * Declares reading recorder samples into a buffer from an offset.
 */
package com.lenovo.diagnostics.util;

import android.media.AudioRecord;

public interface SampleReader {
	public int ReadSamples(AudioRecord recorder, short[] buffer, int offset, int length);
}
