package com.talnelia.ssa;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.talnelia.ssa.host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language choice in View settings: the item's restart button ends the process, and the new
 * process shows the drawer and the info panels in the chosen language.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private Phone _phone;

    @After
    public void closeTheApp() {
        _phone.close();
        // the next test's process reads its own saved language
        ReflectionHelpers.setStaticField(MainApplication.class, "_preferences", null);
    }

    /** Русский and a restart show Russian; English and a restart bring English back. */
    @Test
    public void chosenLanguageShowsAfterTheRestart() throws Exception {
        newProcess();

        choose("Русский");
        assertTrue(Phone.texts(_phone.page().getView()).contains("|Частота|Амплитуда|"));
        assertTrue(Phone.texts(_phone.page().getView()).contains("|Настройки вида|"));
        assertTrue(panels().contains("|ЦЕНТР|1.815 ГГц|ПОЛОСА|50 МГц|"));
        assertTrue(panels().contains("|ОПОРН|-30 дБм|"));

        choose("English");
        assertTrue(Phone.texts(_phone.page().getView()).contains("|Frequency|Amplitude|"));
        assertTrue(Phone.texts(_phone.page().getView()).contains("|View settings|"));
        assertTrue(panels().contains("|CENTER|1.815 GHz|SPAN|50 MHz|"));
        assertTrue(panels().contains("|REF|-30 dBm|"));
    }

    /** With no language chosen the running app follows a change of the phone's language; a chosen one stays. */
    @Test
    public void phoneLanguageIsFollowedUntilOneIsChosen() throws Exception {
        newProcess();
        phoneLanguage("ru");
        assertEquals("Частота", _phone.main.getString(R.string.Frequency));

        choose("Русский");
        phoneLanguage("en");
        assertEquals("Частота", _phone.main.getString(R.string.Frequency));
    }

    /** The phone's language changes while the app runs: the system hands the new configuration to the app. */
    private void phoneLanguage(String language) {
        RuntimeEnvironment.setQualifiers(language);
        _phone.app.onConfigurationChanged(new Configuration(Resources.getSystem().getConfiguration()));
    }

    /** The texts of the bottom and the left info panels of the graph screen. */
    private String panels() {
        return Phone.texts(_phone.main.findViewById(R.id.bottomInfoLinearLayout))
                + Phone.texts(_phone.main.findViewById(R.id.leftTopInfoLinearLayout));
    }

    /**
     * Opens the drawer, picks the language in View settings and presses the item's restart
     * button; the process ends, and its alarm starts the main screen of a new process.
     */
    private void choose(String language) throws Exception {
        _phone.press(R.id.action_bar_menu);
        _phone.tap("ViewSettings");
        View item = _phone.item("Language");
        Spinner spinner = ReflectionHelpers.getField(item, "_spinner");
        int position = 0;
        while (!language.equals(spinner.getItemAtPosition(position))) position++;
        spinner.setSelection(position);
        Button restart = ReflectionHelpers.getField(item, "_restartButton");
        assertTrue(_phone.run(4000, () -> ((View) restart.getParent()).getVisibility() == View.VISIBLE));

        assertEquals(1, Phone.exit(restart::performClick));
        AlarmManager alarms = (AlarmManager) _phone.app.getSystemService(Context.ALARM_SERVICE);
        Intent next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        _phone.close();
        newProcess();
    }

    /** A new process of the app, which applies the saved language, and its main screen. */
    private void newProcess() throws Exception {
        ReflectionHelpers.setStaticField(MainActivity.class, "_alarmManager", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "_intent", null);
        _phone = new Phone();
        _phone.app.onCreate();
        _phone.start();
    }
}
