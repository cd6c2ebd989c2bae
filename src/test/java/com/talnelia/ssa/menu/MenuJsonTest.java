/*
 * Robolectric tests that start the whole MainActivity and check the menu built from the menu JSON
 * resource. They check that every page is created and can be reached, that each item id names real
 * SettingsManager methods for its type, that choosing a location builds the expected band lists,
 * and that a region title typed through a soft keyboard input connection reaches the settings.
 * Each test gets a new activity from startTheApp and the page fragments read by reflection from
 * the menu manager. Helpers navigate by posting jump messages to the manager's handler, then drain
 * the main looper with idle so posted work and fragment transactions finish before any assertion.
 * Views are matched to items by model identity within the views a fragment keeps in its
 * _components field.
 */
package com.talnelia.ssa.menu;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.talnelia.ssa.MainActivity;
import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.menu.fragments.menuFragments.BaseMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.MenuFragment;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.talnelia.ssa.lib.menu.enums.PageItemTypeEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class MenuJsonTest {
    /** The SettingsManager members each item type reaches by reflection ("return:name(parameter)"), {id} and {onClick} from the item. */
    private static final Map<Integer, String> ACCESSORS = new HashMap<>();

    static {
        // The trailing space lets a type-specific getter be appended directly, and the later split
        // on single spaces gives one accessor per entry: for an item with id Abc a frequency type
        // checks setAbc(double), getMinAbc(), getMaxAbc() and getAbcLongValue().
        String keyboard = "set{id}(double) double:getMin{id}() double:getMax{id}() ";
        for (int type : new int[]{FREQUENCY_INPUT, FREQUENCY_OFFSET_INPUT, FREQUENCY_K_INPUT}) {
            ACCESSORS.put(type, keyboard + "long:get{id}LongValue()");
        }
        for (int type : new int[]{AMPLITUDE_INPUT, AMPLITUDE_M_INPUT, AMPLITUDE_STEP_INPUT, AMPLITUDE_DECIMAL_INPUT,
                POWER_DECIMAL_INPUT, DOUBLE_INPUT, TIME_INPUT}) {
            ACCESSORS.put(type, keyboard + "double:get{id}()");
        }
        ACCESSORS.put(UNSIGNED_INTEGER_INPUT, keyboard + "int:get{id}()");
        ACCESSORS.put(BOOLEAN_INPUT, "set{id}(boolean) boolean:get{id}()");
        ACCESSORS.put(SHOW_REGIONS_BOOLEAN_INPUT, "set{id}(boolean) boolean:get{id}()");
        ACCESSORS.put(ADVANCED_BOOLEAN_INPUT, "set{id}(int) int:get{id}()");
        ACCESSORS.put(COLOR_INPUT, "set{id}(int) int:get{id}()");
        // The return type is compared by simple name, so these getters must be declared as HashMap
        // exactly, not as Map.
        ACCESSORS.put(ENUM_INPUT, "set{id}(int) int:get{id}() HashMap:get{id}Enum()");
        ACCESSORS.put(RESET_ENUM_INPUT, "set{id}(int) int:get{id}() HashMap:get{id}Enum()");
        ACCESSORS.put(TEXT_INPUT, "set{id}(String) String:get{id}()");
        ACCESSORS.put(DIRECTORY_INPUT, "set{id}(String) String:get{id}() String:get{id}Default()");
        ACCESSORS.put(REGIONS_LOCATION_INPUT, "String:get{id}()");
        // {onClick}() makes the item's onClick string itself a parameterless method name; a null
        // onClick becomes the text null(), which still parses in found but matches no method.
        ACCESSORS.put(AUTO_INPUT, "setAuto{id}(boolean) boolean:getAuto{id}() {onClick}()");
        ACCESSORS.put(UP_AND_DOWN_INPUT, "inc{id}() dec{id}() int:get{id}()");
        ACCESSORS.put(TRACE_INPUT, "boolean:get{id}() int:get{id}Count() int:get{id}MinCount() int:get{id}MaxCount() "
                + "inc{id}Base() dec{id}Base() start{onClick}() stop{onClick}()");
        // Voltage items are only read here, so no setter is required.
        ACCESSORS.put(VOLTAGE_FRAGMENT, "double:get{id}()");
    }

    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;
    private List<MenuFragment> _pages;

    @Before
    public void startTheApp() {
        // setup() takes the activity through create, start and resume and makes it visible.
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
        // Drains posts queued during startup so the menu manager's fragments exist before they are
        // read.
        idle();
        // Nested reflection reads the menu manager's private list of page fragments, in the
        // manager's own order.
        _pages = getField(getField(_activity, "_menuManager"), "_menuFragments");
    }

    @After
    public void closeTheApp() {
        // Ends each test by driving the activity through pause, stop and destroy, in that
        // lifecycle order.
        _controller.pause().stop().destroy();
    }

    /** Every page of the menu JSON is built, opens as its fragment with a view for each item, and its page buttons open their pages. */
    @Test
    public void everyPageOpensWithAViewForEachItem() throws Exception {
        // The menu JSON is split over two string resources; joined, they give one document whose
        // items array must have exactly as many entries as there are pages.
        String json = _activity.getString(R.string.menu_json_start) + _activity.getString(R.string.menu_json_end);
        assertEquals(new JSONObject(json).getJSONArray("items").length(), _pages.size());
        // The app opens on the Root page.
        assertEquals("Root", shown().model.id);
        Map<String, MenuFragment> byId = new HashMap<>();
        for (MenuFragment page : _pages) {
            // Map.put returns the earlier value for a key, so anything but null means two pages
            // share an id.
            assertEquals("one page per id", null, byId.put(page.model.id, page));
        }
        // The path is relative, so MenuManager's source is read from the working directory the
        // tests run in.
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/talnelia/ssa/menu/MenuManager.java")), StandardCharsets.UTF_8);
        // Each pageModel.id.contentEquals("X") in MenuManager marks a page id with its own
        // handling; that page must exist and be built as a class other than plain MenuFragment.
        Matcher ownFragment = Pattern.compile("pageModel\\.id\\.contentEquals\\(\"(\\w+)\"\\)").matcher(source);
        while (ownFragment.find()) {
            // The captured id serves as the failure message.
            assertNotNull(ownFragment.group(1), byId.get(ownFragment.group(1)));
            assertNotEquals(ownFragment.group(1), MenuFragment.class, byId.get(ownFragment.group(1)).getClass());
        }

        for (MenuFragment page : _pages) {
            // Each page is opened by a jump message and must then be the fragment in front, or
            // Root when none of its items is visible.
            open(page.model.id);
            assertShown(page, byId);
            for (PageItemModel item : page.model.items) {
                assertNotNull(page.model.id + "/" + item.id, viewOf(page, item));
            }
            for (PageItemModel item : page.model.items) {
                if (item.type == MENU_BUTTON) {
                    // The page is reopened before every button because the previous click
                    // navigated away from it.
                    open(page.model.id);
                    viewOf(page, item).performClick();
                    idle();
                    // A menu button's onClick holds the id of the page it opens.
                    assertNotNull(page.model.id + "/" + item.id, byId.get(item.onClick));
                    assertShown(byId.get(item.onClick), byId);
                }
            }
        }
    }

    /** Every item id finds the SettingsManager getters and setters that its item type calls by reflection. */
    @Test
    public void everyReflectedItemIdFindsItsAccessors() {
        // Counting the checks keeps the test from passing with nothing checked, for example if no
        // item type matched a key of ACCESSORS.
        int checked = 0;
        List<String> missing = new ArrayList<>();
        for (MenuFragment page : _pages) {
            for (PageItemModel item : page.model.items) {
                // Types without an entry are not reached by reflection and are skipped.
                if (!ACCESSORS.containsKey(item.type)) {
                    continue;
                }
                for (String accessor : ACCESSORS.get(item.type).replace("{id}", item.id)
                        .replace("{onClick}", "" + item.onClick).split(" ")) {
                    checked++;
                    if (!found(accessor)) {
                        missing.add(page.model.id + "/" + item.id + ": " + accessor);
                    }
                }
            }
        }
        assertTrue(checked > 100);
        // Comparing with an empty list makes one failure report every missing accessor at once,
        // each as page/item: accessor.
        assertEquals(new ArrayList<String>(), missing);
    }

    /** A location's band list is the global bands, then its own, then each parent's. */
    @Test
    public void choosingALocationGivesGlobalOwnAndParentBands() throws Exception {
        // The activity's settings object is read from its private _settingManager field.
        SettingsManager settings = getField(_activity, "_settingManager");
        List<String> global = bandsOf(settings, "global");
        List<String> russia = bandsOf(settings, "ru");
        // Counts the bands that belong to the ru location itself, from its own resource.
        int ownBands = new JSONArray(_activity.getString(R.string.frequency_band_ru_json)).length();

        assertTrue(global.size() > 0 && ownBands > 0);
        // The ru list is the global bands followed by ru's own, so no parent adds any band for ru.
        assertEquals(global.size() + ownBands, russia.size());
        assertEquals(global, russia.subList(0, global.size()));
        // ru_mow adds no bands of its own and inherits exactly the ru list.
        assertEquals(russia, bandsOf(settings, "ru_mow"));
        // An unknown location falls back to the global bands alone.
        assertEquals(global, bandsOf(settings, "no_such_location"));
        // After the last rebuild, band ids run 0, 1, 2, … in list order.
        for (int i = 0; i < settings.getFrequencyBands().size(); i++) {
            assertEquals(i, settings.getFrequencyBands().get(i).id);
        }
    }

    /** A region title typed in the drawer and ended with the soft keyboard's Enter is saved as typed, on one line. */
    @Test
    public void softEnterSavesATypedRegionTitle() {
        SettingsManager settings = getField(_activity, "_settingManager");
        // Regions is opened directly; its AddRegion item then leads to RegionSettings.
        open("Regions");
        tap("AddRegion");
        assertEquals("RegionSettings", shown().model.id);
        tap("RegionTitle");
        // The text field is the private _editText of the RegionTitle item view.
        EditText field = getField(itemView("RegionTitle"), "_editText");
        // the user touches the field in the focused window, and the soft keyboard types into it
        _controller.windowFocusChanged(true);
        field.requestFocus();
        // onCreateInputConnection fills this EditorInfo with the field's imeOptions, read for the
        // Enter branch below.
        EditorInfo editor = new EditorInfo();
        InputConnection keyboard = field.onCreateInputConnection(editor);
        // Selecting the whole text first makes the commit replace any preset title instead of
        // appending to it.
        keyboard.setSelection(0, field.length());
        keyboard.commitText("Band A", 1);
        // The keyboard's Enter: a line break where the field takes several lines, the field's action otherwise.
        if ((editor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            keyboard.commitText("\n", 1);
        } else {
            // Masking keeps only the action id, such as done or next, which performEditorAction
            // hands to the field's action listener.
            keyboard.performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        idle();

        // The stored title must equal the typed text, with no line break added by Enter.
        assertEquals("Band A", settings.getRegionTitle());
    }

    /**
     * Leaves the settings at the given location, rebuilds the band list and returns each band as
     * "title start-stop", so lists compare by content rather than by object.
     */
    private static List<String> bandsOf(SettingsManager settings, String location) {
        settings.setRegionsLocation(location);
        settings.initFrequencyBands();
        List<String> bands = new ArrayList<>();
        for (FrequencyBand band : settings.getFrequencyBands()) {
            bands.add(band.title + " " + band.startFrequency + "-" + band.stopFrequency);
        }
        return bands;
    }

    /**
     * Parses "return:name(params)": group 1 is the optional return type's simple name, group 2 the
     * method name and group 3 the comma-joined simple names of the parameter types.
     * "double:getMinAbc()" needs a public method getMinAbc, inherited ones included, with no
     * parameters (joined as "") returning double; without a prefix, as for setters, any return
     * type passes.
     */
    private static boolean found(String accessor) {
        Matcher parts = Pattern.compile("(?:(\\w+):)?(\\w+)\\((\\w*)\\)").matcher(accessor);
        // A malformed accessor string fails here, with itself as the message.
        assertTrue(accessor, parts.matches());
        for (Method method : SettingsManager.class.getMethods()) {
            if (method.getName().equals(parts.group(2))
                    && Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName)
                    .collect(Collectors.joining(",")).equals(parts.group(3))
                    && (parts.group(1) == null || method.getReturnType().getSimpleName().equals(parts.group(1)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the menu manager's own handler a JUMP_TO_FRAGMENT_MESSAGE naming the page, the same
     * route the app's navigation uses, then idles so the fragment change completes.
     */
    private void open(String pageId) {
        Handler navigation = getField(getField(_activity, "_menuManager"), "_fragmentMessageHandler");
        Message message = navigation.obtainMessage(BaseMenuFragment.JUMP_TO_FRAGMENT_MESSAGE);
        Bundle data = new Bundle();
        data.putString(BaseMenuFragment.NEW_FRAGMENT_NAME, pageId);
        message.setData(data);
        navigation.sendMessage(message);
        idle();
    }

    /** Taps the item or button of the page in front and lets the app answer. */
    private void tap(String id) {
        itemView(id).performClick();
        idle();
    }

    /**
     * Looks the id up only on the page in front and fails with an AssertionError naming that page
     * when the id is not there.
     */
    private View itemView(String id) {
        for (PageItemModel item : shown().model.items) {
            if (item.id.equals(id)) {
                return viewOf(shown(), item);
            }
        }
        throw new AssertionError("no " + id + " on " + shown().model.id);
    }

    /**
     * MenuButton exposes its model as a field and every other view is taken as a MenuItem with
     * getModel; matching is by identity with the given model, and null means the page built no
     * view for the item.
     */
    private static View viewOf(MenuFragment page, PageItemModel item) {
        List<View> views = getField(page, "_components");
        for (View view : views) {
            if ((view instanceof MenuButton ? ((MenuButton) view).model : ((MenuItem) view).getModel()) == item) {
                return view;
            }
        }
        return null;
    }

    /** A page left with no visible item gives way to Root, as MenuManager's visibility handler does. */
    private void assertShown(MenuFragment page, Map<String, MenuFragment> byId) {
        // The page id is the failure message.
        assertSame(page.model.id, page.getVisibleItemsCount() == 0 ? byId.get("Root") : page, shown());
    }

    private MenuFragment shown() {
        // The page in front is whatever fragment the support manager holds in the menu_frame
        // container.
        return (MenuFragment) _activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    private static void idle() {
        // Runs every task already queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
