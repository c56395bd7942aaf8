package com.lenovo.diagnostics.util;

import android.media.AudioRecord;

public class StdSampleReader implements SampleReader {

	@Override
	public int ReadSamples(AudioRecord recorder, short[] buffer, int offset, int length) {
        int samplesToRead = length;
        // A read may return fewer samples, so loop until length have arrived.
        while (samplesToRead > 0) {
          int samplesRead = recorder.read(buffer, offset, samplesToRead);
          // A negative count is the recorder's error code: stop with what has arrived.
          if (samplesRead < 0) break;
          samplesToRead -= samplesRead;
          offset += samplesRead;
      	}
        return length - samplesToRead;
	}

}
