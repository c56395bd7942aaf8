/*
 * Explains why a permission is needed, using a message passed in at creation. Cancel navigates
 * back, and Try again asks the host activity, through PermsListener, to request the permissions
 * again.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.R;

public class PermNeededFragment extends Fragment {

  private static final String ARG_MSG = "_MSG";

  private PermsListener mListener;

  public PermNeededFragment() { }

  /**
   * The message is stored in the arguments Bundle, so the framework restores it when it recreates
   * the fragment.
   */
  public static PermNeededFragment newInstance(String message) {
    PermNeededFragment fragment = new PermNeededFragment();
    Bundle args = new Bundle();
    args.putString(ARG_MSG, message);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_perm_needed, container, false);
    Button cancel = v.findViewById(R.id.cancel);
    Button tryagain = v.findViewById(R.id.tryagain);
    TextView message = v.findViewById(R.id.perm_message);
    // getArguments() is read without a null check, so the fragment must be created through
    // newInstance.
    message.setText(getArguments().getString(ARG_MSG));
    cancel.setOnClickListener(view -> {
      getActivity().onBackPressed();
    });
    tryagain.setOnClickListener(view -> {
      // The listener is null after onDetach, so a late tap does nothing.
      if(mListener != null) {
        mListener.tryPermissions();
      }
    });

    return v;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a host that does not implement PermsListener fails at once rather than on the
    // first tap.
    if (context instanceof PermsListener) {
      mListener = (PermsListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement PermsListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface PermsListener {
    void tryPermissions();
  }

}
