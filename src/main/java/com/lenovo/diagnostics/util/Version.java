/*
 * Holds a dotted version number as integer components and compares versions component by
 * component, left to right, with parseVersion building one from text.
 */
package com.lenovo.diagnostics.util;

import java.util.IllegalFormatException;

public class Version {
	
	private int[] values;
	
	public Version (int[] values) {
		// A private copy keeps later edits to the caller's array out.
		this.values = new int[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}
	
	public boolean isGreater (Version other) {
		boolean rv = false;
		for (int i = 0; i < this.values.length; i++) {
			// Example: 1.3 against 1.2.5 stops at index 1, since 3 > 2, returning true.
			if (i < other.values.length && this.values[i] > other.values[i]) {
				rv = true; break;
			}
			// a smaller leading component decides the comparison
			if (i < other.values.length && this.values[i] < other.values[i])
				return false;
		}
		// equal common components: the longer version is the greater one
		if (!rv) rv = this.values.length > other.values.length;
		return rv;
	}
	
	public static Version parseVersion (String version) throws IllegalFormatException {
		String[] parts = version.split("\\.");
		int[] values = new int[parts.length];
		int i = 0;
		for (String f : parts) values[i++] = Integer.parseInt(f);
		return new Version (values);
	}
}
