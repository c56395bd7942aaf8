/*
 * Checks that the code screen decodes audio frames played into a fake microphone into a code and a
 * serial, shows them and passes them on to the save screen. Each test queues sample clips in clips
 * before open starts MobileCodeActivity, then polls the views or the list of created AudioRecords
 * until the decoder, which runs off the main thread, has acted. A frame is a start tone, one tone
 * per 4-bit value and a checksum tone. The tests also cover a checksum error, a missing record
 * permission, a restart after a noise warning, and what happens once the decoder has stopped.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.TestSupport;
import com.lenovo.diagnostics.ui.fragments.MobileCodeFragment;
import com.lenovo.diagnostics.util.LPSampleReader;
import com.lenovo.diagnostics.util.StdSampleReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A laptop's code and serial by sound, through MobileCodeActivity and the microphone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileCodeTest {
    /**
     * The centre of each range of MobileCodes, for the values 0 to 15, and of its start tone.
     */
    private static final int[] TONES = {801, 849, 902, 957, 1012, 1072, 1137, 1202, 1272, 1349, 1431, 1516, 1603, 1698, 1801, 1908};
    /**
     * The start tone is kept apart from the value tones: it is higher than every entry in TONES,
     * so the decoder cannot take it for a value.
     */
    private static final int START = 2019;

    /**
     * These are concurrent collections because the decoder's thread takes the clips and creates
     * the recorders while the test thread polls them.
     */
    private final Queue<short[]> clips = new ConcurrentLinkedQueue<>();
    /**
     * Each AudioRecord the app creates is added here, in creation order, so a test can count
     * restarts and check which audio source each one used.
     */
    private final List<AudioRecord> recorders = new CopyOnWriteArrayList<>();
    private ActivityController<MobileCodeActivity> controller;

    @Before
    public void microphone() {
        // Must run before open, because the activity starts recording as soon as it is set up.
        TestSupport.microphones(clips, recorders);
    }

    @After
    public void close() {
        // This is null when a test failed before open. The pause, stop, destroy order follows the
        // activity lifecycle and lets the activity release its recorder.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clears the sample source set on ShadowAudioRecord so a later test does not read this
        // test's audio.
        ShadowAudioRecord.clearSource();
    }

    /**
     * The audio of a frame: the start tone, the values, then their sum mod 16 (plus error).
     */
    private static short[] frame(int checksumError, int... values) {
        // There are two more tones than values: one for the start and one for the checksum. For
        // example, six values give eight tones.
        int[] tones = new int[values.length + 2];
        tones[0] = START;
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            tones[i + 1] = TONES[values[i]];
            sum += values[i];
        }
        // With values 0,1,0,1,3,5 the sum is 10, so the checksum tone is TONES[10]. A
        // checksumError of 1 gives TONES[11] instead, which cannot match.
        tones[tones.length - 1] = TONES[(sum + checksumError) % 16];
        return TestSupport.tones(tones);
    }

    private static short[] serialFrame(String serial) {
        // Each character becomes two values after the two leading values, 0 and 2. For example, an
        // eight-character serial gives 18 values.
        int[] values = new int[2 + serial.length() * 2];
        values[1] = 2;
        for (int i = 0; i < serial.length(); i++) {
            // Splits each character into its high and low 4 bits. For example, 'P' (80) gives 5
            // and then 0.
            values[2 + 2 * i] = serial.charAt(i) >> 4;
            values[3 + 2 * i] = serial.charAt(i) & 15;
        }
        return frame(0, values);
    }

    private MobileCodeActivity open(boolean permitted) {
        if (permitted) {
            // The permission is granted before the activity is built, because the activity checks
            // it during setup.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(MobileCodeActivity.class).setup();
        return controller.get();
    }

    private static String text(MobileCodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCodeFrameThenASerialFrameAreShownAndSaved() {
        // Both clips are queued before open, so they are read one after the other. The code frame
        // starts with 0,1 and the serial frame with 0,2.
        clips.add(frame(0, 0, 1, 0, 1, 3, 5));
        clips.add(serialFrame("PF1ABC23"));
        MobileCodeActivity activity = open(true);

        TestSupport.waitFor(10, () -> activity.findViewById(R.id.codeDetails).getVisibility() == View.VISIBLE);
        // The code shown is the last four of the frame's six values: 0,1,0,1,3,5 gives "0135".
        assertEquals("0135", text(activity, R.id.cv_code));
        assertEquals("The processor fan does not turn.", text(activity, R.id.cv_desc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serial_ins).getVisibility());

        // The serial is read only after this button is pressed. The serial clip waits in the queue
        // until then.
        activity.findViewById(R.id.acqButton).performClick();
        TestSupport.waitFor(10, () -> activity.findViewById(R.id.saveControls).getVisibility() == View.VISIBLE);
        assertEquals("PF1ABC23", text(activity, R.id.serialView));

        activity.findViewById(R.id.saveButton).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("0135", save.getStringExtra(CodeSaveActivity.CODE));
        assertEquals("PF1ABC23", save.getStringExtra(CodeSaveActivity.SN));
        // The timestamp extra defaults to 0 here, so a positive value shows that the activity set
        // it.
        assertTrue(save.getLongExtra(CodeSaveActivity.TS, 0) > 0);
    }

    @Test
    public void withoutThePermissionThePermissionScreenShows() {
        MobileCodeActivity activity = open(false);
        assertNotNull(activity.findViewById(R.id.tryagain));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No AudioRecord was created, so nothing is recorded until the permission is given.
        assertTrue(recorders.isEmpty());
    }

    @Test
    public void aFrameWithAWrongChecksumGivesNoCode() {
        // The same values as the first test, but with a checksum error of 1, so the checksum tone
        // is wrong and no code may be shown.
        clips.add(frame(1, 0, 1, 0, 1, 3, 5));
        MobileCodeActivity activity = open(true);
        // the decoder stops once the frame's seven values are in
        TestSupport.waitFor(10, () -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.codeDetails).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saveControls).getVisibility());
    }

    @Test
    public void aNoiseWarningInMode1RestartsTheDecoderInMode2() {
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(1);
        // 11200 samples, each in the range -8000 to 7999.
        short[] noise = new short[16000 * 7 / 10];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (random.nextInt(16000) - 8000);
        }
        clips.add(noise);
        open(true);
        // A second recorder means the decoder was started again after the noise warning.
        TestSupport.waitFor(10, () -> recorders.size() == 2);
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, recorders.get(0).getAudioSource());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorders.get(1).getAudioSource());
    }

    @Test
    public void aStoppedDecoderIgnoresALateNoiseWarningAndReadsEndOnTheReleasedRecorder() {
        MobileCodeActivity activity = open(true);
        // Waits until the decoder has created its recorder, so that cancel has something to stop.
        TestSupport.waitFor(5, () -> !recorders.isEmpty());
        activity.findViewById(R.id.cancelButton).performClick();
        AudioRecord recorder = recorders.get(0);
        // Cancel released the recorder, which leaves it STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());

        // the decoder thread's noise warning that arrives after the stop
        ((MobileCodeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.controls)).onNoiseWarning();
        // Runs anything the warning posted to the main thread. A restart would add a second
        // recorder, so the count must stay at one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorders.size());

        // the released recorder answers each read with an error, and the readers give back what arrived
        assertEquals(0, new StdSampleReader().ReadSamples(recorder, new short[128], 0, 128));
        assertEquals(0, new LPSampleReader(128).ReadSamples(recorder, new short[256], 64, 128));
    }
}
