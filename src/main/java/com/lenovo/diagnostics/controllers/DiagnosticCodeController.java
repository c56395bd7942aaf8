/*
 * Holds the diagnostic code list for the current locale and keeps it up to date. onStart starts
 * the REST client and loads codes from storage, or from the bundled raw resource when none are
 * stored for the locale. It then registers a locale-change receiver and asks the server for its
 * version. When the server version is newer than the downloaded or bundled version in preferences,
 * it fetches the codes for the locale, swaps them in, stores them and records the downloaded
 * version. A locale change clears that version and repeats the load and the check.
 */
package com.lenovo.diagnostics.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.models.SupportedLocaleInfo;
import com.lenovo.diagnostics.network.LenovoDiagnosticRestClient;
import com.lenovo.diagnostics.services.LenovoDiagnosticStorageService;
import com.lenovo.diagnostics.util.Version;

import java.util.Collections;
import java.util.List;

public class DiagnosticCodeController implements IController {
    private Context applicationContext;
    private BroadcastReceiver mLangReceiver = null;

    private List<Code> codes;
    private LenovoDiagnosticStorageService diagnosticStorageService = new LenovoDiagnosticStorageService();
    private LenovoDiagnosticRestClient lenovoDiagnosticRestClient = new LenovoDiagnosticRestClient();

    private static final String DL_CODE_VERSION = "downloadCodesVersion";

    /**
     * Registers the receiver at most once. applicationContext must already be set, which onStart
     * does first.
     */
    private void setupLangReceiver() {
        if (mLangReceiver == null) {
            mLangReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    onLocaleChange();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            applicationContext.registerReceiver(mLangReceiver, filter);
        }
    }

    @Override
    public void onStart(Context applicationContext) {
        this.applicationContext = applicationContext;
        lenovoDiagnosticRestClient.start();
        readLocalCodes(applicationContext);
        setupLangReceiver();
        checkForCodesUpdate();
    }

    /**
     * Removing the downloaded version makes the next check compare against the bundled version.
     * Codes for the new locale are then fetched whenever the server is ahead of the bundle.
     */
    private void onLocaleChange() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.remove(DL_CODE_VERSION);
        prefEdit.apply();
        readLocalCodes(applicationContext);
        checkForCodesUpdate();
    }

    @Override
    public void onStop() {
        lenovoDiagnosticRestClient.stop();
    }

    private void checkForCodesUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Prefers the last downloaded version, then the bundled version, then 0.0.0. The value is
        // read now, before the asynchronous reply arrives.
        Version currentVersion = Version.parseVersion(prefs.getString(DL_CODE_VERSION, prefs.getString(LenovoPCDiagnostics.CODES_VERSION, "0.0.0")));
        lenovoDiagnosticRestClient.getVersion(versionString -> {
            try {
                Version serverVersion = Version.parseVersion(versionString);
                // Only a strictly greater server version starts a download; an equal version keeps
                // the current list. Any exception from parsing or lookup is caught and ignored,
                // and the current codes stay as they are.
                if (serverVersion.isGreater(currentVersion)) {

                    SupportedLocaleInfo localeInfo = SupportedLocaleInfo.getLocaleWithCode(applicationContext.getResources().getConfiguration().locale);
                    // The list is replaced, written to storage under the locale code, and the
                    // version recorded, all inside the codes callback. The version is therefore
                    // saved only once codes have arrived.
                    lenovoDiagnosticRestClient.getCodes(localeInfo.getLocaleCode(), codes -> {
                        this.codes = codes;
                        diagnosticStorageService.write(applicationContext, codes, localeInfo.getLocaleCode());
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putString(DL_CODE_VERSION, versionString);
                        prefEditor.apply();
                    });
                }
            } catch (Exception e) {
            }
        });
    }

    public List<Code> getCodes() {
        // Returns a read-only view of the current list. A later download assigns a new list to the
        // field instead of changing this one.
        return Collections.unmodifiableList(codes);
    }

    /**
     * Linear search by id; returns null when no list is loaded or no id matches.
     */
    public Code getCode(String code) {
        if (codes != null)
            for (Code c : codes)
                if (c.id.equals(code))
                    return c;
        return null;
    }

    /**
     * Codes stored for the locale take priority; otherwise the raw resource chosen by the locale
     * entry is read.
     */
    private void readLocalCodes(Context context) {
        SupportedLocaleInfo localeInfo = SupportedLocaleInfo.getLocaleWithCode(applicationContext.getResources().getConfiguration().locale);
        if (diagnosticStorageService.isDiagnosticCodeStored(context, localeInfo.getLocaleCode())) {
            codes = diagnosticStorageService.read(context, localeInfo.getLocaleCode());
        } else {
            codes = diagnosticStorageService.readFromResources(applicationContext, localeInfo.getResourceBackup());
        }
    }
}
