/*
 * Reads JSON with Android's streaming JsonReader into Code objects, copying each member by
 * reflection onto the Code field whose name matches ignoring case. readCodeArray expects the
 * reader to be at an array of objects; readVersionResponse expects an object whose first member is
 * versionNumber.
 */
package com.lenovo.diagnostics.util;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lenovo.diagnostics.models.Code;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static void setFieldForClass(Object obj, String field, Object val) throws IllegalAccessException {
        Field[] fields = obj.getClass().getDeclaredFields();
        for(Field f : fields) {
            // A field is set only when its declared type is exactly the value's class, so strings
            // fill String fields and arrays fill String[] fields; any other member is dropped
            // without error.
            if(f.getName().equalsIgnoreCase(field) && f.getType().equals(val.getClass())) {
                f.set(obj, val);
            }
        }
    }

    public static List<Code> readCodeArray(JsonReader reader) throws IOException, IllegalAccessException {
        List<Code> codes = new ArrayList<>();
        reader.beginArray();
        while(reader.hasNext()) {
            codes.add(readCode(reader));
        }
        reader.endArray();
        return codes;
    }

    public static String readVersionResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        // Only do the value lookup if the first name is "versionNumber"
        if(reader.hasNext() && "versionNumber".equals(reader.nextName()))
            return reader.nextString();
        // Returns null when the object is empty or its first name differs; in either case the
        // object is left open.
        return null;
    }

    private static Code readCode(JsonReader reader) throws IOException, IllegalAccessException {
        Code c = new Code();
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            // An array member keeps its leading string elements and becomes a String[]; every
            // other member is read as a string.
            if(reader.peek() == JsonToken.BEGIN_ARRAY) {
                // array
                reader.beginArray();
                List<String> list = new ArrayList<String>();
                while(reader.hasNext()) {
                    if(reader.peek() == JsonToken.STRING) {
                        list.add(reader.nextString());
                    }
                    else break;
                }
                reader.endArray();
                setFieldForClass(c, name, list.toArray(new String[list.size()]));
            } else {
                setFieldForClass(c, name, reader.nextString());
            }
        }
        reader.endObject();
        return c;
    }
}
