package com.lenovo.diagnostics.models;

import java.io.Serializable;

/**
 * A diagnostic code and the time it was read, in epoch milliseconds.
 */
public class CodeDate implements Serializable {
    private String code;
    private long date;

    public CodeDate(String code, long ts) {
        this.code = code;
        this.date = ts;
    }

    public String getCode() {
        return code;
    }

    public long getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Returns only the code.
        return code;
    }
}
