/*
 * Builds SystemInfo from JSON objects and checks what it extracts: the model and MTM from
 * slash-separated fields of "ID", and the latest "End" among the "Warranty" entries as epoch
 * milliseconds. The tests pin the sentinel values too. An empty or absent warranty list gives -1
 * with success kept, an unusable entry gives 0 with success false, and a null object also gives
 * success false.
 */
package com.lenovo.diagnostics.models;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SystemInfoTest {

    private static SystemInfo parse(String json) throws Exception {
        return new SystemInfo(new JSONObject(json));
    }

    @Test
    public void theIdGivesTheModelThirdAndTheMtmFifth() throws Exception {
        SystemInfo info = parse("{\"ID\": \"a/b/ThinkStation P520/c/30BE0001US\", \"Warranty\": []}");
        assertEquals("ThinkStation P520", info.getModel());
        assertEquals("30BE0001US", info.getMTM());
        // Four fields are too few: the model comes back null even though a third field exists.
        assertNull(parse("{\"ID\": \"a/b/c/d\", \"Warranty\": []}").getModel());
    }

    @Test
    public void theLatestOfSeveralWarrantiesIsKept() throws Exception {
        SystemInfo info = parse("{\"ID\": \"x\", \"Warranty\": [{\"End\": \"2019-05-01T00:00:00\"},"
                + " {\"End\": \"2031-06-30T12:00:00\"}, {\"End\": \"2020-01-01T00:00:00\"}]}");
        assertTrue(info.getSuccess());
        // The expected value is parsed in the default time zone, so this holds only while
        // SystemInfo reads the dates the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2031-06-30T12:00:00").getTime(), info.getWarrantyEnd());
    }

    @Test
    public void aBadEntryFailsButKeepsTheId() throws Exception {
        SystemInfo info = parse("{\"ID\": \"a/b/M/c/T\", \"Warranty\": [{\"End\": \"2019-05-01T00:00:00\"}, {\"Start\": \"2019\"}]}");
        // The second entry has no "End", which turns the whole result to failure, yet the fields
        // taken from "ID" are still filled.
        assertFalse(info.getSuccess());
        assertEquals("M", info.getModel());
        assertEquals(0, info.getWarrantyEnd());
        assertFalse(new SystemInfo(null).getSuccess());
    }

    @Test
    public void noWarrantyGivesAnUnknownEnd() throws Exception {
        assertEquals(-1, parse("{\"ID\": \"x\", \"Warranty\": []}").getWarrantyEnd());
        SystemInfo missing = parse("{\"ID\": \"x\"}");
        assertEquals(-1, missing.getWarrantyEnd());
        assertTrue(missing.getSuccess());
    }
}
