/*
 * Robolectric tests that open three input pages of the menu in a live MainActivity and drive them
 * as a user would: the colour picker for a region, the directory browser and the region location
 * tree. Each test starts a new activity, reads its AndroidSettingsManager by reflection and
 * navigates with a message to the menu manager's handler. It then taps an item so its input panel
 * slides in and checks that choices made on the panel land in the settings. Main-looper work is
 * drained with idle after each step, and openItem advances the clock one second so the panel's
 * delayed appearance completes.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.talnelia.ssa.MainActivity;
import com.talnelia.ssa.R;
import com.talnelia.ssa.fileBrowser.FileArrayAdapter;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuFragments.BaseMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.MenuFragment;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class InputFragmentsTest {
    /**
     * Gives the directory test a throwaway file tree that JUnit deletes after each test.
     */
    @Rule
    public final TemporaryFolder _folder = new TemporaryFolder();

    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;
    private AndroidSettingsManager _settings;

    @Before
    public void startTheApp() {
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
        _settings = getField(_activity, "_settingManager");
        idle();
    }

    @After
    public void closeTheApp() {
        _controller.pause().stop().destroy();
    }

    /** The colour page shows the region's colour, and OK hands the colour picked by touch to RegionColor. */
    @Test
    public void colourInputHandsThePickedColourToItsSetting() {
        // The global bands are loaded so that a band at index 1 exists; its id tells
        // RegionSettings which region to edit.
        _settings.setRegionsLocation("global");
        _settings.initFrequencyBands();
        int regionId = _settings.getFrequencyBands().get(1).id;
        navigate(BaseMenuFragment.JUMP_TO_REGION_EDIT_MESSAGE, "RegionSettings", regionId);
        // Read before the page opens, so the old-colour panel can be checked against it.
        int before = _settings.getRegionColor();
        openItem("RegionColor");

        ColorPickerView picker = _activity.findViewById(R.id.colorpickerview__color_picker_view);
        ColorPanelView oldPanel = _activity.findViewById(R.id.colorpickerview__color_panel_old);
        ColorPanelView newPanel = _activity.findViewById(R.id.colorpickerview__color_panel_new);
        assertEquals(before, oldPanel.getColor());
        // The touch below lands at a fraction of the picker's size, which only means something
        // once the picker has been laid out.
        assertTrue(picker.getWidth() > 0 && picker.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        // A single press at 30% of the width and 60% of the height picks a colour; the colour must
        // differ from the start colour and show in the new-colour panel.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                picker.getWidth() * 0.3f, picker.getHeight() * 0.6f, 0));
        int picked = picker.getColor();
        assertNotEquals(before, picked);
        assertEquals(picked, newPanel.getColor());

        // OK must store the picked colour both as RegionColor and on the band being edited.
        _activity.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(picked, _settings.getRegionColor());
        assertEquals(picked, _settings.getFrequencyBandById(regionId).getColor());
    }

    /** The directory page lists folders then files under "...", a folder row goes down and "..." goes up, each move stored in the setting. */
    @Test
    public void directoryInputListsAFolderAndMovesUpAndDown() throws Exception {
        // The directory page reads the file system, so both storage permissions are granted to the
        // application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = _folder.getRoot();
        File inner = _folder.newFolder("b_folder");
        _folder.newFolder("A_folder");
        _folder.newFile("z.txt");
        _folder.newFile("m.dat");
        // A file inside b_folder is checked after moving down into it.
        assertTrue(new File(inner, "inner.txt").createNewFile());
        _settings.setFileRootDirectory(root.getPath());
        navigate(BaseMenuFragment.JUMP_TO_FRAGMENT_MESSAGE, "DataFileMenu", 0);
        openItem("FileRootDirectory");

        ListView list = _activity.findViewById(R.id.fileListView);
        // "..." comes first, then the folders, then the files, each group in name order.
        assertEquals(Arrays.asList("...", "A_folder", "b_folder", "m.dat", "z.txt"), names(list));
        // Building the row for position 2 checks that the row layout shows the entry's name.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("b_folder", ((TextView) row.findViewById(R.id.fileViewName)).getText().toString());

        // Position 3 is m.dat, a file, and clicking it leaves the stored directory where it was.
        list.performItemClick(null, 3, 0);
        idle();
        assertEquals(root.getPath(), _settings.getFileRootDirectory());

        // Position 2 is b_folder; clicking it moves down, and the list then holds only "..." and
        // inner.txt.
        list.performItemClick(null, 2, 0);
        idle();
        assertEquals(inner.getPath(), _settings.getFileRootDirectory());
        assertEquals(Arrays.asList("...", "inner.txt"), names(list));

        // "..." at position 0 moves back up to the root, which lists its five entries again.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(root.getPath(), _settings.getFileRootDirectory());
        assertEquals(5, names(list).size());
    }

    /** The location page builds the region tree; Apply does nothing until a location is chosen, then stores the chosen one. */
    @Test
    public void regionsLocationInputBuildsTheTreeAndAppliesTheChoice() throws Exception {
        _settings.setRegionsLocation("global");
        navigate(BaseMenuFragment.JUMP_TO_FRAGMENT_MESSAGE, "Regions", 0);
        openItem("RegionsLocation");
        ViewGroup panel = _activity.findViewById(R.id.regionsLocationPanel);
        // Waits up to about five seconds, sleeping 10 ms and draining the main looper each round,
        // until the panel has its first child.
        for (int wait = 0; wait < 500 && panel.getChildCount() == 0; wait++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(row(panel, "global"));
        View apply = _activity.findViewById(R.id.applyRegionLocationButton);
        // Apply with no row chosen leaves the location at global.
        apply.performClick();
        idle();
        assertEquals("global", _settings.getRegionsLocation());

        // Each row is looked up only after the click before it has been handled, going from ru
        // down to ru_mow.
        for (String location : new String[]{"ru", "ru_0", "ru_mow"}) {
            View row = row(panel, location);
            assertNotNull(location, row);
            row.performClick();
            idle();
        }
        apply.performClick();
        idle();
        assertEquals("ru_mow", _settings.getRegionsLocation());
    }

    /** The clickable row of the tree node whose text is the location's title. */
    private static View row(View view, String location) {
        // A TextView matches when its text equals the title StringManager gives for the location;
        // the search climbs from it to the first ancestor with a click listener. Children are
        // searched depth first, and the first match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString()
                .equals(StringManager.instance().getString(location))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), location);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        // The list's adapter is a FileArrayAdapter; the names come from its items in display
        // order.
        FileArrayAdapter adapter = (FileArrayAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * Like opening a page, but also sends ITEM_ID so a page such as RegionSettings knows which
     * item to edit; pages that need none get 0.
     */
    private void navigate(int code, String page, int itemId) {
        Handler navigation = getField(getField(_activity, "_menuManager"), "_fragmentMessageHandler");
        Message message = navigation.obtainMessage(code);
        Bundle data = new Bundle();
        data.putString(BaseMenuFragment.NEW_FRAGMENT_NAME, page);
        data.putInt(BaseMenuFragment.ITEM_ID, itemId);
        message.setData(data);
        navigation.sendMessage(message);
        idle();
    }

    /** Taps the page's item as the user does; the input panel slides in. */
    private void openItem(String id) {
        // Only the page in front, in the menu_frame container, is searched.
        MenuFragment page = (MenuFragment) _activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        List<View> items = getField(page, "_components");
        for (View item : items) {
            if (item instanceof MenuItem && ((MenuItem) item).getModel().id.equals(id)) {
                item.performClick();
            }
        }
        // Advances the looper clock by one second so the panel's delayed slide-in runs to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
