/*
 * Checks Version's ordering: components are compared as numbers from the left, and when all the
 * shared ones are equal, the version with more components is greater.
 */
package com.lenovo.diagnostics.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionTest {

    private static boolean greater(String a, String b) {
        return Version.parseVersion(a).isGreater(Version.parseVersion(b));
    }

    @Test
    public void theFirstDifferentComponentDecidesAsANumber() {
        assertTrue(greater("1.3", "1.2.9"));
        assertFalse(greater("1.2.9", "1.3"));
        // 10 beats 9 as a number, though "10" sorts before "9" as text.
        assertTrue(greater("2.10", "2.9"));
    }

    @Test
    public void withEqualCommonComponentsTheLongerIsGreater() {
        assertTrue(greater("1.2.1", "1.2"));
        assertFalse(greater("1.2", "1.2.1"));
        // Equal versions are not greater, so isGreater is strict.
        assertFalse(greater("2.7", "2.7"));
    }
}
