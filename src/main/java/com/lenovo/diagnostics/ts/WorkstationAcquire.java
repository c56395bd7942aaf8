/*
 * Receives a serial number and time-stamped codes sent as audio tones. A noise sample on a
 * dedicated decoder thread chooses the microphone mode, and a DiagnosticsFlash flash starts the
 * sender. After that, timed recordings run from Timeline's timer thread through DecodeRunnable,
 * and NativeDecoder reports each tone to onFrequency. Nibble handling and the AudioDecoder state
 * machine then run on the UI handler. A checksummed serial moves on to code collection, and each
 * checksummed code schedules the next recording until an empty segment ends the run; a bad segment
 * is retried up to twice before the listener gets an error.
 */
package com.lenovo.diagnostics.ts;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.DesktopCodes;
import com.lenovo.diagnostics.models.FrequencyValue;
import com.lenovo.diagnostics.util.DiagnosticsFlash;
import com.lenovo.diagnostics.util.ToneDetector;

import java.util.Calendar;

/**
 * Class managing the acquisition of Thinkstation codes.
 */
public class WorkstationAcquire {

    /**
     * Starts in VOICE_REC. It switches once to VOICE_COMM when the sampled noise average exceeds
     * ToneDetector.LOUD_DB.
     */
    private int mode = NativeDecoder.VOICE_REC;

    //ui handler
    private Handler uiHandler;
    private Activity activity;
    private IAcquisitionListener listener;
    private Handler decoderHandler;
    private HandlerThread thread;
    /**
     * Retry count for the current segment; changeState resets it to 0, and retries are allowed
     * while it is below 2, so each segment gets at most three attempts.
     */
    private byte retries;
    private SurfaceHolder holder;
    private AudioDecoder decoder;

    WorkstationAcquire(Activity activity, SurfaceHolder holder, Handler handler, IAcquisitionListener listener) {
        this.uiHandler = handler;
        this.activity = activity;
        this.listener = listener;
        this.holder = holder;

        //Create a new HandlerThread for recording.
        thread = new HandlerThread("DecoderThread");
        thread.start();
        // getLooper waits for the started thread's looper and gives null only if the thread has
        // died; decoderHandler then runs recorder start, noise sampling and stop off the UI
        // thread.
        Looper looper = thread.getLooper();
        if( null != looper ) {
            decoderHandler = new Handler(looper);
        }
    }

    public void cancel( ) {
        if(null != decoder) {
            decoder.cancel();
        }
        // The decoder thread ends once the stop posted above has run.
        thread.quitSafely();
    }

    public void run() {
        try {
            // Building the decoder sets up the flash and NativeDecoder; any failure is reported as
            // an error on the UI handler, and nothing starts.
            decoder = new AudioDecoder(uiHandler, activity, holder, listener);
        } catch (Exception e) {
            e.printStackTrace();
            //display an error instead of data.
            uiHandler.post( () -> listener.onAcquisitionError("Unable to initialize audio."));
            return;
        }

        decoder.startAcquire();
    }


    /**
     * Return type for the audio processing.
     */
    public interface IAcquisitionListener {
        void onSerialNumberAcquire(String serial);
        void onAcquisitionError(String error);
        void codeAcquired(String code, long ts);
        void cancelAcquisition();
        void onAcquireComplete();
        void onInitComplete();
    }


    /**
     * Runs on Timeline's java.util.Timer thread, not the decoder thread: it reopens the microphone
     * in the current mode and blocks while decodeFor records, which then calls onFrequency or
     * onTimeout.
     */
    class DecodeRunnable implements Runnable {
        private float duration;
        DecodeRunnable(float duration) {
            this.duration = duration;
        }

        long durationMillis() { return (long)(duration*1000); }

        @Override
        public void run() {
            // Scheduled timer tasks are never removed, so STATE_DONE is what turns a pending
            // recording into a no-op after a cancel or a finished run.
            if(decoder.state != AudioDecoder.STATE_DONE) {
                decoder.decoder.startAudioEngine(mode);
                decoder.decoder.decodeFor(this.duration);
            }
        }
    }

    class AudioDecoder implements IDecodeListener, DiagnosticsFlash.IFlashCompletionListener {

        private static final byte STATE_INITIAL = 0,
                STATE_AQ_SERIAL = 1,
                STATE_AQ_CODE = 2,
                STATE_FAILED = 4,
                STATE_DONE = 5;


        private DiagnosticsFlash flash;
        private NativeDecoder decoder;
        private int nibbleCount = 0;
        /**
         * One segment: a serial uses 16 data nibbles plus 2 checksum nibbles; a code uses 12
         * timestamp, 8 code and 2 checksum nibbles.
         */
        private int[] nibbles = new int[22];
        private byte state = STATE_INITIAL;

        private IAcquisitionListener listener;
        private Handler uiHandler;
        private SurfaceHolder holder;
        private boolean segmentError = false;

        private Timeline timeline = new Timeline();

        private int codeCount = 0;

        AudioDecoder(Handler uiHandler, Activity activity, SurfaceHolder holder, IAcquisitionListener listener) {
            this.listener = listener;
            this.uiHandler = uiHandler;
            this.holder = holder;
            flash = new DiagnosticsFlash(activity);
            decoder = new NativeDecoder(this, activity.getApplicationContext());

        }

        public void cancel() {
            // STATE_DONE is set first so callbacks and scheduled recordings ignore anything that
            // arrives later.
            state = STATE_DONE;
            decoderHandler.post( () -> {
                if( null != decoder ) {
                    decoder.stop();
                }
            });

        }

        void startAcquire() {
            //perform an initial sampling to determine loudness.
            decoderHandler.post( () -> {
                if(null != decoder ) {
                    decoder.startAudioEngine(mode);
                    // sampleNoiseLevels runs synchronously and calls onNoiseSampleComplete on this
                    // same decoder thread.
                    decoder.sampleNoiseLevels();
                }
            });
        }

        @Override
        public void onNoiseSampleComplete(float average, float stdev, float variance) {
            if(state == STATE_DONE) {
                return;
            }
            Log.d("LWD","dBs="+average);
            // The resample after this switch has mode VOICE_COMM and takes the else branch, so the
            // engine restarts in a new mode at most once.
            if(mode==NativeDecoder.VOICE_REC && average > ToneDetector.LOUD_DB) {
                mode = NativeDecoder.VOICE_COMM;
                Log.d("LWD","Restarting engine in VOICE_COMM mode.");
                decoderHandler.post( () -> {
                    decoder.stop();
                    Log.d("LWD","Restarting engine.");
                    decoder.startAudioEngine(mode);

                    Log.d("LWD","Resampling noise level.");
                    decoder.sampleNoiseLevels();
                });

            } else {
                // The sampling recorder is closed, and the flash is started on the UI handler with
                // this object as completion listener, leading to onFlashComplete.
                decoderHandler.post( () -> decoder.stop() );
                uiHandler.post( () -> flash.invokeTrigger(holder, uiHandler, uiHandler, AudioDecoder.this) );
            }
        }

        @Override
        public void onFlashComplete() {
            if(state == STATE_DONE) {
                return;
            }
            startRecording();
            uiHandler.post( () -> {
                listener.onInitComplete();
            });
        }

        @Override
        public void onError(String message, Exception e) {
            if(null != e) {
                Log.e("WorkstationAcquire","Error accessing flash.", e);
            }
            uiHandler.post( () -> {
                Resources res = activity.getResources();
                listener.onAcquisitionError(res.getString(R.string.fail_flash));
            });
        }

        void startRecording() {
            if(state == STATE_DONE) {
                return;
            }
            // Sets the timeline origin; after the 5 s callIn below, later callIn offsets count
            // from the end of that 5 s span.
            timeline.start();
            DecodeRunnable dr = new DecodeRunnable( 5.0f );
            //start immediately
            timeline.callIn(0L, dr.durationMillis(), dr );
        }


        private void requestResend() {
            if(state == STATE_DONE) {
                return;
            }
            segmentError = false;
            // The caller has already scheduled the retry recording; this flash, with no completion
            // listener, is the resend request.
            flash.flash(holder, uiHandler, uiHandler, null);
        }


        /**
         * Determine what to do with a 4-bit value we just read.
         * @param frequency the detected frequency
         */
        private void tryAddNibble(int frequency) {
            if(state == STATE_DONE) {
                return;
            }
            // A start code restarts the segment at nibble 0, a stop code stores nothing so the
            // state machine can act on it, and any other tone fills the next slot.
            if( DesktopCodes.isStartCode(frequency) ) {
                nibbleCount = 0;
            } else if (DesktopCodes.isStopCode(frequency)) {

            } else {
                //ignore further nibbles after 22, there are no valid codes past that.
                if(nibbleCount == 22) {
                    // A 23rd data tone flags the segment instead of writing past the array.
                    segmentError = true;
                    return;
                }

                FrequencyValue code = DesktopCodes.getCode(frequency);
                if (null != code) {
                    nibbles[nibbleCount++] = code.getValue();
                } else {
                    // An unknown tone still takes its slot, leaving that element unchanged so
                    // later nibbles keep their positions, and the flag makes the segment fail.
                    nibbleCount++;
                    segmentError = true;
                }
            }
        }

        private void changeState(byte nextState) {
            nibbleCount = 0;
            retries = 0;
            nibbles = new int[22];
            state = nextState;
        }

        private void fail(int message) {
            state = STATE_FAILED;
            decoderHandler.post( () -> decoder.stop() );
            uiHandler.post( () -> {
                Resources res = activity.getResources();
                listener.onAcquisitionError(res.getString(message));
            });
        }

        @Override
        public final void onFrequency(int frequency, long msFromLast) {
            if(state == STATE_DONE   ) {
                return;
            }

            // Each reported tone closes the recorder on the decoder thread; the handling below
            // runs on the UI handler, one post per tone, in decodeFor's order.
            decoderHandler.post( () -> decoder.stop() );
            uiHandler.post(() -> {
                tryAddNibble(frequency);

                switch (state) {
                    case STATE_INITIAL:
                        changeState(STATE_AQ_SERIAL);

                        //if this wasn't the start code, process it again in the new state.
                        if (!DesktopCodes.isStartCode(frequency)) {
                            // Re-posts the same tone so it is handled as STATE_AQ_SERIAL;
                            // changeState has just cleared the buffer, so it is stored again as
                            // nibble 0.
                            onFrequency(frequency, msFromLast);
                        }
                        break;
                    case STATE_AQ_SERIAL:
                        //if we are looking for the serial number
                        if (DesktopCodes.isStopCode(frequency)) {
                            if (!segmentError && nibbleCount > 0 && nibbleCheckSum(nibbles, 18)) {
                                final String serialNum = getNibbleString(nibbles, 0, 16);
                                if (null != serialNum) {
                                    uiHandler.post( () -> listener.onSerialNumberAcquire(serialNum));

                                    changeState(STATE_AQ_CODE);

                                    DecodeRunnable dr = new DecodeRunnable(3.5f);
                                    // msFromLast is the time from the stop tone's start to the end
                                    // of the audio, so the next recording begins about 2250 ms
                                    // after that tone began. Example: tone 400 ms before the end
                                    // and 100 ms elapsed since the timeline end gives a delay of
                                    // 2250 - 400 - 100 = 1750 ms, clamped at 0.
                                    timeline.callIn(2250 - msFromLast, dr.durationMillis(), dr);

                                    return;
                                }
                            }

                            //we're here because we couldn't get the serial. We've failed but only after 3 tries.
                            if(retries < 2) {
                                Log.d("LWD", "Retry Serial: " + retries);
                                retries++;
                                nibbleCount = 0;
                                nibbles = new int[22];
                                //try another recording
                                DecodeRunnable dr = new DecodeRunnable(3.5f);
                                // The retry recording starts 50 ms after the end of the last
                                // scheduled span, or at once if that time has passed.
                                timeline.callIn(50L, dr.durationMillis(), dr);
                                requestResend();
                            } else {
                                fail(R.string.fail_serial);
                            }

                        }

                        break;
                    case STATE_AQ_CODE:

                        // A stop code with no data nibbles ends the whole run, which succeeds only
                        // if at least one code was accepted.
                        if (DesktopCodes.isStopCode(frequency) && nibbleCount == 0) {
                            flash.flash(holder, uiHandler, uiHandler, null);
                            state = STATE_DONE;

                            if(codeCount>0) {
                                uiHandler.post( () -> listener.onAcquireComplete());

                            } else {
                                fail(R.string.fail_code);
                            }

                            return;
                        } else if (DesktopCodes.isStopCode(frequency) && nibbleCount > 0) {
                            if (!segmentError && nibbleCheckSum(nibbles, 22)) {
                                //interpret first 6 bytes as timestamp, as bytes.
                                int[] ints = getInts(nibbles, 0, 12);
                                Calendar cal = Calendar.getInstance();

                                // The bytes are year since 2000, month 1 to 12 (Calendar months
                                // start at 0), day, hour, minute and second; milliseconds keep the
                                // value from getInstance.
                                cal.set(ints[0] + 2000, ints[1] - 1, ints[2], ints[3], ints[4], ints[5]);

                                final String desktopCode = getNibbleString(nibbles, 12, 8);
                                uiHandler.post( () -> listener.codeAcquired(desktopCode, cal.getTimeInMillis()));

                                codeCount++;

                                //try and recover another code.
                                changeState(STATE_AQ_CODE);
                                DecodeRunnable dr = new DecodeRunnable(3.5f);
                                // changeState clears retries, so each code gets its own three
                                // attempts.
                                timeline.callIn(2250 - msFromLast, dr.durationMillis(), dr);
                            } else if(retries < 2) {
                                //try again and hope.
                                Log.d("LWD", "Retry Code");
                                retries++;
                                nibbleCount = 0;
                                nibbles = new int[22];
                                //try another recording
                                DecodeRunnable dr = new DecodeRunnable(4.5f);
                                // A code retry records for 4.5 s, starting about 750 ms after the
                                // failed stop tone began.
                                timeline.callIn(750 - msFromLast, dr.durationMillis(), dr);

                                requestResend();
                            } else {
                                fail(R.string.fail_code);
                            }
                        }

                        break;
                }
            });

        }

        /**
         * Each pair forms a byte, low nibble first; the byte sum mod 256 must equal the last pair.
         * Odd or short lengths and -1 entries fail. Example, len 4: nibbles 3,1 give 0x13 = 19, so
         * checksum nibbles 3,1 pass and 4,1 (20) fail.
         */
        boolean nibbleCheckSum(int[] nibbles, int len) {
            if (len < 2 || (len % 2 != 0)) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < len - 2; i += 2) {
                if (nibbles[i] == -1 || nibbles[i + 1] == -1) {
                    return false;
                }
                sum += nibbles[i] + (nibbles[i + 1] << 4);
            }
            return sum % 256 == nibbles[len - 2] + (nibbles[len - 1] << 4);
        }


        /**
         * Calculates the string sequence of length `len` in `nibbles` starting at element `offs`.
         *
         * @param nibbles an array of values each storing one nibble (4 bits)
         * @param offs    offset in nibbles where to begin
         * @param len     number of elements to translate, must be even.
         * @return "" if len is less than 2 or not even, or the resultant string.
         */
        String getNibbleString(int[] nibbles, int offs, int len) {
            if (len < 2 || (len % 2 != 0)) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            // Each pair becomes one char, low nibble first: nibbles 1,4 give 0x41, 'A'.
            for (int i = offs; i < offs + len; i += 2) {
                int value = nibbles[i] + (nibbles[i + 1] << 4);
                sb.append((char) value);
            }

            return sb.toString();
        }

        /**
         * Obtain a set of integers from pairs of nibbles.
         */
        int[] getInts(int[] nibbles, int offs, int len) {
            // Has len slots, but only the first len/2 are filled, one per nibble pair; invalid
            // lengths give all zeros.
            int[] ints = new int[len];
            if (len < 2 || (len % 2 != 0)) {
                return ints;
            }


            for (int i = 0; i < len; i += 2) {
                int index = offs + i;
                ints[i >> 1] = nibbles[index] + (nibbles[index + 1] << 4);
            }

            return ints;
        }

        @Override
        public void onTimeout() {
            // A recording with no tones ends the run at once, with no retry; the stop and the
            // error both run on the UI handler.
            state = STATE_DONE;
            uiHandler.post( () -> {
                decoder.stop();
                listener.onAcquisitionError(activity.getString(R.string.timeout));
            });

        }
    }
}
