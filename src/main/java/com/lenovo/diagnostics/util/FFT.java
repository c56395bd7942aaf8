/*
 * Finds the dominant frequency in a block of 16-bit samples, and detects sudden level edges in a
 * sample stream. The constructor precomputes twiddle tables and a Hamming window for one fixed
 * size. getFq windows the samples into the instance arrays real and imag, runs the in-place
 * radix-2 fft on them and searches a bin band for a peak, so one instance cannot serve two getFq
 * calls at once. detectEdge keeps static scaling state that is shared by every caller.
 */
package com.lenovo.diagnostics.util;

public class FFT {
    int size;
    int levels;

    double[] window;
    double[] real;
    double[] imag;
    double[] cosTable;
    double[] sinTable;

    public FFT(int size) {
        this.size = size;
        // Truncated log2 of size, so size must be a power of two: 1000 gives 9 levels, and the
        // passes would cover only 512 points.
        this.levels = (int)(Math.log(size) / Math.log(2));

        real = new double[size];
        imag = new double[size];
        cosTable = new double[size / 2];
        sinTable = new double[size / 2];
        window = new double[this.size];

        // delta1 spreads one window cycle over size-1 steps so the last sample completes it;
        // delta2 is the negative angle step of the forward transform's twiddle factors.
        double delta1 = (2f * Math.PI) / (size - 1);
        double delta2 = (-2f * Math.PI) / size;

        for(int t = 0; t < size / 2; t++) {
            cosTable[t] = Math.cos(delta2 * t);
            sinTable[t] = Math.sin(delta2 * t);
            window[t] = 0.53836 - (0.46164 * Math.cos(delta1 * t));
        }
        for(int t = size / 2; t < size; t++) {
            window[t] = 0.53836 - (0.46164 * Math.cos(delta1 * t));
        }
    }

    /**
     * Transforms both arrays in place, so each needs at least size elements. It reorders entries
     * by bit-reversed index, then runs levels butterfly passes, doubling the span n2 on each pass.
     */
    public void fft(double[] xReal, double[] xImag) {
        int i, j, k, n1, n2, a;
        double c, s, t1, t2;

        // Bit-reverse
        j = 0;
        n2 = size / 2;
        for(i = 1; i < size - 1; i++) {
            n1 = n2;
            while (j >= n1) {
                j = j - n1;
                n1 = n1 / 2;
            }
            j = j + n1;

            if (i < j) {
                t1 = xReal[i];
                xReal[i] = xReal[j];
                xReal[j] = t1;
                t1 = xImag[i];
                xImag[i] = xImag[j];
                xImag[j] = t1;
            }
        }

        // FFT
        n1 = 0;
        n2 = 1;

        for(i = 0; i < levels; i++) {
            n1 = n2;
            n2 = n2 + n2;
            a = 0;

            for (j = 0; j < n1; j++) {
                c = cosTable[a];
                s = sinTable[a];
                // The twiddle stride halves on each pass: for size 8, pass 0 uses index 0, pass 1
                // uses 0 and 2, and pass 2 uses 0, 1, 2 and 3.
                a +=  1 << (levels - i - 1);

                for(k = j; k < size; k = k + n2) {
                    t1 = c * xReal[k + n1] - s * xImag[k + n1];
                    t2 = s * xReal[k + n1] + c * xImag[k + n1];
                    xReal[k + n1] = xReal[k] - t1;
                    xImag[k + n1] = xImag[k] - t2;
                    xReal[k] += t1;
                    xImag[k] += t2;
                }
            }
        }
    }

    // BBegin = first bin of the search band
    // BEnd = end bin of the search band (exclusive)
    // Threshold = minimum height of the peak above the band's mean level
    // Scale = factor converting a bin index to a frequency
    // The frequency is the weighted average of the bins around the peak
    public int getFq(short[] samples, int offset, int BBegin, int BEnd, double Threshold, double Scale) {
        int iter;
        int maxIndex = 0;
        double avg = 0;
        double max = 0;
        int Items = BEnd - BBegin;

        // Prepay windowing cost in this loop
        for(iter = 0; iter < size; iter++) {
            real[iter] = window[iter] * samples[iter+offset];
            imag[iter] = 0;
        }

        // Do FFT
        fft(real, imag);

        // find avg, max and max fq
        for(iter = BBegin; iter < BEnd; iter++) {
            double dif = (real[iter] * real[iter]) + (imag[iter] * imag[iter]);
            // Decibels of the magnitude. Because max starts at 0, a band with no bin above 0 dB
            // leaves maxIndex at 0.
            dif = 10 * Math.log10(Math.pow(dif, 0.5f));
            avg += dif;
            if(dif > max) {
                max = dif;
                maxIndex = iter;
            }
        }

        // An empty band makes this NaN, the threshold test fails, and the method returns 0.
        double meanA = avg / Items;

        if(max - meanA > Threshold) {
            // Bins from maxIndex-3 to maxIndex+3 are used, clipped to the range 1 to size/2-1; for
            // example, a peak at bin 2 uses bins 1 to 5.
            int lowerBound = 1;
            if(lowerBound < maxIndex - 3) {
                lowerBound = maxIndex - 3;
            }

            int UpperBound = size / 2;
            if(UpperBound > maxIndex + 4) {
                UpperBound = maxIndex + 4;
            }

            double sumA = 0;
            double weightedSum = 0.0;

            // Calculate Weighted Average around the peak
            for (int n = lowerBound; n < UpperBound; n++) {
                double signalS = (real[n] * real[n]) + (imag[n] * imag[n]);
                sumA += signalS;
                weightedSum += (signalS * n);
            }
            double i2 = weightedSum / sumA;

            // The power-weighted centroid bin, times Scale, rounded half up: a centroid of 20.4
            // with Scale 10 returns 204.
            return (int)((Scale * i2) + 0.5f);
        }

        return 0;
    }


    // Edge detection state, shared across calls
    private static float realMax = 5000f;
    private static float realMod = 1f;
    private static final float targetMax = 5000f;

    public static int detectEdge(short[] buffer, int offset, int length, float Threshold) {
        int max = Math.min(length + offset, buffer.length);
        float val;
        float fPF = 0;
        float fPS = 0;
        float fPLast1 = 0;
        float fPLast2 = 0;
        for(int iter = offset; iter < max; iter++) {
            val = Math.abs(buffer[iter]);

            if(val < 10f)
                continue;

            if(val > realMax) {
                realMax = val;
                realMod = Math.abs(1f - (targetMax / realMax));
            }
            // Compresses loud samples against the loudest value any call has seen: with realMax
            // 10000, realMod is 0.5, so a sample of 10000 becomes 5000.
            float realVal = Math.abs(1f - (realMod * val / realMax)) * val;

            if(fPF == 0 || fPS == 0) {
                fPS = fPF = realVal;
            }

            fPF = expAvg(realVal, fPF, 0.25f);
            fPS = expAvg(realVal, fPS, 0.0625f);

            val = Math.abs(fPF - fPS);
            // Returns the index of the third usable sample in a row whose gap between the fast and
            // slow averages exceeds Threshold; skipped quiet samples do not break the run.
            if(val > Threshold) {
                if(fPLast1 > Threshold) {
                    if(fPLast2 > Threshold) {
                        return iter;
                    }
                }
            }
            fPLast2 = fPLast1;
            fPLast1 = val;
        }
        // clamp to non-negative
        realMax = realMax < 0 ? 0 : realMax;
        return 0;
    }

    private static float expAvg(float fInput, float fCarry, float Mod) {
        return (fInput * Mod) + (fCarry * (1f - Mod));
    }

}
