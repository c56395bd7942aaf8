/*
 * Takes diagnostic codes from the intent, either a serialized list under CODES or one code under
 * CODE stamped with the current time, and shows each code's description, impacts and repairs from
 * the diagnostic code controller. A single code gets a fixed layout, and any other count gets a
 * selectable list. Unless the activity is being recreated, each code is written to recent_codes
 * under the normalized serial from SN. Model and warranty come from an existing systems row, or
 * else from a background warranty lookup that inserts a new systems row when it finishes. The
 * database opened in onCreate is shared with that task and closed in onDestroy, and Continue opens
 * AcquisitionActivity on its recent-codes tab.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.models.CodeDate;
import com.lenovo.diagnostics.models.SystemInfo;
import com.lenovo.diagnostics.network.ESupportClient;
import com.lenovo.diagnostics.ui.adapters.CodeDateListViewAdapter;
import com.lenovo.diagnostics.util.DiagDBHelper;
import com.lenovo.diagnostics.util.StringUtil;

import java.util.ArrayList;

public class CodeSaveActivity extends AppCompatActivity {
    /**
     * Intent extra keys: CODE carries one code and CODES an ArrayList of CodeDate, and the two may
     * be combined; SN carries the serial number.
     */
    static final String CODE = "_CODE";
    static final String TS = "_TS";
    public static final String CODES = "_CODES";
    public static final String SN = "_SN";

    /**
     * current_sn holds the serial after normalization; mtm and warEnd are reset before a lookup,
     * filled from its result and stored in the systems row.
     */
    private String current_sn;
    private String mtm;
    private long warEnd;
    private Button cont;
    private EditText model;
    private TextView warVal;
    private ArrayList<CodeDate> codes;

    /**
     * Opened writable in onCreate and used by both onCreate and WarrantyLookupTask; onDestroy
     * closes it.
     */
    private DiagDBHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * The order matters: onCreate reads index 0 as the model and index 1 as the warranty.
     */
    private static String [] dbcolumns = { "model", "warranty" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new DiagDBHelper(getApplicationContext());
        db = dbHelper.getWritableDatabase();

        Intent i = getIntent();
        if (i.hasExtra(CODES)) {
            // The CODES list becomes the working list, and a CODE extra is appended to it.
            codes = (ArrayList<CodeDate>)i.getSerializableExtra(CODES);
        }

        // With no CODES extra, or a null one, the list starts empty so the size checks below still
        // work.
        if (codes == null) {
            codes = new ArrayList<CodeDate>();
        }

        //If there is a CODE passed from outside, add it to our codes
        if (i.hasExtra(CODE)) {
            // toString is used, so any serializable value works; the code is dated with the time
            // onCreate runs.
            String code = i.getSerializableExtra(CODE).toString();
            CodeDate cd = new CodeDate(code, System.currentTimeMillis());
            codes.add(cd);
        }

        // Exactly one code uses the single layout; zero or several use the list layout, and with
        // zero the list's empty view shows.
        if (codes.size() == 1) {
            setContentView(R.layout.activity_single_code_save);
            //If we just have one code, populate the codes layout one time
            CodeDate cd = codes.get(0);
            TextView ts = findViewById(R.id.ts_value);
            TextView code = findViewById(R.id.code_value);

            ts.setText(String.valueOf(cd.getDate()));
            code.setText(cd.getCode());
        } else {
            setContentView(R.layout.activity_multi_code_save);
            ListView list = findViewById(R.id.codeList);

            // Tapping a row fills the shared description, impact and repair views with that row's
            // code.
            list.setOnItemClickListener((AdapterView<?> parent, View view, int pos, long id) -> {
                setCode(pos);
            });

            CodeDateListViewAdapter adapter = new CodeDateListViewAdapter(this);
            //Set our codes
            adapter.setCodes(this.codes);

            //Set the adapter and notify our selection
            list.setAdapter(adapter);
            // The first row is checked so the selection matches the details that setCode(0) shows
            // below.
            list.setItemChecked(0, true);
            adapter.notifyDataSetChanged();

            //If our codes are empty, show empty view
            list.setEmptyView(findViewById(android.R.id.empty));
        }
        // Guarded because codes.get(0) would throw on an empty list.
        if (codes.size() > 0) {
            setCode(0);
        }

        current_sn = i.getStringExtra(SN);

        if (current_sn != null) {
            // Only the first hyphen is removed, and trim runs only in that case; for example
            // "ab12-cd34" becomes "AB12CD34", and "ab12cd34" becomes only "AB12CD34" through
            // uppercasing.
            int dash = current_sn.indexOf('-');
            if (dash > -1) {
                //Remove the hyphen from the serial number
                current_sn = (current_sn.substring(0, dash) + current_sn.substring(dash + 1)).trim();
            }
            current_sn = current_sn.toUpperCase();
        }


        // Defaults until a stored row or a lookup supplies real values.
        mtm = "";
        warEnd = 0;

        TextView sn = findViewById(R.id.sn_value);
        sn.setText(current_sn);

        model = findViewById(R.id.otherModel);
        warVal = findViewById(R.id.war_val);

        // One ContentValues is reused, and each row overwrites all three keys, so nothing carries
        // over. A null serial is stored as a null system. A recreated activity, as after a
        // rotation, has saved them already.
        ContentValues cv = new ContentValues();
        if (savedInstanceState == null) {
            for (CodeDate cd : codes) {
                //Save each of our recent codes
                cv.put("system",current_sn);
                cv.put("code",cd.getCode());
                cv.put("ts",cd.getDate());
                db.insert("recent_codes",null,cv);
            }
        }

        //Make the Continue button take us to the main program
        cont = findViewById(R.id.button_continue);
        // TAB is set to RECENT_CODES (1), so AcquisitionActivity opens on its second tab.
        cont.setOnClickListener((View v) -> {
                Intent recentCodes = new Intent(this,AcquisitionActivity.class);
                recentCodes.putExtra(AcquisitionActivity.TAB,AcquisitionActivity.RECENT_CODES);
                startActivity(recentCodes);
        });
        // String.valueOf turns a null serial into "null", so a missing serial looks up the sn
        // "null".
        Cursor c = db.query("systems",dbcolumns,"sn=?",new String [] { String.valueOf(current_sn) }, null, null, null);

        // The first matching row is used; its warranty column is read as a long for warEnd and as
        // text for display.
        if (c.getCount() > 0) {
            //We have an existing record, populate the model and warranty
            c.moveToFirst();
            model.setText(c.getString(0));
            warEnd = c.getLong(1);
            warVal.setText(c.getString(1));
        } else {
            //No existing report, look up warranty status for serial number
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Request code 10; the answer arrives in onRequestPermissionsResult, which starts
                // the lookup on a grant.
                Log.e("CodeSaveActivity","Internet Permissions needed");
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{ Manifest.permission.INTERNET},
                        10);
            } else {
                // The lookup gets the normalized serial, not the raw extra.
                new WarrantyLookupTask().execute(current_sn);
            }
        }
        // Closed on both paths, after the count and any reads.
        c.close();
    }

    /**
     * Looks the code string up in the controller; an unknown code shows the unknown string and
     * leaves the impact and repair views as they were.
     */
    private void setCode(int pos) {
        CodeDate cd = codes.get(pos);
        DiagnosticCodeController dcc = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
        Code c = dcc.getCode(cd.getCode());
        TextView descVal = findViewById(R.id.desc_value);
        TextView impVal = findViewById(R.id.imp_value);
        TextView repVal = findViewById(R.id.rm_value);

        if (c != null) {
            descVal.setText(c.description);
            impVal.setText(StringUtil.toString(c.srcs));
            repVal.setText(StringUtil.toString(c.reps));
        } else {
            descVal.setText(getResources().getString(R.string.unknown));
        }
    }

    /**
     * The request code is not checked; only the first result decides. A grant starts the lookup,
     * and a denial shows a snackbar anchored to the focused view.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new WarrantyLookupTask().execute(current_sn);
        } else {
            Snackbar.make(getCurrentFocus(), getString(R.string.warranty_perms), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Closing here is what onPostExecute checks with db.isOpen before it writes.
     */
    @Override
    public void onDestroy() {
        db.close();
        dbHelper.close();
        super.onDestroy();
    }

    /*
     * Inner class to look up warranty status in a separate thread
     */
    private class WarrantyLookupTask extends AsyncTask<String,Void,SystemInfo> {

        /**
         * Disables the model field and Continue until onPostExecute re-enables them, and clears
         * mtm, warEnd and the warranty display.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CodeSaveActivity.this.model.setEnabled(false);
            cont.setEnabled(false);
            mtm = "";
            warEnd = 0;
            warVal.setText("0");
        }

        /**
         * Runs off the main thread; the serial is trimmed, and null is passed through as null.
         */
        @Override
        protected SystemInfo doInBackground(String... sns) {
            String sn = sns[0] == null ? null : sns[0].trim();
            return new ESupportClient().getSystemInfo(sn);
        }

        @Override
        protected void onPostExecute(SystemInfo sys) {
            // A lookup that ends after onDestroy closed the database is dropped; a recreated
            // activity looks the serial up again.
            if (!db.isOpen()) {
                return;
            }
            // A null result keeps the values reset in onPreExecute, but a systems row is still
            // inserted, with an empty mtm and warranty 0.
            if (sys != null) {
                mtm = sys.getMTM();
                CodeSaveActivity.this.model.setText(sys.getModel());
                warEnd = sys.getWarrantyEnd();
                warVal.setText(String.valueOf(sys.getWarrantyEnd()));
            }
            saveNewCodeForSerialNumber(current_sn);
            CodeSaveActivity.this.model.setEnabled(true);
            cont.setEnabled(true);
        }

        /**
         * Inserts a new row on every call; the model comes from the edit field, so text the user
         * typed there is saved.
         */
        private void saveNewCodeForSerialNumber(String sn) {
            ContentValues cv = new ContentValues();
            cv.put("sn",sn);
            cv.put("model",model.getText().toString());
            cv.put("mtm",mtm);
            cv.put("warranty",warEnd);
            cv.put("ts",System.currentTimeMillis());
            db.insert("systems",null,cv);
        }
    }

}
