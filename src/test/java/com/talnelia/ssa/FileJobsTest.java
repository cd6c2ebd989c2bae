package com.talnelia.ssa;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talnelia.ssa.host.Phone;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyMergeMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyMergeRangeMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.RegionsInputMenuItem;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.UsbAttach;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the files, presets, merges and kept settings, run from the started app as a user
 * runs them (a device stand-in plugged in over USB where a job needs a trace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class FileJobsTest {
    private final File _data = Environment.getExternalStorageDirectory();
    private Phone _phone = new Phone();

    @After
    public void close() {
        _phone.close();
    }

    /** A preset and a TG preset are saved to and loaded from their own folders; the data folder gets no file. */
    @Test
    public void presetsAreSavedAndLoadedInTheirOwnFolders() throws Exception {
        _phone.startOverUsb(Phone.device(9, "12-34-56"), R.string.tracking_generator_device_name);
        AndroidSettingsManager settings = _phone.settings();
        File presets = folder("presets"), tgPresets = folder("tg");
        settings.setPresetRootDirectory(presets.getPath());
        settings.setTrackingGeneratorPresetRootDirectory(tgPresets.getPath());
        assertTrue(_phone.run(8000, () -> !Phone.trace().isEmpty()));
        double centre = settings.getCenter();
        _phone.press(R.id.action_bar_menu);
        go("FileMenu", "Presets");

        save("SavePreset", "p1");
        assertTrue(new File(presets, "p1.prd").length() > 0);
        settings.setCenter(1900);
        open("p1.prd");
        assertEquals("p1", _phone.text(R.id.regionFileNameTextView));
        _phone.press(R.id.loadRegionFileButton);
        assertTrue(_phone.run(4000, () -> settings.getCenter() == centre));

        go("Generator", "TrackingGeneratorPresets");
        save("SaveTrackingGeneratorPreset", "t1");
        assertTrue(new File(tgPresets, "t1.tgp").length() > 0);
        settings.setCenter(1900);
        open("t1.tgp");
        assertEquals("t1", _phone.text(R.id.fileNameTextView));
        _phone.press(R.id.loadFileButton);
        assertTrue(_phone.run(4000, () -> settings.getCenter() == centre));
        assertEquals("[presets, tg]", names(_data));
    }

    /** Reset settings brings the centre back and keeps every root folder, the TG presets one too. */
    @Test
    public void resetSettingsKeepsTheFolders() throws Exception {
        _phone.start();
        AndroidSettingsManager settings = _phone.settings();
        settings.setTrackingGeneratorPresetRootDirectory(folder("tg").getPath());
        settings.setPresetRootDirectory(folder("presets").getPath());
        settings.setCenter(1900);
        _phone.press(R.id.action_bar_menu);
        go("FileMenu", "Presets");
        _phone.tap("ResetPresetFile");
        _phone.press(R.id.resetItemButton);

        assertTrue(_phone.run(2000, () -> settings.getCenter() != 1900));
        assertEquals(folder("tg").getPath(), settings.getTrackingGeneratorPresetRootDirectory());
        assertEquals(folder("presets").getPath(), settings.getPresetRootDirectory());
    }

    /** A new merge: a range ticked in its Ranges box shows in its rows; Remove through Edit deletes it from the list. */
    @Test
    public void mergeRangesAndRemovalThroughEdit() throws Exception {
        _phone.start();
        _phone.press(R.id.action_bar_menu);
        _phone.tap("FrequencyMerges");
        _phone.tap("CreateFrequencyMergesFile");
        assertTrue(_phone.run(3000, () -> _phone.page().model.id.equals("FrequencyMergeSettings")));

        CheckBox box = (CheckBox) ((LinearLayout) ((RegionsInputMenuItem) _phone.item("FrequencyMergeRegions")).getChildAt(0)).getChildAt(0);
        box.performClick();
        assertTrue(_phone.run(2000, () -> rows(FrequencyMergeRangeMenuItem.class).size() == 1));
        assertTrue(Phone.texts(rows(FrequencyMergeRangeMenuItem.class).get(0)).contains("890 MHz"));

        go("FrequencyMerges");
        open("merge001.fmf");
        _phone.press(R.id.editFrequencyMergeButton);
        assertTrue(_phone.run(3000, () -> _phone.page().model.id.equals("FrequencyMergeSettings")));
        _phone.tap("FrequencyMergeRemove");
        _phone.press(R.id.removeItemButton);
        assertTrue(_phone.run(3000, () -> _phone.page().model.id.equals("FrequencyMerges")));
        _phone.run(1000, () -> false);
        assertFalse(new File(_data, "merge001.fmf").exists());
        assertTrue(rows(FrequencyMergeMenuItem.class).isEmpty());
    }

    /** A merge file copied in with a line that is not two whole numbers opens with the ranges above that line. */
    @Test
    public void mergeFileWithADecimalLineOpens() throws Exception {
        Files.write(new File(_data, "merge001.fmf").toPath(), "900000000-950000000\r\n1000000000.5-1100000000\r\n".getBytes());
        _phone.start();
        _phone.press(R.id.action_bar_menu);
        _phone.tap("FrequencyMerges");
        open("merge001.fmf");
        assertTrue(_phone.run(2000, () -> _phone.text(R.id.startFrequencyMergeContentTextView).equals("900 MHz")));
    }

    /** Centre, span and regions stay for a second main screen of the process and for a new process. */
    @Test
    public void settingsAreKeptForTheNextMainScreen() throws Exception {
        _phone.start();
        _phone.settings().setSpan(20);
        _phone.settings().setCenter(1900);
        _phone.press(R.id.action_bar_menu);
        _phone.tap("Regions");
        _phone.tap("AddRegion");
        int regions = _phone.settings().getFrequencyBands().size();
        _phone.close();

        _phone.start();
        shows("1.9 GHz", "20 MHz", regions);
        _phone.controller.recreate();
        _phone.main = _phone.controller.get();
        shows("1.9 GHz", "20 MHz", regions);
        _phone.close();

        _phone = new Phone();
        _phone.start();
        shows("1.9 GHz", "20 MHz", regions);
    }

    private void shows(String centre, String span, int regions) throws InterruptedException {
        assertTrue(_phone.run(4000, () -> _phone.text(R.id.centerTextView).equals(centre)));
        assertEquals(span, _phone.text(R.id.spanTextView));
        assertEquals(regions, _phone.settings().getFrequencyBands().size());
    }

    private void save(String button, String name) throws InterruptedException {
        _phone.tap(button);
        ((EditText) _phone.main.findViewById(R.id.fileNameEditText)).setText(name);
        _phone.press(R.id.saveFileButton);
        _phone.run(1000, () -> false);
    }

    /** Goes back to the drawer's first page, then taps these buttons in turn. */
    private void go(String... buttons) throws InterruptedException {
        while (!_phone.page().model.id.equals("Root")) {
            _phone.main.onBackPressed();
            _phone.run(500, () -> false);
        }
        for (String button : buttons) _phone.tap(button);
    }

    /** Taps the file row of this name on the drawer's page. */
    private void open(String name) throws InterruptedException {
        rows(MenuItem.class).stream().filter(row -> row.getModel().id.equals(name)).findFirst().get().performClick();
        _phone.run(1000, () -> false);
    }

    /** The rows of this kind the drawer's page shows. */
    private <T> List<T> rows(Class<T> kind) {
        List<T> rows = new ArrayList<>();
        LinearLayout items = ReflectionHelpers.getField(_phone.page(), "_pageItemsLayout");
        for (int i = 0; i < items.getChildCount(); i++) {
            if (kind.isInstance(items.getChildAt(i))) rows.add(kind.cast(items.getChildAt(i)));
        }
        return rows;
    }

    private File folder(String name) {
        File folder = new File(_data, name);
        folder.mkdirs();
        return folder;
    }

    private static String names(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
