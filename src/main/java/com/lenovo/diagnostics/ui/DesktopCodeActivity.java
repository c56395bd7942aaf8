/*
 * Opens the desktop code scanner only on devices with a camera flash and only once both audio
 * recording and camera permissions are granted. A device with no flash gets an error dialog whose
 * OK button finishes the activity. Without both permissions, a permission-needed fragment is shown
 * while the permissions are requested. When both are granted, the scanner fragment replaces it.
 * tryPermissions is the PermsListener hook that onCreate and the permission fragment share to
 * start that request.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.ui.fragments.DesktopCodeFragment;
import com.lenovo.diagnostics.ui.fragments.PermNeededFragment;

/**
 * The {@link DesktopCodeActivity} reads a desktop's diagnostic code using the microphone and camera.
 */
public class DesktopCodeActivity extends AppCompatActivity implements PermNeededFragment.PermsListener {
    /**
     * Fragment tags, so the fragment manager can look an existing scanner or permission fragment
     * up again.
     */
    private static final String DESKTOP_CODE_FRAGMENT = "_mc_frag";
    private static final String PERM_NEEDED_FRAGMENT = "_perm_frag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_desktop_code);

        // Checked before anything else; the return leaves the container empty behind the dialog.
        PackageManager pm = getApplicationContext().getPackageManager();
        //Don't run if we don't have a flash feature
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            //Display alert dialog box to disable continuing with scanning for codes
            AlertDialog alert = new AlertDialog.Builder(this).create();

            alert.setTitle(R.string.alert_error);//Alert box title
            alert.setMessage(getText(R.string.flash_error));//Error Message with text fetched from resources

            //Display OK Button, which closes the activity
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.OK), (DialogInterface dialog, int which) -> {
                finish();//Close the window permanently
            });

            //Show the actual alert
            alert.show();
            return;
        }

        // Fragments are added only on first creation; on recreation the fragment manager restores
        // the ones already added.
        if (savedInstanceState == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                // Either branch adds the fragment under the scanner tag, whether it was just
                // created or found by that tag.
                Fragment mf = getSupportFragmentManager().findFragmentByTag(DESKTOP_CODE_FRAGMENT);
                if (mf == null) {
                    mf = DesktopCodeFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragview, mf, DESKTOP_CODE_FRAGMENT)
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragview,mf, DESKTOP_CODE_FRAGMENT)
                            .commit();
                }

            } else {
                // The explanation fragment is added first, so it is showing while the system
                // permission dialog is up.
                PermNeededFragment pnf = PermNeededFragment.newInstance(getString(R.string.code_thinkstation_perms));
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragview, pnf, PERM_NEEDED_FRAGMENT)
                        .commit();
                tryPermissions();
            }
        }
    }

    /**
     * Both results must be granted, with index 0 for RECORD_AUDIO and index 1 for CAMERA, in the
     * order tryPermissions requests them. The request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
            Fragment mf = getSupportFragmentManager().findFragmentByTag(DESKTOP_CODE_FRAGMENT);
            if (mf == null) {
                mf = DesktopCodeFragment.newInstance();
            }


            // replace removes the permission fragment from the container;
            // commitNowAllowingStateLoss runs the change at once and does not throw if state was
            // already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragview,mf,DESKTOP_CODE_FRAGMENT)
                    .commitNowAllowingStateLoss();
        } else {
            // On denial the permission fragment stays in place and a snackbar repeats the
            // explanation.
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.code_thinkstation_perms), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Requests both permissions, with request code 10, whenever either one is missing, and does
     * nothing when both are already granted.
     */
    @Override
    public void tryPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e("DesktopCodeActivity","AudioRecord and Camera Permissions needed");
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{ Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    10);

        }
    }
}
