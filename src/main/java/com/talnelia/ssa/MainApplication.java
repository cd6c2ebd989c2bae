/*
 * Chooses the app's language at startup from the "lang" entry of the "Lang" preferences. The
 * stored value "default" means the system locale's language is used. The chosen locale becomes the
 * JVM default and is applied to the resources configuration, and this is repeated after every
 * configuration change. saveLanguage writes the preference.
 */
package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class MainApplication extends Application {
    private Locale _locale;
    private String _lang;
    private boolean _followSystem;
    private final String FILE_NAME = "Lang";
    private static SharedPreferences _preferences;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate() {
        // The preferences are held in a static field so that saveLanguage can reach them; until
        // onCreate has run, that field is null.
        if (_preferences == null) {
            _preferences = getSharedPreferences(FILE_NAME, 0);
        }
        _lang = _preferences.getString("lang", "default");
        // Stored once at startup: only the "default" value makes later configuration changes
        // follow the system language.
        _followSystem = _lang.equals("default");

        // The language of the system locale is used. For example, ru_RU yields "ru".
        if (_lang.equals("default")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            else {
                //noinspection deprecation
                _lang = getResources().getConfiguration().locale.getLanguage();
            }
        }
        _locale = new Locale(_lang);
        Locale.setDefault(_locale);

        Configuration config = new Configuration();
        // Android N and newer take a LocaleList, API 17 to 23 use setLocale, and older versions
        // set the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(_locale);
            config.setLocales(localeList);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(_locale);
        }
        else {
            //noinspection deprecation
            config.locale = _locale;
        }
        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Re-applies the chosen locale after any configuration change, so a system locale change does
     * not replace it, unless the language follows the system locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When following the system, the new system language is taken from the changed
        // configuration. Otherwise the language read at startup is kept, so a language saved later
        // through saveLanguage applies only at the next process start.
        if (_followSystem) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _lang = newConfig.getLocales().get(0).getLanguage();
            }
            else {
                //noinspection deprecation
                _lang = newConfig.locale.getLanguage();
            }
        }

        _locale = new Locale(_lang);
        Locale.setDefault(_locale);

        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(_locale);
            config.setLocales(localeList);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(_locale);
        }
        else {
            //noinspection deprecation
            config.locale = _locale;
        }
        getResources().updateConfiguration(config, null);
    }

    /**
     * Does nothing when the preferences are not loaded yet. apply() writes asynchronously, and the
     * value is read again only in the next onCreate.
     */
    public static void saveLanguage(String language) {
        if (_preferences != null) {
            SharedPreferences.Editor prefsEditor = _preferences.edit();
            prefsEditor.putString("lang", language);
            prefsEditor.apply();
        }
    }
}
