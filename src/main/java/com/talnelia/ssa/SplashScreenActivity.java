/*
 * Shows a landscape splash screen and, after 200 ms, compares the license version stored in the
 * "AcceptedLicenses" preferences with the current_license_version string resource. Any difference
 * opens LicenseAgreementActivity; a match opens MainActivity. The preferences and current version
 * are kept in static fields so that saveCurrentLicenseVersion can store the version once the
 * license screen accepts it.
 */
package com.talnelia.ssa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    public static final String FILE_NAME = "AcceptedLicenses";
    protected static final String ACCEPTED_LICENSES = "acceptedLicenses";

    protected static SharedPreferences _sharedPreferences;
    /**
     * Set only inside the delayed runnable, so it stays null until the splash screen has run.
     */
    protected static String _currentLicenseVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        _sharedPreferences = getSharedPreferences(FILE_NAME, 0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_sharedPreferences != null) {
                    Context context = getApplicationContext();
                    String value = _sharedPreferences.getString(ACCEPTED_LICENSES, "");

                    _currentLicenseVersion = context.getString(R.string.current_license_version);
                    Intent intent;
                    // For example, a stored "1" with a current "2" opens the license screen again,
                    // so a new license version must be accepted before MainActivity opens.
                    if (!value.contentEquals(_currentLicenseVersion)) {
                        intent = new Intent(SplashScreenActivity.this, LicenseAgreementActivity.class);
                    }
                    else {
                        intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, 200);
    }

    /**
     * Relies on onCreate and its delayed runnable having set both static fields. apply() writes
     * asynchronously, so the new value is seen when the splash screen next runs.
     */
    public static void saveCurrentLicenseVersion() {
        SharedPreferences.Editor prefsEditor = _sharedPreferences.edit();
        prefsEditor.putString(ACCEPTED_LICENSES, _currentLicenseVersion);
        prefsEditor.apply();
    }
}
