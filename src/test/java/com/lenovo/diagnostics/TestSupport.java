package com.lenovo.diagnostics;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.network.LenovoDiagnosticRestClient;
import com.lenovo.diagnostics.util.DiagDBHelper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in services, waiting for the app's threads, rows in the
 * database, a swipe, and audio for the microphone stand-in.
 */
public class TestSupport {

    public static StandInServer startServices() throws IOException {
        StandInServer services = new StandInServer(Paths.get("stubs", "data"), 0);
        System.setProperty(LenovoDiagnosticRestClient.SERVER_PROPERTY, services.url());
        return services;
    }

    /**
     * Runs the main looper until the condition holds, for at most the given seconds.
     */
    public static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            pause();
        }
    }

    /**
     * Lets the app's threads run for a short while, then runs what they posted to the main
     * looper.
     */
    public static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static long insert(Context context, String table, Object... namesAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof Long) {
                values.put((String) namesAndValues[i], (Long) value);
            } else {
                values.put((String) namesAndValues[i], (String) value);
            }
        }
        DiagDBHelper helper = new DiagDBHelper(context);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            return db.insert(table, null, values);
        }
    }

    public static int count(Context context, String table) {
        DiagDBHelper helper = new DiagDBHelper(context);
        try (SQLiteDatabase db = helper.getReadableDatabase()) {
            return (int) DatabaseUtils.queryNumEntries(db, table);
        }
    }

    /**
     * Drags the row at position to the left across most of the list, as a finger does, and lets
     * the swipe animation end.
     */
    public static void swipeLeft(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            x -= list.getWidth() * 0.08f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * 16-bit audio of the given tones, each 80 ms at its frequency with 40 ms of silence after
     * it, behind 100 ms of silence.
     */
    public static short[] tones(int... frequencies) {
        int rate = 16000;
        int tone = rate * 80 / 1000;
        int step = rate * 120 / 1000;
        int start = rate / 10;
        short[] audio = new short[start + step * frequencies.length];
        for (int t = 0; t < frequencies.length; t++) {
            for (int i = 0; i < tone; i++) {
                audio[start + t * step + i] = (short) (8000 * Math.sin(2 * Math.PI * frequencies[t] * i / rate));
            }
        }
        return audio;
    }

    /**
     * Gives each recorder that the app opens the next clip of the queue, then silence, and lists
     * the recorders in the order they were opened.
     */
    public static void microphones(Queue<short[]> clips, List<AudioRecord> recorders) {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(recorder -> sources.computeIfAbsent(recorder, opened -> {
            recorders.add(opened);
            short[] clip = clips.poll();
            return microphone(clip == null ? new short[0] : clip);
        }));
    }

    /**
     * A microphone that gives the audio, then silence.
     */
    private static ShadowAudioRecord.AudioRecordSource microphone(short[] audio) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = position < audio.length ? audio[position++] : 0;
                }
                return size;
            }
        };
    }
}
