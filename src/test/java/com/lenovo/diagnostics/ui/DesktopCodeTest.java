/*
 * Drives DesktopCodeActivity and AcquireDialogActivity under Robolectric with a back camera whose
 * torch-on events are counted. Each acquisition test queues short[] audio clips, registered with
 * TestSupport.microphones together with a list that collects the AudioRecord objects. It builds
 * frames of tones with frame and codeFrame, then waits until the activity finishes or starts
 * CodeSaveActivity. Flash count, recorder count and audio source show how many listening windows
 * ran and which microphone source was used. devices runs before each test, and close tears down
 * whichever controller was built last.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.TestSupport;
import com.lenovo.diagnostics.models.CodeDate;
import com.lenovo.diagnostics.ts.AcquireDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A workstation's serial and codes by flash and sound, through DesktopCodeActivity,
 * AcquireDialogActivity and the camera and microphone stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopCodeTest {
    /**
     * The centre of each range of DesktopCodes, for the values 0 to 15, and of START and STOP.
     */
    private static final int[] TONES = {800, 850, 900, 960, 1010, 1070, 1140, 1200, 1270, 1350, 1432, 1517, 1603, 1698, 1802, 1917};
    /**
     * 2050 sits inside the 1975 to 2125 start range and 730 inside the 690 to 771 stop range that
     * ToneRangesTest checks for DesktopCodes.
     */
    private static final int START = 2050;
    private static final int STOP = 730;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent collections, as the acquisition may take clips and add recorders off the test
     * thread while the test waits.
     */
    private final Queue<short[]> clips = new ConcurrentLinkedQueue<>();
    private final List<AudioRecord> recorders = new CopyOnWriteArrayList<>();
    /**
     * Counts only torch-on events, so each flash counts once however long it lasts.
     */
    private final AtomicInteger flashes = new AtomicInteger();
    /**
     * The controller built last; openDesktop and acquire each overwrite it so that close can end
     * it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void devices() {
        TestSupport.microphones(clips, recorders);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The acquisition needs a back-facing camera's torch; the last test swaps this for a front
        // camera and expects the flash error.
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) {
                    flashes.incrementAndGet();
                }
            }
        }, null);
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity does not outlive its test.
            controller.pause().stop().destroy();
        }
    }

    private DesktopCodeActivity openDesktop(boolean flash, boolean permitted) {
        // Whether the device reports a camera flash; without one the activity shows an error
        // dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Without the grant both permissions stay denied and the activity requests them.
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        }
        ActivityController<DesktopCodeActivity> desktop = Robolectric.buildActivity(DesktopCodeActivity.class).setup();
        controller = desktop;
        // Lets work posted during setup, such as the error dialog, run before the test inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return desktop.get();
    }

    private AcquireDialogActivity acquire() {
        ActivityController<AcquireDialogActivity> dialog = Robolectric.buildActivity(AcquireDialogActivity.class).setup();
        controller = dialog;
        return dialog.get();
    }

    /**
     * A frame's audio: START, the bytes as nibbles low nibble first, their checksum byte (plus
     * error), STOP.
     */
    private static short[] frame(int checksumError, int... bytes) {
        // Two tones per byte plus START, two checksum nibbles and STOP, so 8 bytes take 20 tones.
        int[] tones = new int[bytes.length * 2 + 4];
        tones[0] = START;
        // Starting the sum at checksumError shifts the checksum by that much; 0 gives a valid
        // frame.
        int sum = checksumError;
        for (int i = 0; i < bytes.length; i++) {
            tones[1 + 2 * i] = TONES[bytes[i] & 15];
            // Bytes must be 0 to 255 so that both nibbles index TONES.
            tones[2 + 2 * i] = TONES[bytes[i] >> 4];
            sum += bytes[i];
        }
        // Only the low 8 bits of the sum are sent: a sum of 0x1F3 sends 3 and then 15.
        tones[tones.length - 3] = TONES[sum & 15];
        tones[tones.length - 2] = TONES[(sum >> 4) & 15];
        tones[tones.length - 1] = STOP;
        return TestSupport.tones(tones);
    }

    /**
     * Each character becomes its UTF-16 code, e.g. 'S' is 83, which serves as a frame byte.
     */
    private static int[] chars(String text) {
        return text.chars().toArray();
    }

    /**
     * Six time bytes come first, then one byte per character of the code.
     */
    private static short[] codeFrame(String code, int... time) {
        int[] bytes = new int[6 + code.length()];
        System.arraycopy(time, 0, bytes, 0, 6);
        System.arraycopy(chars(code), 0, bytes, 6, code.length());
        return frame(0, bytes);
    }

    /**
     * Seeded with the amplitude, so a given noise clip is identical on every run: 16000 samples
     * from -amplitude to amplitude.
     */
    private static short[] noise(int amplitude) {
        Random random = new Random(amplitude);
        short[] noise = new short[16000];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (random.nextInt(2 * amplitude + 1) - amplitude);
        }
        return noise;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAFlashAnErrorShowsAndOkCloses() {
        DesktopCodeActivity activity = openDesktop(false, true);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // OK on the flash error dialog finishes the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePermissionsThePermissionScreenShows() {
        // A flash is present, but the permissions are withheld.
        DesktopCodeActivity activity = openDesktop(true, false);
        assertTrue(activity.findViewById(R.id.tryagain).isShown());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theModelPickerSavesItsChoiceAndTheTutorialHasFourPages() {
        DesktopCodeActivity activity = openDesktop(true, true);
        Button device = activity.findViewById(R.id.deviceButton);
        // The first of the three models is shown before any choice is saved.
        assertEquals("ThinkStation P520", device.getText().toString());
        device.performClick();
        NumberPicker picker = activity.findViewById(R.id.devicePicker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertArrayEquals(new String[]{"ThinkStation P520", "ThinkStation P720", "ThinkStation P920"}, picker.getDisplayedValues());
        picker.setValue(1);
        // The picker's private scroll listener is fetched by reflection and told the scroll went
        // idle. Only after that does the test expect the button, the visibility and the preference
        // to change.
        NumberPicker.OnScrollListener scrolled = ReflectionHelpers.getField(picker, "mOnScrollListener");
        scrolled.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ThinkStation P720", device.getText().toString());
        assertEquals(View.GONE, picker.getVisibility());
        // The choice persists in the activity's own preferences under ARG_DEVICE.
        assertEquals("ThinkStation P720", activity.getPreferences(Context.MODE_PRIVATE).getString("ARG_DEVICE", null));

        ViewPager pager = activity.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.thinkstation_instructions_one), text(activity, R.id.tv_tutorial_page));
        assertTrue(activity.findViewById(R.id.page_indicator_one).isSelected());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.page_indicator_two).isSelected());
        assertFalse(activity.findViewById(R.id.page_indicator_one).isSelected());
        // The second page holds a visible video view.
        View video = pager.getChildAt(1).findViewById(R.id.vv_tutorial_page);
        assertEquals(View.VISIBLE, video.getVisibility());

        activity.findViewById(R.id.acqButton).performClick();
        assertEquals(AcquireDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAcquisitionReadsTheSerialAndCodesUntilTheEmptyFrameThenSaves() {
        // One clip per listening window, in order: a loud noise sample, a quiet one, the serial
        // frame, two code frames and an empty frame.
        clips.add(noise(8000));
        clips.add(noise(10));
        clips.add(frame(0, chars("S1P520AB")));
        // The test below reads 23, 11, 14, 22 as 2023, November and hour 22, so the first, second
        // and fourth bytes are the year after 2000, the month counted from 1 and the hour.
        clips.add(codeFrame("0135", 23, 11, 14, 22, 13, 20));
        clips.add(codeFrame("0A12", 23, 11, 14, 22, 15, 0));
        // An empty frame has no bytes and no checksum: START directly followed by STOP, which ends
        // the reading.
        clips.add(TestSupport.tones(START, STOP));
        AcquireDialogActivity activity = acquire();

        // Polls until the save screen is requested, which happens only after the empty frame.
        TestSupport.waitFor(60, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("S1P520AB", save.getStringExtra(CodeSaveActivity.SN));
        @SuppressWarnings("unchecked")
        ArrayList<CodeDate> codes = (ArrayList<CodeDate>) save.getSerializableExtra(CodeSaveActivity.CODES);
        // The empty frame adds no code, so only the two code frames count.
        assertEquals(2, codes.size());
        assertEquals("0135", codes.get(0).getCode());
        assertEquals("0A12", codes.get(1).getCode());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(codes.get(0).getDate());
        assertEquals(2023, time.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, time.get(Calendar.MONTH));
        assertEquals(22, time.get(Calendar.HOUR_OF_DAY));
        assertEquals("S1P520AB", text(activity, R.id.acqDlgSerial));
        assertEquals("0A12", text(activity, R.id.acqDlgCode));

        // a loud noise sample makes it sample and listen again in VOICE_COMM
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, recorders.get(0).getAudioSource());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorders.get(1).getAudioSource());
        // Index 5, the sixth recorder for the sixth clip, shows the switched source holds to the
        // end of the run.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorders.get(5).getAudioSource());
        // the double flash that starts it, and the flash that ends it
        assertEquals(3, flashes.get());
    }

    @Test
    public void aBadChecksumIsAskedForAgainWithAFlashAndFailsAfterThreeTries() {
        clips.add(noise(10));
        for (int i = 0; i < 3; i++) {
            // Each try sends the serial with its checksum off by one.
            clips.add(frame(1, chars("S1P520AB")));
        }
        AcquireDialogActivity activity = acquire();
        TestSupport.waitFor(60, activity::isFinishing);
        assertEquals(activity.getString(R.string.fail_serial), ShadowToast.getTextOfLatestToast());
        // One recorder for the noise sample and one per try: 1 + 3 = 4.
        assertEquals(4, recorders.size());
        // The starting double flash, plus one flash before each of the two retries; failing adds
        // no closing flash.
        assertEquals(2 + 2, flashes.get());
    }

    @Test
    public void aSilentWindowEndsTheAcquisitionWithTheTimeout() {
        // Only the noise sample is queued, so no frame follows and the run ends with the timeout
        // toast.
        clips.add(noise(10));
        AcquireDialogActivity activity = acquire();
        TestSupport.waitFor(20, activity::isFinishing);
        assertEquals(activity.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        // Only the starting double flash; a timeout adds no closing flash.
        assertEquals(2, flashes.get());
    }

    @Test
    public void withoutABackCameraTheAcquisitionEndsWithTheFlashError() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Leaves only a front-facing camera, so no torch can be found.
        shadowOf(cameras).removeCamera("0");
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cameras).addCamera("1", front);
        clips.add(noise(10));
        AcquireDialogActivity activity = acquire();
        TestSupport.waitFor(20, activity::isFinishing);
        assertEquals(activity.getString(R.string.fail_flash), ShadowToast.getTextOfLatestToast());
        // No torch ever turns on.
        assertEquals(0, flashes.get());
    }
}
