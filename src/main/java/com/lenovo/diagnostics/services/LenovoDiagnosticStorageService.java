/*
 * Stores each locale's downloaded code list as a JSON file in the app's private files. write
 * produces the array form that JsonUtils.readCodeArray parses, so a list written for a locale
 * reads back through read. Both read methods log any failure and return an empty list, and write
 * logs its failures without throwing, so callers never see an exception.
 */
package com.lenovo.diagnostics.services;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.util.JsonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloaded code list of each locale code in the app's private files, and reads the
 * bundled lists from raw resources. A list that can't be read comes back empty.
 */
public class LenovoDiagnosticStorageService {
    private static final String TAG = "DiagnosticStorage";

    private static String fileName(String localeCode) {
        // For example, "en_US" gives codes_en_US.json.
        return "codes_" + localeCode + ".json";
    }

    public boolean isDiagnosticCodeStored(Context context, String localeCode) {
        // False both for a missing file and for a directory of that name.
        return new File(context.getFilesDir(), fileName(localeCode)).isFile();
    }

    public List<Code> read(Context context, String localeCode) {
        try {
            // openFileInput throws when nothing is stored for the locale, which gives an empty
            // list.
            return readCodes(context.openFileInput(fileName(localeCode)));
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the stored codes for " + localeCode, e);
            return new ArrayList<>();
        }
    }

    public List<Code> readFromResources(Context context, int rawResId) {
        try {
            return readCodes(context.getResources().openRawResource(rawResId));
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the bundled codes", e);
            return new ArrayList<>();
        }
    }

    /**
     * Writes the list in the form JsonUtils.readCodeArray reads: an array of objects whose names
     * are Code's fields. Null fields are left out.
     */
    public void write(Context context, List<Code> codes, String localeCode) {
        // MODE_PRIVATE replaces any earlier file for the locale, and closing the writer also
        // closes the file stream.
        try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(
                context.openFileOutput(fileName(localeCode), Context.MODE_PRIVATE), StandardCharsets.UTF_8))) {
            writer.beginArray();
            for (Code code : codes) {
                writer.beginObject();
                // getFields returns the public fields, including inherited ones; the reader
                // matches them by name, not by position.
                for (Field f : Code.class.getFields()) {
                    // Static fields are skipped so constants are not written as entries, and a
                    // null field leaves its name out of the object.
                    if (Modifier.isStatic(f.getModifiers()) || f.get(code) == null)
                        continue;
                    writer.name(f.getName());
                    // String array fields such as the sources become JSON arrays; every other
                    // field is written as a single string value.
                    if (f.getType() == String[].class) {
                        writer.beginArray();
                        for (String s : (String[]) f.get(code))
                            writer.value(s);
                        writer.endArray();
                    } else {
                        writer.value((String) f.get(code));
                    }
                }
                writer.endObject();
            }
            writer.endArray();
        } catch (Exception e) {
            Log.e(TAG, "Unable to store the codes for " + localeCode, e);
        }
    }

    private static List<Code> readCodes(InputStream in) throws Exception {
        // Closing the JsonReader also closes the stream, whether it came from a file or from a
        // resource.
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return JsonUtils.readCodeArray(reader);
        }
    }
}
