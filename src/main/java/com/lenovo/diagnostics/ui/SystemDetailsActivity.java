/*
 * Shows the sn, model and mtm columns for one row of the systems table, chosen by the ID extra. It
 * then adds a SystemCodesFragment keyed by that row's serial number.
 */
package com.lenovo.diagnostics.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.ui.fragments.SystemCodesFragment;
import com.lenovo.diagnostics.util.DiagDBHelper;

public class SystemDetailsActivity extends AppCompatActivity {
  private static final String SYSTEM_CODES_FRAGMENT = "SCFRAG";

  // Intent ID Constant
  public final static String ID = "_ID";

  /**
   * This column order fixes the cursor indices 0, 1 and 2 read below.
   */
  private static final String[] syscols = {"sn", "model", "mtm"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DiagDBHelper dbHelper = new DiagDBHelper(this);
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    setContentView(R.layout.activity_system_detail);

    // Get the id of the system we want to display
    long id = getIntent().getLongExtra(ID, 0);

    // Selects by _id with a bound argument. A missing extra gives id 0.
    Cursor c = db.query("systems", syscols, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
    c.moveToFirst();

    String sn = c.getString(0);
    String model = c.getString(1);
    String mtm = c.getString(2);

    // Cursor, database and helper are closed before the views are filled, because the values are
    // already copied into strings.
    c.close();
    db.close();
    dbHelper.close();

    WriteText(R.id.sn_value, sn);
    WriteText(R.id.model_value, model);
    WriteText(R.id.mtm_value, mtm);

    // The codes fragment is keyed by the sn value read above.
    SystemCodesFragment scFragment = SystemCodesFragment.newInstance(sn);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(R.id.fragview, scFragment, SYSTEM_CODES_FRAGMENT).commit();

    Button b = findViewById(R.id.back_button);
    b.setOnClickListener((view) -> finish());
  }

  /**
   * Puts text into the TextView with the given resource id.
   */
  private void WriteText(int id, String text) {
    TextView tv = findViewById(id);
    tv.setText(text);
  }
}
