package com.lenovo.diagnostics.models;

import android.provider.BaseColumns;

/**
 * Table and column names for two database tables, systems and recent_codes. Each nested class
 * implements BaseColumns, so both tables also get the standard _ID column name. Both tables use ts
 * for the timestamp column.
 */
public final class DiagDataContract {

    DiagDataContract() {}

    public static abstract class Systems implements BaseColumns {
        public static final String TABLE_NAME = "systems";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_MODEL = "model";
        public static final String COLUMN_NAME_MTM = "mtm";
        public static final String COLUMN_NAME_SERIALNUM = "sn";
        public static final String COLUMN_NAME_WAREND = "warranty";
        public static final String COLUMN_NAME_TIMESTAMP = "ts";
    }

    public static abstract class RecentCodes implements BaseColumns {
        public static final String TABLE_NAME = "recent_codes";
        public static final String COLUMN_NAME_TIMESTAMP = "ts";
        public static final String COLUMN_NAME_CODE = "code";
        public static final String COLUMN_NAME_SYSTEM = "system";
    }
}
