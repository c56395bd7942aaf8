package com.lenovo.diagnostics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.diagnostics.util.DiagDBHelper;

public class SplashActivity extends AppCompatActivity {
  /**
   * If opening the database takes 300 ms, the next screen starts 3700 ms later, so the splash
   * always lasts at least this long.
   */
  private static final long minTime = 4000;

  private final Handler handler = new Handler();
  private Runnable next;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final long s = System.currentTimeMillis();

    // Open and close the database once before moving on.
    DiagDBHelper db = new DiagDBHelper(this);
    // Opening the database here makes the helper create or upgrade it before the next screen runs.
    db.getReadableDatabase().close();
    db.close();

    Intent i = new Intent(this, AcquisitionActivity.class);
    // The splash closes as the next screen opens, so Back does not return to it.
    next = () -> {
      startActivity(i);
      finish();
    };
    final long e = System.currentTimeMillis();

    final long t = e - s;
    if(t < minTime) {
      handler.postDelayed(next, minTime - t);
    } else {
      next.run();
    }
  }

  @Override
  protected void onDestroy() {
    // A splash destroyed during its delay, as on rotation, leaves the start to its new instance.
    handler.removeCallbacks(next);
    super.onDestroy();
  }
}
