/*
 * Shows the license text as HTML in a landscape WebView with accept and decline buttons. Declining
 * ends the whole process. Accepting waits 250 ms, stores the current license version through
 * SplashScreenActivity, and then opens MainActivity and closes this screen.
 */
package com.talnelia.ssa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class LicenseAgreementActivity extends AppCompatActivity implements View.OnClickListener {
    protected WebView _licenseWebView;
    protected Button _notAcceptLicenseButton;
    protected Button _acceptLicenseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license_agreement_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        _licenseWebView = (WebView)findViewById(R.id.license_web_view);
        // The HTML comes from a string resource and is loaded with no base URL.
        _licenseWebView.loadDataWithBaseURL(null, getApplicationContext().getString(R.string.license_html), "text/html", "UTF-8", null);

        _notAcceptLicenseButton = (Button)findViewById(R.id.notAcceptLicenseButton);
        _acceptLicenseButton = (Button)findViewById(R.id.acceptLicenseButton);
        _notAcceptLicenseButton.setOnClickListener(this);
        _acceptLicenseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(_notAcceptLicenseButton)) {
            onNotAcceptLicense();
        }
        else if (view.equals(_acceptLicenseButton)) {
            onAcceptLicense();
        }
    }

    protected void onNotAcceptLicense()
    {
        // The process is killed directly, so the app closes completely instead of returning to an
        // earlier screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    protected void onAcceptLicense()
    {
        // saveCurrentLicenseVersion uses the preferences and version that SplashScreenActivity set
        // earlier in this process. This screen must therefore be reached through the splash
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity.saveCurrentLicenseVersion();

                Intent i = new Intent(LicenseAgreementActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 250);
    }
}
