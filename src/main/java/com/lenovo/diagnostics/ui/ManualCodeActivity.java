/*
 * Lets the user pick a diagnostic code by typing it or choosing it from a list fragment, enter a
 * serial number, and then hands code, serial and timestamp to CodeSaveActivity. The code field
 * drives the list: each real edit updates current_code.id, puts the list back if a code view
 * replaced it, and refreshes it with UpdateList. Choosing an entry calls onCodeSelected, which
 * pushes a CodeViewFragment. Save is enabled only while that view is added, a code id is set and
 * the serial field is non-empty. current_code and current_ts come from the launching intent and
 * are replaced by the saved bundle on recreation.
 */
package com.lenovo.diagnostics.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.ui.fragments.CodeListFragment;
import com.lenovo.diagnostics.ui.fragments.CodeViewFragment;

public class ManualCodeActivity extends AppCompatActivity implements CodeListFragment.CodeListener {
  /**
   * Fragment tags used with findFragmentByTag to find the list and the code view again after
   * transactions and recreation.
   */
  private static final String CODE_LIST_FRAGMENT = "CLFRAG";
  private static final String CODE_VIEW_FRAGMENT = "CVFRAG";
  private static final String CURRENT_SN = "_SN_";

  /**
   * Package-visible extra keys, so MobileCodeActivity can open this screen with a preselected Code
   * and its capture time.
   */
  static final String CURRENT_CODE = "_CC_";
  static final String CURRENT_TS = "_TS_";

  /**
   * The code being edited. Back sets it to null, and the next edit or selection recreates it, so
   * every reader checks for null first.
   */
  private Code current_code;
  private String current_sn;
  /**
   * Capture time in milliseconds, passed on to the save screen.
   */
  private long current_ts;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A blank Code gives a non-null value when the intent has no code extra; an extra, if present,
    // overwrites it below.
    current_code = new Code();
    setContentView(R.layout.activity_manual_code);

    Intent i = getIntent();
    if((null != i) && i.hasExtra(CURRENT_CODE)) {
      current_code = (Code) i.getSerializableExtra(CURRENT_CODE);
    }

    if ((null != i) && i.hasExtra(CURRENT_SN)) {
      current_sn = i.getStringExtra(CURRENT_SN);
    }

    long now = System.currentTimeMillis();
    // getLongExtra falls back to now when the extra is absent, so current_ts is always set.
    current_ts = (null != i ? i.getLongExtra(CURRENT_TS, now) : now);

    // Only a fresh start adds the list fragment. On recreation the fragment manager restores the
    // fragments itself, and the bundle overrides the code and timestamp taken from the intent.
    if(null == savedInstanceState) {
      Fragment codeListFragment = CodeListFragment.newInstance();
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.fragview, codeListFragment, CODE_LIST_FRAGMENT).commit();
    } else {
      current_code = (Code) savedInstanceState.getSerializable(CURRENT_CODE);
      // The default keeps the intent's value if the bundle lacks the key.
      current_ts = savedInstanceState.getLong(CURRENT_TS, current_ts);
    }

    Button cancelBtn = findViewById(R.id.man_cancel);
    cancelBtn.setOnClickListener((view) -> finish());

    Button saveBtn = findViewById(R.id.man_save);

    EditText codeText = findViewById(R.id.man_code);
    // This setText fires no watcher, because the listener is attached only on the next line.
    codeText.setText(null != current_code ? current_code.id : null);
    codeText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void afterTextChanged(Editable editable) {
        FragmentManager fm = getSupportFragmentManager();
        CodeListFragment codeListFragment = (CodeListFragment) fm.findFragmentByTag(CODE_LIST_FRAGMENT);

        // current_code is null after Back, so it is recreated here before its id is compared and
        // assigned.
        if(null == current_code) {
          current_code = new Code();
        }

        // Only a real change acts. When onCodeSelected writes the id it has just stored, the text
        // equals current_code.id, so Save stays as it is and no fragment is swapped.
        if((null != codeListFragment) && (null != editable) && !editable.toString().equals(current_code.id)) {
          current_code.id = editable.toString();

          // A newly typed code makes any shown code view stale, so Save stays off until a list
          // entry is chosen again.
          saveBtn.setEnabled(false);
          // When the code view has replaced the list, the same list instance is put back and the
          // step is pushed on the back stack.
          if(!codeListFragment.isVisible()) {
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragview, codeListFragment, CODE_LIST_FRAGMENT).addToBackStack(null).commit();
          }
        }

        // The list refreshes on every text change, including changes that match the stored id.
        if(null != codeListFragment) {
          codeListFragment.UpdateList();
        }
      }
    });

    TextView snText = findViewById(R.id.man_sn);
    if(null != current_sn) {
      snText.setText(current_sn);
    }
    snText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void afterTextChanged(Editable editable) {
        // Save needs a code picked from the list, so that its view is added, and a non-empty
        // serial number.
        Fragment codeView = getSupportFragmentManager().findFragmentByTag(CODE_VIEW_FRAGMENT);
        saveBtn.setEnabled((null != current_code) && (null != current_code.id) && (null != codeView) && codeView.isAdded()
            && (null != editable) && (editable.toString().length() > 0));
      }
    });

    // The code comes from the code view fragment, or is an empty string if no such fragment
    // exists. The serial is read from the field at click time, not from current_sn.
    saveBtn.setOnClickListener((view) -> {
      Intent ni = new Intent(ManualCodeActivity.this, CodeSaveActivity.class);

      FragmentManager fm = getSupportFragmentManager();
      CodeViewFragment codeViewFragment = (CodeViewFragment) fm.findFragmentByTag(CODE_VIEW_FRAGMENT);
      ni.putExtra("_CODE", (null != codeViewFragment) ? codeViewFragment.getCode() : "");
      ni.putExtra("_TS", current_ts);
      ni.putExtra("_SN", snText.getText().toString());
      startActivity(ni);
    });
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Stores state under the same keys that onCreate reads; a null current_code is stored as null.
    outState.putSerializable(CURRENT_CODE, current_code);
    outState.putString(CURRENT_SN, current_sn);
    outState.putLong(CURRENT_TS, current_ts);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCodeSelected(Code code) {
    if(null == current_code) {
      current_code = new Code();
    }

    // Only the id is copied into current_code. The text written here then matches it, so the code
    // watcher treats it as no change.
    if(!code.equals(current_code)) {
      current_code.id = code.id;
      TextView codeText = findViewById(R.id.man_code);
      codeText.setText(current_code.id);
    }

    // Hides the keyboard from whichever view has focus before the details are shown.
    View v = getCurrentFocus();
    if (v != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if(null != imm) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    }

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // Each selection pushes a new CodeViewFragment onto the back stack, so Back returns to the
    // list.
    ft.replace(R.id.fragview, CodeViewFragment.newInstance(code), CODE_VIEW_FRAGMENT).addToBackStack(null).commit();

    Button save = findViewById(R.id.man_save);
    // The code view has now been added, so only the serial field decides whether Save is enabled.
    save.setEnabled(((TextView) findViewById(R.id.man_sn)).getText().toString().length() > 0);
  }

  @Override
  public String getSearchCode() {
    // Gives the list fragment the current search text. This is null after Back has cleared
    // current_code.
    return current_code != null ? current_code.id : null;
  }

  @Override
  public void clearCode() {
    EditText codeText = findViewById(R.id.man_code);
    // Clearing the field runs the code watcher, which refreshes the list.
    codeText.setText("");
  }

  @Override
  public void didScrollList() {
    hideSoftKeyboard(this);
  }

  @Override
  public void onBackPressed() {
    // With current_code null, the next text change starts from a fresh Code whose id is null, so
    // any text counts as new input.
    if(null != current_code) {
      current_code = null;
    }
    super.onBackPressed();
  }

  /**
   * Helper to hide the keyboard
   */
  private void hideSoftKeyboard(Activity activity) {
    // A focused view is needed for its window token; with no focus, nothing is hidden.
    if(activity != null && activity.getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      if(null != inputMethodManager) {
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
      }
    }
  }
}
