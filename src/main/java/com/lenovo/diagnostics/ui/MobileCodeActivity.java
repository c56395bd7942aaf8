/*
 * Captures a diagnostic code and a serial number from a MobileCodeFragment, which this screen
 * shows only once RECORD_AUDIO is granted. Captured values are displayed as they arrive and then
 * sent to CodeSaveActivity. Until permission is granted, a PermNeededFragment fills the controls
 * area, and onRequestPermissionsResult replaces it. The fragment reports through the listener
 * methods: updateCode and updateSerial show partial values, while onCodeFound and onSerialFound
 * store final values and switch the visible panels. code, serial and timeStamp are saved to the
 * instance bundle and replayed through the same found callbacks.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.ui.fragments.CodeViewFragment;
import com.lenovo.diagnostics.ui.fragments.MobileCodeFragment;
import com.lenovo.diagnostics.ui.fragments.PermNeededFragment;

public class MobileCodeActivity extends AppCompatActivity implements PermNeededFragment.PermsListener, MobileCodeFragment.OnFragmentInteractionListener {
  /**
   * Tags used to find the capture and permission fragments in the controls container.
   */
  private static final String MOBILE_CODE_FRAGMENT = "_mc_frag";
  private static final String PERM_NEEDED_FRAGMENT = "_perm_frag";

  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate.
   */
  private static final String CODE = "_CODE";
  private static final String SER = "_SER";
  private static final String TS = "_TS";

  private TextView codeView;
  private TextView serialView;

  /**
   * Panels switched by the found callbacks. codeShow and codeIns show before a code, codeDetails
   * after. serialIns shows before a serial, serialShow after. controls gives way to saveControls
   * once both values are known.
   */
  private View codeShow;
  private View codeDetails;
  private View codeIns;
  private View serialIns;
  private View serialShow;
  private View saveControls;
  private View controls;

  private String serial;
  private String code;
  /**
   * Milliseconds set when a final code arrives; a serial does not change it.
   */
  private long timeStamp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mobile_code);

    codeView = findViewById(R.id.codeView);
    serialView = findViewById(R.id.serialView);
    codeShow = findViewById(R.id.codeshow);
    codeDetails = findViewById(R.id.codeDetails);
    codeIns = findViewById(R.id.code_ins);
    serialIns = findViewById(R.id.serial_ins);
    serialShow = findViewById(R.id.serialshow);
    saveControls = findViewById(R.id.saveControls);
    Button saveButton = findViewById(R.id.saveButton);
    Button cancelButton = findViewById(R.id.cancelButton);
    controls = findViewById(R.id.controls);

    cancelButton.setOnClickListener((view) -> onBackPressed());
    saveButton.setOnClickListener((view) -> {
      Intent i = new Intent(this, CodeSaveActivity.class);
      // Only the characters at indices 2 to 5 are sent, so a found code must be at least six
      // characters long. The save controls appear only once both code and serial are set.
      i.putExtra("_CODE", code.substring(2, 6));
      i.putExtra("_SN", serial);
      i.putExtra("_TS", timeStamp);
      startActivity(i);
    });

    // A long press on the serial prompt skips serial capture and opens manual entry. It passes the
    // Code looked up by the same four characters, together with the capture time, so it relies on
    // a code having been found.
    serialIns.setOnLongClickListener((view) -> {
      DiagnosticCodeController dcc = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
      Code code = dcc.getCode(this.code.substring(2, 6));
      Intent i = new Intent(this, ManualCodeActivity.class);
      i.putExtra(ManualCodeActivity.CURRENT_CODE, code);
      i.putExtra(ManualCodeActivity.CURRENT_TS, timeStamp);
      startActivity(i);
      return true;
    });

    // On a fresh start the fragment is chosen by permission state. On recreation the fragment
    // manager restores whichever fragment was there, and the saved values are replayed.
    if(null == savedInstanceState) {
      if (ContextCompat.checkSelfPermission(this,
                                           Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        PermNeededFragment permNeededFragment = PermNeededFragment.newInstance(getString(R.string.code_thinkpad_perms));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.controls, permNeededFragment, PERM_NEEDED_FRAGMENT).commit();

        // Requests permission at once; the answer arrives in onRequestPermissionsResult.
        tryPermissions();
      } else {
        MobileCodeFragment tpcFragment = (MobileCodeFragment) getSupportFragmentManager().findFragmentByTag(MOBILE_CODE_FRAGMENT);
        if(null == tpcFragment) {
          tpcFragment = MobileCodeFragment.newInstance(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.controls, tpcFragment, MOBILE_CODE_FRAGMENT).commit();
      }
    } else {
      // The code is replayed first. onCodeFound resets timeStamp to now, and the saved time then
      // overwrites it. The serial is replayed afterwards, so the save controls appear when both
      // exist.
      String c = savedInstanceState.getString(CODE);
      if(null != c) {
        onCodeFound(c);
        timeStamp = savedInstanceState.getLong(TS);
      }
      String s = savedInstanceState.getString(SER);
      if(null != s) {
        onSerialFound(s);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if(null != code) {
      outState.putString(CODE, code);
      outState.putLong(TS, timeStamp);
    }
    if(null != serial) {
      outState.putString(SER, serial);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the first result is checked, since only RECORD_AUDIO is requested. replace swaps out
    // the permission fragment, and commitAllowingStateLoss lets that happen even if the callback
    // arrives after state was saved.
    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Fragment mcf = getSupportFragmentManager().findFragmentByTag(MOBILE_CODE_FRAGMENT);
      if(null == mcf) {
        mcf = MobileCodeFragment.newInstance(true);
      }

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.controls, mcf, MOBILE_CODE_FRAGMENT).commitAllowingStateLoss();
    } else {
      // On denial the permission fragment stays, and a snackbar repeats the reason.
      Snackbar.make(findViewById(android.R.id.content), getString(R.string.code_thinkpad_perms), Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
  }

  @Override
  public void tryPermissions() {
    // Called at start and from PermNeededFragment through PermsListener; it does nothing once
    // permission is granted. The result handler does not check request code 10.
    if(ContextCompat.checkSelfPermission(MobileCodeActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      Log.e("MobileCodeActivity", "AudioRecord and Vibrate Permissions needed");
      ActivityCompat.requestPermissions(MobileCodeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
    }
  }

  @Override
  public void onCodeFound(String code) {
    this.code = code;

    // A null code resets the panels to the waiting state with a masked placeholder.
    if(null == this.code) {
      codeDetails.setVisibility(View.GONE);
      codeShow.setVisibility(View.VISIBLE);
      codeIns.setVisibility(View.VISIBLE);
      serialIns.setVisibility(View.GONE);
      codeView.setText("*******");
    } else {
      // Each final code restamps the capture time.
      timeStamp = System.currentTimeMillis();

      // The code view is found by its container id, not by tag. It receives the same four
      // characters that Save sends.
      CodeViewFragment cvf = (CodeViewFragment) getSupportFragmentManager().findFragmentById(R.id.codeview);
      codeDetails.setVisibility(View.VISIBLE);
      codeShow.setVisibility(View.GONE);
      codeIns.setVisibility(View.GONE);
      serialIns.setVisibility(View.VISIBLE);
      if(null != cvf) {
        cvf.setCode(this.code.substring(2, 6));
      }
      // If the serial arrived first, replaying it now shows the save controls.
      if(null != serial) {
        onSerialFound(serial);
      }
    }
  }

  @Override
  public void onSerialFound(String serial) {
    this.serial = serial;

    // Mirrors onCodeFound: the controls give way to the save controls only when a code is already
    // stored.
    if(null == this.serial) {
      serialIns.setVisibility(View.VISIBLE);
      serialShow.setVisibility(View.GONE);
    } else {
      serialIns.setVisibility(View.GONE);
      serialShow.setVisibility(View.VISIBLE);
      if(null != code) {
        controls.setVisibility(View.GONE);
        saveControls.setVisibility(View.VISIBLE);
      }
      serialView.setText(this.serial);
    }
  }

  @Override
  public void updateCode(String code) {
    // A live value, shown only as text; code stays unset until onCodeFound.
    codeView.setText(null == code ? "*******" : code);
  }

  @Override
  public void updateSerial(String serial) {
    // Null partial serials are ignored. The first non-null one swaps the prompt for the display,
    // and later ones only change the text.
    if(null != serial) {
      if (serialShow.getVisibility() == View.GONE) {
        serialIns.setVisibility(View.GONE);
        serialShow.setVisibility(View.VISIBLE);
      }

      serialView.setText(serial);
    }
  }
}
