/*
 * Fills the about screen: it shows the version name through the R.string.version format and the
 * privacy link that SupportedLocaleInfo gives for the configuration's locale. Tapping the link
 * starts an ACTION_VIEW intent for it.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.BuildConfig;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.SupportedLocaleInfo;

/**
 * About tab: the app's version and the privacy link of the current locale, which opens in a
 * browser.
 */
public class AboutFragment extends Fragment {

  public static AboutFragment newInstance() {
    return new AboutFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_about, container, false);
    TextView version = v.findViewById(R.id.about_version);
    version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));

    // The link is read once, when the view is created; the click handler captures that value, so
    // it opens the same address that is shown.
    String link = SupportedLocaleInfo.getLocaleWithCode(getResources().getConfiguration().locale).getPrivacyLink();
    TextView privacy = v.findViewById(R.id.about_privacy);
    privacy.setText(link);
    privacy.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    return v;
  }
}
