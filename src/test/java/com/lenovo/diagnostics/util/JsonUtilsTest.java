/*
 * Checks the JsonReader parsers: reading code objects into Code, and reading the version answer.
 */
package com.lenovo.diagnostics.util;

import android.util.JsonReader;

import com.lenovo.diagnostics.models.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    private static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }

    @Test
    public void codeFieldsAreMatchedIgnoringCaseAndUnknownNamesAreSkipped() throws Exception {
        // "ID" in capitals still fills id, and "extra" is skipped without stopping the array. The
        // second object has a numeric id.
        List<Code> codes = JsonUtils.readCodeArray(json(
                "[{\"ID\": \"0135\", \"sev\": \"type_err\", \"extra\": \"x\", \"reps\": [\"a\", \"b\"]}, {\"id\": 42}]"));
        assertEquals(2, codes.size());
        assertEquals("0135", codes.get(0).id);
        assertEquals("type_err", codes.get(0).sev);
        assertArrayEquals(new String[]{"a", "b"}, codes.get(0).reps);
        // A field missing from the JSON stays null.
        assertNull(codes.get(0).srcs);
        // a number arrives as its text
        assertEquals("42", codes.get(1).id);
    }

    @Test
    public void theVersionIsReadOnlyWhenVersionNumberComesFirst() throws Exception {
        assertEquals("2.9", JsonUtils.readVersionResponse(json("{\"versionNumber\": \"2.9\"}")));
        // When another name comes first, the result is null even though versionNumber is present
        // later.
        assertNull(JsonUtils.readVersionResponse(json("{\"other\": 1, \"versionNumber\": \"2.9\"}")));
    }
}
