/*
 * Shows one stored diagnostic event, picked by the row id passed in the intent. It reads the
 * event's serial, code and timestamp from recent_codes, then the model, MTM and warranty of the
 * first systems row with that serial. It then reads the category, severity, description, impacts
 * and repairs from the diagnostic code controller. Each later step runs only if the earlier one
 * yielded a value, and the database is closed before onCreate ends.
 */
package com.lenovo.diagnostics.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.util.DiagDBHelper;
import com.lenovo.diagnostics.util.StringUtil;

public class EventDetailsActivity extends AppCompatActivity {
    /**
     * A missing extra defaults to 0, so the query then looks for _id 0.
     */
    public static final String ID = "_ID"; //Intent argument for event to look up
    /**
     * Column order fixes the cursor indexes read below: 0 is the serial, 1 the code and 2 the
     * timestamp.
     */
    private static final String [] evcols = { "system",
                                              "code",
                                              "ts",
    };
    private static final String [] syscols = { "model",
                                               "mtm",
                                               "warranty",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DiagDBHelper dbHelper = new DiagDBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        setContentView(R.layout.activity_event_details);

        long id = getIntent().getLongExtra(ID,0);

        Cursor c = db.query("recent_codes",evcols,"_id=?",new String[] { String.valueOf(id)},
                null,null,null);

        //Populate our event details from our query
        String sn = null;
        String code = null;
        // With no matching row, sn and code stay null, which skips both later lookups and leaves
        // the fields unset.
        if (c.moveToFirst()) {
            sn = c.getString(0);
            WriteText(R.id.sn_value,sn);
            code = c.getString(1);
            WriteText(R.id.code_value,code);
            WriteText(R.id.ts_value,c.getString(2));
        }
        c.close();

        //Look up system associated with this event
        if (sn != null) {
            // Only the first systems row for the serial is shown; syscols fixes index 0 as model,
            // 1 as mtm and 2 as warranty.
            c = db.query("systems",syscols,"sn=?",new String [] { sn },null,null,null);
            if (c.moveToFirst()) {
                WriteText(R.id.model_value,c.getString(0));
                WriteText(R.id.mtm_value,c.getString(1));
                WriteText(R.id.war_val,c.getString(2));
            }
            c.close();
        }

        if (code != null) {
            DiagnosticCodeController dcc = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
            // An unknown code leaves all five detail fields unset.
            Code info = dcc.getCode(code);
            if (info != null) {
                WriteText(R.id.cat_value,info.catDescription);
                WriteText(R.id.sev_value,info.sevDescription);
                WriteText(R.id.desc_value,info.description);
                WriteText(R.id.imp_value, StringUtil.toString(info.srcs));
                WriteText(R.id.act_value,StringUtil.toString(info.reps));
            }
        }

        // Closed after the last query; nothing below touches the database.
        db.close();
        dbHelper.close();

        Button back = findViewById(R.id.back_button);

        back.setOnClickListener((View v) -> {
                finish();
        });
    }

    /*
     * Try to write text into a TextView if it's passed in
     */
    private void WriteText(int id, String text) {
        // The null check lets a layout without one of these views skip that field instead of
        // throwing.
        TextView tv = findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }
}
