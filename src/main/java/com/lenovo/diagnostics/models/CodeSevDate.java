package com.lenovo.diagnostics.models;

/**
 * Adds to CodeDate, which takes the code and timestamp, a severity that can be changed and a
 * database id that is fixed at construction.
 */
public class CodeSevDate extends CodeDate {
    private int severity;
    private long dbId;

    public CodeSevDate(long dbId, String code, int severity, long timestamp) {
        super( code, timestamp );
        this.severity = severity;
        this.dbId = dbId;

    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public long getDatabaseId() {
        return this.dbId;
    }
}
