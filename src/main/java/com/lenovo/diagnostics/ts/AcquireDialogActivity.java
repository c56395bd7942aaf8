/*
 * Runs the code-acquisition dialog. On each resume it builds a WorkstationAcquire around the
 * dialog's surface and a main-thread handler and starts it. That object then calls back through
 * the listener methods here: serial and code callbacks fill the two text views and collect codes
 * in a list. Completion passes the list and the shown serial to CodeSaveActivity, while an error,
 * the cancel button or leaving the screen stops acquisition and closes the dialog.
 */
package com.lenovo.diagnostics.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.CodeDate;
import com.lenovo.diagnostics.ui.CodeSaveActivity;

import java.util.ArrayList;

public class AcquireDialogActivity extends AppCompatActivity implements WorkstationAcquire.IAcquisitionListener {

    private WorkstationAcquire decoder;
    private ArrayList<CodeDate> codes = new ArrayList<>();
    private TextView serialNumber;
    private TextView code;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.acquireCode);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_acquire_dialog);
        // Touching outside the window does not close it, so only cancel, an error or a pause ends
        // acquisition.
        setFinishOnTouchOutside(false);

        Button cancel = findViewById(R.id.acqDlgCancel);
        cancel.setOnClickListener( view -> cancelAcquisition() );

        serialNumber = findViewById(R.id.acqDlgSerial);
        code = findViewById(R.id.acqDlgCode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView view = findViewById(R.id.acqDlgSurface);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // A new acquisition object is built on every resume; the previous one was cancelled in
        // onPause.
        decoder = new WorkstationAcquire(this, view.getHolder(), uiHandler, this );
        decoder.run();
    }

    @Override
    public void onAcquisitionError(String error) {
        Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);

        finish();
    }

    @Override
    public void onInitComplete() {
        //do nothing
    }

    @Override
    public void cancelAcquisition() {
        decoder.cancel();
        finish();
    }

    @Override
    public void onSerialNumberAcquire(String serial) {
        serialNumber.setText(serial);
    }

    @Override
    public void codeAcquired( String acq, long acqTime) {
        CodeDate codeDate = new CodeDate(acq, acqTime);
        // Every code is kept in arrival order for onAcquireComplete, while the text view shows
        // only the latest.
        codes.add(codeDate);
        code.setText(codeDate.toString());
    }

    @Override
    public void onAcquireComplete() {
        Intent intent = new Intent(this, CodeSaveActivity.class);
        intent.putExtra("_CODES", codes);
        // The serial is read back from the text view, so it is whatever onSerialNumberAcquire last
        // set, or the layout's initial text.
        intent.putExtra("_SN", serialNumber.getText());
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by starting CodeSaveActivity, cancels acquisition
        // and closes the dialog.
        cancelAcquisition();
        finish();
    }
}
