/*
 * Shows three buttons, each starting its own activity for reading a code: desktop, mobile or
 * manual.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.ui.DesktopCodeActivity;
import com.lenovo.diagnostics.ui.ManualCodeActivity;
import com.lenovo.diagnostics.ui.MobileCodeActivity;

public class NewCodeFragment extends Fragment {

  /**
   * Attaches an empty Bundle, so getArguments() returns non-null even though nothing is stored in
   * it.
   */
  public static NewCodeFragment newInstance() {
    NewCodeFragment fragment = new NewCodeFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_new_code, container, false);
    Button desktop = v.findViewById(R.id.desktopcode);
    // Each button builds an explicit Intent with no extras; the started activity receives nothing
    // from this screen.
    desktop.setOnClickListener(view -> {
      Intent i = new Intent(getActivity(), DesktopCodeActivity.class);
      startActivity(i);
    });

    Button mobile = v.findViewById(R.id.mobilecode);
    mobile.setOnClickListener(view -> {
      Intent i = new Intent(getActivity(), MobileCodeActivity.class);
      startActivity(i);
    });
    Button manual = v.findViewById(R.id.manualcode);
    manual.setOnClickListener(view -> {
      Intent i = new Intent(getActivity(), ManualCodeActivity.class);
      startActivity(i);
    });

    return v;
  }

}
