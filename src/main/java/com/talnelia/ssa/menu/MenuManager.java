/*
 * Builds the side-menu pages from a JSON description, shows one page at a time in a fragment
 * container, and turns what the pages ask for into direct calls on the settings manager or into
 * outgoing message codes. initMenu must run first. It stores the layout, fragment manager, drawer
 * and settings manager, registers three handlers with the settings manager, parses the pages,
 * registers the keys of hidden items and creates one fragment per page. Pages report to
 * _fragmentMessageHandler, which switches pages through selectMenuFragment, animates the width of
 * the parent layout, or forwards codes through sendMenuMessage to the handler given to
 * initHandler. _currentMenuFragment is the shared state that most public methods read and act on.
 */
package com.talnelia.ssa.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.MenuParser;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.menu.models.PageModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.menuFragments.BaseMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.FeaturesStoreMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.FileMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.FrequencyMergeSettingsFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.FrequencyMergesMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.MarkersMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.MenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.PresetFileMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.RegionFileMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.RegionMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.RegionSettingsFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.ServerMessageMenuFragment;
import com.talnelia.ssa.menu.fragments.menuFragments.TrackingGeneratorPresetFileMenuFragment;

import java.io.File;
import java.util.ArrayList;

public class MenuManager {

    /**
     * Bundle keys for a file name and file type. They are read from incoming page messages (save,
     * load and delete cases) and written into the outgoing messages built by the save and load
     * helpers.
     */
    public static final String FILE_NAME = "fileName";
    public static final String FILE_TYPE = "fileType";
    /**
     * Outgoing codes, posted only to the handler set by initHandler and never to
     * _fragmentMessageHandler, so their values do not clash with the literal case numbers that
     * handler switches on. They are listed out of numeric order but every value is distinct, so a
     * receiver can switch on them.
     */
    public static final int SHOW_TRACE_SERVICE_BUTTON_MESSAGE = 11;
    public static final int HIDE_TRACE_SERVICE_BUTTON_MESSAGE = 12;
    public static final int INSTALL_NEW_VERSION_MESSAGE = 13;
    public static final int CALIBRATE_MESSAGE = 14;
    public static final int WRITE_ANALYZER_CALIBRATION_MESSAGE = 15;
    public static final int AUTO_CALIBRATE_MESSAGE = 17;
    public static final int REF_CLK_CALIBRATE_MESSAGE = 18;
    public static final int CALIBRATE_ADC_MESSAGE = 19;
    public static final int WRITE_ADC_CALIBRATION_MESSAGE = 20;
    public static final int RESET_REFERENCE_CLOCK_CALIBRATION_MESSAGE = 21;
    public static final int RESET_ADC_CALIBRATION_MESSAGE = 22;
    public static final int CALIBRATE_BATTERY_MESSAGE = 23;
    public static final int RESET_BATTERY_CALIBRATION_MESSAGE = 24;
    public static final int SAVE_TRACKING_GENERATOR_PRESETS_FILE_MESSAGE = 46;
    public static final int S11_START_SHORT_CALIBRATION_MESSAGE = 37;
    public static final int S11_STOP_SHORT_CALIBRATION_MESSAGE = 38;
    public static final int S11_RESET_SHORT_CALIBRATION_MESSAGE = 39;
    public static final int S11_START_OPEN_CALIBRATION_MESSAGE = 40;
    public static final int S11_STOP_OPEN_CALIBRATION_MESSAGE = 41;
    public static final int S11_RESET_OPEN_CALIBRATION_MESSAGE = 42;
    public static final int S11_START_LOAD_CALIBRATION_MESSAGE = 43;
    public static final int S11_STOP_LOAD_CALIBRATION_MESSAGE = 44;
    public static final int S11_RESET_LOAD_CALIBRATION_MESSAGE = 45;
    public static final int UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE = 25;
    public static final int SHORT_AUTO_CALIBRATION_MESSAGE = 36;
    public static final int CALIBRATE_ADC_POINT1_MESSAGE = 33;
    public static final int CALIBRATE_ADC_POINT2_MESSAGE = 34;
    public static final int WRITE_ADC_CALIBRATION_POINTS_MESSAGE = 35;
    public static final int NORMALIZE_TRACKING_GENERATOR = 26;
    public static final int STOP_NORMALIZING_TRACKING_GENERATOR = 27;
    public static final int RESET_NORMALIZE_TRACKING_GENERATOR = 28;
    public static final int AMPLITUDE_AUTO_CALIBRATION = 31;
    public static final int GENERATOR_AUTO_CALIBRATION = 32;
    public static final int RESET_SETTINGS_MESSAGE = 8;
    public static final int SAVE_PRESETS_FILE_MESSAGE = 7;
    public static final int UPDATE_REGIONS_MESSAGE = 10;
    public static final int REMOVE_ALL_REGIONS_MESSAGE = 6;
    public static final int SAVE_REGIONS_FILE_MESSAGE = 4;
    public static final int RESET_REGIONS_MESSAGE = 5;
    public static final int UNLOAD_FILE_MESSAGE = 3;
    public static final int LOAD_FILE_MESSAGE = 2;
    public static final int SAVE_FILE_MESSAGE = 1;
    /**
     * Used together only by browseFiles, which asks the outer handler to show the page named
     * "FileBrowserFragment".
     */
    private static final String FRAGMENT_NAME = "fragmentName";
    private static final int CHANGE_FRAGMENT_MESSAGE = 0;
    protected Context _context;
    protected AndroidSettingsManager _settingsManager;
    /**
     * Page now placed in the container. It stays null until resetMenu finds a page with an empty
     * root, and is replaced on every selectMenuFragment call.
     */
    private MenuFragment _currentMenuFragment;
    private FragmentManager _fragmentManager;
    private RelativeLayout _parentLayout;
    /**
     * One fragment per parsed page, in JSON order; lookups by id in selectMenuFragment take the
     * first page whose id matches.
     */
    private ArrayList<MenuFragment> _menuFragments;
    /**
     * Container view id used only by resetMenu, where zero makes it do nothing; later page changes
     * in selectMenuFragment go into R.id.menu_frame.
     */
    private int _canvas;
    /**
     * Receiver for every outgoing code. It stays null until initHandler, and while null each send
     * helper drops its message without error.
     */
    private Handler _menuManagerMessageHandler;
    // Handles the message codes sent by the menu fragments
    private Handler _fragmentMessageHandler = new Handler(new Handler.Callback() {
        // Returns true for every handled or unknown code, and also returns true early, doing
        // nothing, while the settings manager, its context or the resources are missing, so no
        // case runs before initMenu. Case 23 is the only path that returns false, when the named
        // merge file is not an existing regular file.
        @Override
        public boolean handleMessage(Message msg) {
            if (_settingsManager == null) {
                return true;
            }
            Context context = _settingsManager.getContext();
            if (context == null) {
                return true;
            }
            Resources res = context.getResources();
            if (res == null) {
                return true;
            }
            switch (msg.what) {

                // Reads the target page id from "NewFragmentName", switches to it with an
                // animated, back-stacked transaction, then refreshes the page that became current.
                case BaseMenuFragment.JUMP_TO_FRAGMENT_MESSAGE: {

                    String _fragmentName = msg.getData().getString("NewFragmentName");
                    selectMenuFragment(_fragmentName);
                    update();
                    break;
                }
                // Shrinks the menu from full width to page width, but only when the layout is
                // exactly at full width; code 1 takes 200 ms and code 2 takes 100 ms. Say full
                // width were 600 px and page width 300 px: code 1 steps the width from 600 down to
                // 300 over 200 ms. At any other width no animation runs, yet the page still gets
                // onAnimationEnd, so it finishes the same way either way.
                case 1:
                case 2: {
                    // Both sides are cast from getDimension to int the same way, so an exact match
                    // is reliable when the width was last set from this dimension.
                    if (_parentLayout.getLayoutParams().width == (int) res.getDimension(R.dimen.menu_full_width)) {
                        long duration = 100;

                        if (msg.what == 1) {
                            duration = 200;
                        }
                        // ofInt yields Integer values; each frame writes the width into the layout
                        // parameters and passes the same width to the page so it can lay itself
                        // out to match.
                        ValueAnimator va = ValueAnimator.ofInt((int) res.getDimension(R.dimen.menu_full_width), (int) res.getDimension(R.dimen.menu_page_width));
                        va.setDuration(duration);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                if (value != null) {
                                    // The layout parameters are changed in place, so requestLayout
                                    // is what makes the new width take effect on screen.
                                    _parentLayout.getLayoutParams().width = value;
                                    _parentLayout.requestLayout();
                                    _currentMenuFragment.onAnimationUpdate(value);
                                }
                            }
                        });
                        // The page receives onAnimationEnd only if a page is current when the
                        // animator finishes.
                        va.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                if (_currentMenuFragment != null) {
                                    _currentMenuFragment.onAnimationEnd();
                                }
                            }
                        });
                        va.start();
                    } else {
                        if (_currentMenuFragment != null) {
                            _currentMenuFragment.onAnimationEnd();
                        }
                    }
                    break;
                }
                // Widens the menu from page width to full width over 200 ms. Unlike codes 1 and 2
                // this is unconditional, and because the animator starts from page width, a layout
                // at some other width snaps to page width on the first frame.
                case 3: {
                    ValueAnimator va = ValueAnimator.ofInt((int) res.getDimension(R.dimen.menu_page_width), (int) res.getDimension(R.dimen.menu_full_width));
                    va.setDuration(200);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            if (value != null) {
                                _parentLayout.getLayoutParams().width = value;
                                _parentLayout.requestLayout();
                                _currentMenuFragment.onAnimationUpdate(value);
                            }
                        }
                    });
                    va.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            if (_currentMenuFragment != null) {
                                _currentMenuFragment.onAnimationEnd();
                            }
                        }
                    });
                    va.start();
                    break;
                }
                // The "Message" string picks the action by exact, case-sensitive content. A null
                // string or one that matches no branch does nothing; only "traceButtonClick" reads
                // a further value, the int "State".
                case BaseMenuFragment.BUTTON_MESSAGE: {

                    String buttonMessage = msg.getData().getString("Message");
                    if (buttonMessage == null) {
                        break;
                    }
                    if (buttonMessage.contentEquals("addMarker")) {
                        addMarker();
                    } else if (buttonMessage.contentEquals("addRegion")) {
                        addRegion();
                    } else if (buttonMessage.contentEquals("traceButtonClick")) {
                        int state = msg.getData().getInt("State");
                        traceButtonClick(state);
                    } else if (buttonMessage.contentEquals("browseFiles")) {
                        browseFiles();
                    } else if (buttonMessage.contentEquals("update")) {
                        downloadNewVersion();
                    } else if (buttonMessage.contentEquals("autoCalibration")) {
                        autoCalibration();
                    } else if (buttonMessage.contentEquals("shortAutoCalibration")) {
                        shortAutoCalibration();
                    } else if (buttonMessage.contentEquals("calibrate")) {
                        calibrate();
                    } else if (buttonMessage.contentEquals("referenceClockCalibration")) {
                        refClockCalibration();
                    } else if (buttonMessage.contentEquals("writeAnalyzerCalibration")) {
                        writeAnalyzerCalibrate();
                    } else if (buttonMessage.contentEquals("writeGeneratorCalibration")) {
                        writeGeneratorCalibrate();
                    } else if (buttonMessage.contentEquals("calibrateADC")) {
                        calibrateADC();
                    } else if (buttonMessage.contentEquals("calibrateADCPoint1")) {
                        calibrateADCPoint1();
                    } else if (buttonMessage.contentEquals("calibrateADCPoint2")) {
                        calibrateADCPoint2();
                    } else if (buttonMessage.contentEquals("writeADCCalibration")) {
                        writeADCCalibration();
                    } else if (buttonMessage.contentEquals("writeCalibrationADCPoints")) {
                        writeADCCalibrationPoints();
                    } else if (buttonMessage.contentEquals("calibrateBatteryVoltage")) {
                        calibrateBatteryVoltage();
                    } else if (buttonMessage.contentEquals("clearDiagnosticsConsoleButtonClick")) {
                        clearDiagnosticsConsoleButtonClick();
                    } else if (buttonMessage.contentEquals("addRange")) {
                        addRange();
                    } else if (buttonMessage.contentEquals("addRangeCancel")) {
                        addRangeCancel();
                    } else if (buttonMessage.contentEquals("normalizeTrackingGenerator")) {
                        normalizeTrackingGenerator();
                    } else if (buttonMessage.contentEquals("stopNormalizingTrackingGenerator")) {
                        stopNormalizingTrackingGenerator();
                    } else if (buttonMessage.contentEquals("resetNormalizeTrackingGenerator")) {
                        resetNormalizeTrackingGenerator();
                    } else if (buttonMessage.contentEquals("amplitudeAutoCalibration")) {
                        amplitudeAutoCalibration();
                    } else if (buttonMessage.contentEquals("trackingGeneratorGeneratorAutoCalibration")) {
                        trackingGeneratorGeneratorAutoCalibration();
                    } else if (buttonMessage.contentEquals("generatorOn")) {
                        generatorOn();
                    } else if (buttonMessage.contentEquals("generatorOff")) {
                        generatorOff();
                    } else if (buttonMessage.contentEquals("s11StartShortCalibration")) {
                        s11StartShortCalibration();
                    } else if (buttonMessage.contentEquals("s11StopShortCalibration")) {
                        s11StopShortCalibration();
                    } else if (buttonMessage.contentEquals("s11ResetShortCalibration")) {
                        s11ResetShortCalibration();
                    } else if (buttonMessage.contentEquals("s11StartOpenCalibration")) {
                        s11StartOpenCalibration();
                    } else if (buttonMessage.contentEquals("s11StopOpenCalibration")) {
                        s11StopOpenCalibration();
                    } else if (buttonMessage.contentEquals("s11ResetOpenCalibration")) {
                        s11ResetOpenCalibration();
                    } else if (buttonMessage.contentEquals("s11StartLoadCalibration")) {
                        s11StartLoadCalibration();
                    } else if (buttonMessage.contentEquals("s11StopLoadCalibration")) {
                        s11StopLoadCalibration();
                    } else if (buttonMessage.contentEquals("s11ResetLoadCalibration")) {
                        s11ResetLoadCalibration();
                    }
                    break;
                }
                // Closes the left drawer, if one was supplied to initMenu.
                case 5:
                    if (_drawerLayout != null) {
                        _drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    break;
                // The active frequency band is set to "ItemId" before the page switch, so the
                // refresh that selectMenuFragment runs on the new page happens after the change.
                // The id is then handed to the page only if the new page's class is exactly
                // RegionSettingsFragment.
                case 6: {

                    String _fragmentName = msg.getData().getString("NewFragmentName");
                    int id = msg.getData().getInt("ItemId");
                    _settingsManager.setActiveFrequencyBand(id);
                    selectMenuFragment(_fragmentName);
                    // getClass().equals matches the exact class only; a subclass of
                    // RegionSettingsFragment would not receive the id.
                    if (_currentMenuFragment.getClass().equals(RegionSettingsFragment.class)) {
                        RegionSettingsFragment fragment = (RegionSettingsFragment) _currentMenuFragment;
                        fragment.setRegionId(id);
                    }
                    break;
                }
                // Forwards name and type unchanged: incoming 7 goes out as SAVE_FILE_MESSAGE,
                // value 1.
                case 7: {

                    String name = msg.getData().getString(FILE_NAME);
                    int type = msg.getData().getInt(FILE_TYPE);
                    saveFile(name, type);
                    break;
                }
                // Goes out as LOAD_FILE_MESSAGE (2) and closes the drawer.
                case 8: {

                    String name = msg.getData().getString(FILE_NAME);
                    loadFile(name);
                    break;
                }
                // Goes out as UNLOAD_FILE_MESSAGE (3).
                case 9: {

                    unloadFile();
                    break;
                }
                // Goes out as SAVE_REGIONS_FILE_MESSAGE (4) with name and type.
                case 10: {

                    String name = msg.getData().getString(FILE_NAME);
                    int type = msg.getData().getInt(FILE_TYPE);
                    saveRegionFile(name, type);
                    break;
                }
                // Goes out as RESET_REGIONS_MESSAGE (5) and closes the drawer.
                case 11: {

                    resetRegions();
                    break;
                }
                // Goes out as REMOVE_ALL_REGIONS_MESSAGE (6).
                case 12: {

                    removeAllRegions();
                    break;
                }
                // Goes out as SAVE_PRESETS_FILE_MESSAGE (7) with name and type.
                case 13: {

                    String name = msg.getData().getString(FILE_NAME);
                    int type = msg.getData().getInt(FILE_TYPE);
                    savePresetFile(name, type);
                    break;
                }
                // Goes out as RESET_SETTINGS_MESSAGE (8) and closes the drawer.
                case 14: {

                    resetSettings();
                    break;
                }
                // Goes out as UPDATE_REGIONS_MESSAGE (10).
                case 15: {

                    sendUpdateRegionsMessage();
                    break;
                }
                // Goes out as RESET_REFERENCE_CLOCK_CALIBRATION_MESSAGE (21).
                case 17: {

                    referenceClockCalibrationReset();
                    break;
                }
                // Goes out as RESET_ADC_CALIBRATION_MESSAGE (22).
                case 18: {

                    adcCalibrationReset();
                    break;
                }
                // Goes out as RESET_BATTERY_CALIBRATION_MESSAGE (24).
                case 19: {

                    batteryCalibrationReset();
                    break;
                }
                // All four codes delete the file at FILE_NAME, which must be present because new
                // File throws NullPointerException on a null path. Only code 20 first compares the
                // base name with the loaded file: for "/data/trace1" it checks "trace1", and on a
                // match sends UNLOAD_FILE_MESSAGE before deleting.
                case 20:
                case 21:
                case 22:
                case 26: {

                    String name = msg.getData().getString(FILE_NAME);
                    if (msg.what == 20) {
                        File file = new File(name);
                        if (_settingsManager.isLoadedFile(file.getName())) {
                            unloadFile();
                        }
                    }
                    // Refreshes the current page only when the file existed and was actually
                    // deleted.
                    removeFile(name);
                    break;
                }
                // "ItemName" is resolved under the frequency-merge root directory, so root "/m"
                // and name "a" give "/m/a". The editable merge file is set before the page switch,
                // and the new page receives the file when it is exactly a
                // FrequencyMergeSettingsFragment. A null name does nothing and returns true; a
                // missing file returns false without switching pages.
                case 23: {

                    String _fragmentName = msg.getData().getString("NewFragmentName");
                    String fileName = msg.getData().getString("ItemName");
                    if (fileName != null) {
                        File file = new File(_settingsManager.getFrequencyMergesRootDirectory() + "/" + fileName);
                        if (file.exists() && file.isFile()) {
                            _settingsManager.setEditableFrequencyMergeFile(file);
                            selectMenuFragment(_fragmentName);

                            if (_currentMenuFragment.getClass().equals(FrequencyMergeSettingsFragment.class)) {

                                FrequencyMergeSettingsFragment fragment = (FrequencyMergeSettingsFragment) _currentMenuFragment;
                                fragment.setFrequencyMergeFile(file);
                            }
                        } else {
                            return false;
                        }
                    }
                    break;
                }
                // Goes out as UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE (25).
                case 24: {

                    unloadFrequencyMergeFile();
                    break;
                }
                // Goes out as SAVE_TRACKING_GENERATOR_PRESETS_FILE_MESSAGE (46) with name and
                // type.
                case 25: {

                    String name = msg.getData().getString(FILE_NAME);
                    int type = msg.getData().getInt(FILE_TYPE);
                    saveTrackingGeneratorPresetFile(name, type);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Registered with the settings manager in initMenu; code 3 refreshes the current page and
     * every other code is ignored.
     */
    private Handler _needUpdateMenuHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:

                    update();
                    break;
                default:
                    break;
            }

            return true;
        }
    });
    /**
     * Registered in initMenu; code 10 re-evaluates item visibility and refreshes every page.
     */
    private Handler _enterSecretKeyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    updateItemVisible();
                    break;
                default:
                    break;
            }

            return true;
        }
    });
    /**
     * Registered in initMenu; code 12 does the same visibility pass as the secret-key handler.
     */
    private Handler _versionChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    updateItemVisible();
                    break;
                default:
                    break;
            }

            return true;
        }
    });
    /**
     * May be null; every closeDrawer call in this class checks it first.
     */
    private DrawerLayout _drawerLayout;
    /**
     * msg.obj is the page whose visible items changed. When that page is the current one and it
     * now has no visible items, the menu falls back to "Root": a page whose only two items both
     * become hidden reports a count of 0 and the user is sent to Root. A null obj or a change on
     * another page does nothing.
     */
    private Handler _itemsVisibleChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MenuFragment menuFragment = (MenuFragment) msg.obj;

            if (menuFragment != null) {

                int visibleItemsCount = _currentMenuFragment.getVisibleItemsCount();
                if (_currentMenuFragment.equals(menuFragment) && visibleItemsCount == 0) {
                    try {
                        // If the empty page is Root itself it stays shown. Any exception while
                        // reading the id or switching pages is swallowed, leaving the current page
                        // as it was.
                        if (!_currentMenuFragment.model.id.contentEquals("Root")) {
                            selectMenuFragment("Root");
                            update();
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            return true;
        }
    });

    /**
     * Fields are stored first because createMenu, the handlers and resetMenu all read them.
     * Hidden-item keys are registered before any fragment is created. An exception thrown while
     * building pages is swallowed, so initMenu returns normally even if no page ended up shown.
     */
    public void initMenu(String pageJson, int canvas, RelativeLayout parentLayout, FragmentManager fragmentManager, DrawerLayout drawerLayout, Context context, AndroidSettingsManager settingsManager) {

        _canvas = canvas;
        _parentLayout = parentLayout;
        _drawerLayout = drawerLayout;
        _settingsManager = settingsManager;
        _fragmentManager = fragmentManager;
        _context = context;
        _settingsManager.initNeedUpdateMenuHandler(_needUpdateMenuHandler);
        _settingsManager.initVersionChangedHandler(_versionChangedHandler);
        _settingsManager.initEnterSecretKeyHandler(_enterSecretKeyHandler);
        MenuParser menuParser = new MenuParser();
        ArrayList<PageModel> pageModels = menuParser.parse(pageJson);
        initMenuSecretKeys(pageModels);
        try {
            createMenu(pageModels);
        } catch (Exception ex) {
        }
    }

    /**
     * For each hidden item on each page, registers its open key with the settings manager; pages
     * with a null item list are skipped. An openKey of -1 is replaced by the fixed value 3.14 in
     * the parsed model itself, so the fragments built later see the replaced key. Each hidden item
     * adds its key once, so a key shared by several items is added several times.
     */
    private void initMenuSecretKeys(ArrayList<PageModel> pageModels) {
        for (int page = 0; page < pageModels.size(); page++) {
            PageModel model = pageModels.get(page);
            if (model.items == null) {
                continue;
            }
            for (int item = 0; item < model.items.size(); item++) {
                PageItemModel itemModel = model.items.get(item);
                if (itemModel.hidden) {
                    if (itemModel.openKey == -1) {
                        itemModel.openKey = 3.14;
                    }
                    _settingsManager.addSecretKey(itemModel.openKey);
                }
            }
        }
    }

    /**
     * May be called before or after initMenu; until it is, every outgoing message is dropped.
     */
    public void initHandler(Handler menuManagerMessageHandler) {
        _menuManagerMessageHandler = menuManagerMessageHandler;
    }

    /**
     * Returns without creating any page when the models, context or settings manager are missing;
     * in that case the visibility pass and resetMenu are not reached. Every page gets the same
     * init, the shared fragment handler and the drawer, whatever its subclass.
     */
    private void createMenu(ArrayList<PageModel> pageModels) {
        if (pageModels == null) {
            return;
        }
        if (_context == null) {
            return;
        }
        if (_settingsManager == null) {
            return;
        }
        _menuFragments = new ArrayList<MenuFragment>();
        for (int menuIndex = 0; menuIndex < pageModels.size(); menuIndex++) {
            PageModel pageModel = pageModels.get(menuIndex);
            // Page ids are matched exactly and case-sensitively; any id not listed below becomes a
            // plain MenuFragment.
            if (pageModel.id.contentEquals("Markers")) {
                MarkersMenuFragment markersMenuFragment = new MarkersMenuFragment();
                markersMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                markersMenuFragment.initMessageHandler(_fragmentMessageHandler);
                markersMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(markersMenuFragment);
            } else if (pageModel.id.contentEquals("FrequencyMerges")) {
                FrequencyMergesMenuFragment markersMenuFragment = new FrequencyMergesMenuFragment();
                markersMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                markersMenuFragment.initMessageHandler(_fragmentMessageHandler);
                markersMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(markersMenuFragment);
            } else if (pageModel.id.contentEquals("Regions")) {
                RegionMenuFragment regionMenuFragment = new RegionMenuFragment();
                regionMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                regionMenuFragment.initMessageHandler(_fragmentMessageHandler);
                regionMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(regionMenuFragment);
            } else if (pageModel.id.contentEquals("RegionsPresets")) {
                // This kind takes the settings manager in its constructor as well as in init.
                RegionFileMenuFragment regionFileMenuFragment = new RegionFileMenuFragment(_settingsManager);
                regionFileMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                regionFileMenuFragment.initMessageHandler(_fragmentMessageHandler);
                regionFileMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(regionFileMenuFragment);
            } else if (pageModel.id.contentEquals("RegionSettings")) {
                RegionSettingsFragment regionSettingsMenuFragment = new RegionSettingsFragment();
                regionSettingsMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                regionSettingsMenuFragment.initMessageHandler(_fragmentMessageHandler);
                regionSettingsMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(regionSettingsMenuFragment);
            } else if (pageModel.id.contentEquals("FrequencyMergeSettings")) {
                FrequencyMergeSettingsFragment regionSettingsMenuFragment = new FrequencyMergeSettingsFragment();
                regionSettingsMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                regionSettingsMenuFragment.initMessageHandler(_fragmentMessageHandler);
                regionSettingsMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(regionSettingsMenuFragment);
            } else if (pageModel.id.contentEquals("DataFileMenu")) {
                FileMenuFragment fileMenuFragment = new FileMenuFragment(_settingsManager);
                fileMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                fileMenuFragment.initMessageHandler(_fragmentMessageHandler);
                fileMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(fileMenuFragment);
            } else if (pageModel.id.contentEquals("MessagesMenu")) {
                ServerMessageMenuFragment fileMenuFragment = new ServerMessageMenuFragment(_settingsManager);
                fileMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                fileMenuFragment.initMessageHandler(_fragmentMessageHandler);
                fileMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(fileMenuFragment);
            } else if (pageModel.id.contentEquals("Presets")) {
                PresetFileMenuFragment presetFileMenuFragment = new PresetFileMenuFragment(_settingsManager);
                presetFileMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                presetFileMenuFragment.initMessageHandler(_fragmentMessageHandler);
                presetFileMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(presetFileMenuFragment);
            } else if (pageModel.id.contentEquals("FeaturesStoreMenu")) {
                FeaturesStoreMenuFragment featuresStoreMenuFragment = new FeaturesStoreMenuFragment(_settingsManager);
                featuresStoreMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                featuresStoreMenuFragment.initMessageHandler(_fragmentMessageHandler);
                featuresStoreMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(featuresStoreMenuFragment);
            } else if (pageModel.id.contentEquals("TrackingGeneratorPresets")) {
                TrackingGeneratorPresetFileMenuFragment trackingGeneratorPresetFileMenuFragment = new TrackingGeneratorPresetFileMenuFragment(_settingsManager);
                trackingGeneratorPresetFileMenuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                trackingGeneratorPresetFileMenuFragment.initMessageHandler(_fragmentMessageHandler);
                trackingGeneratorPresetFileMenuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(trackingGeneratorPresetFileMenuFragment);
            } else {

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.init(pageModel, _context, _fragmentManager, _settingsManager);
                menuFragment.initMessageHandler(_fragmentMessageHandler);
                menuFragment.setDrawerLayout(_drawerLayout);
                _menuFragments.add(menuFragment);
            }
        }
        // The visibility handler is attached in a second pass, once the list holds every page.
        for (int menuIdex = 0; menuIdex < _menuFragments.size(); menuIdex++) {

            MenuFragment menuFragment = _menuFragments.get(menuIdex);
            menuFragment.initItemsVisibleChangedHandler(_itemsVisibleChangedHandler);
        }
        // The menu starts at page width; cases 1 to 3 of the fragment handler later animate
        // between this width and full width.
        if (_settingsManager.getContext() != null) {
            int pageWidth = (int) _settingsManager.getContext().getResources().getDimension(R.dimen.menu_page_width);

            ViewGroup.LayoutParams params = _parentLayout.getLayoutParams();
            params.width = pageWidth;
            _parentLayout.setLayoutParams(params);
        }

        // Visibility is computed before resetMenu so the first page shown already reflects hidden
        // items.
        updateItemVisible();
        resetMenu();
    }

    /**
     * Places every page whose root is the empty string, refreshing each first. With pages A (root
     * ""), B (root "A") and C (root ""), both A and C are committed in turn and C ends up current.
     * Uses plain commit with no animation and no back stack. Does nothing while the container id
     * is zero or the fragment manager or page list is missing.
     */
    private void resetMenu() {

        if (_canvas == 0) {
            return;
        }

        if (_fragmentManager == null) {
            return;
        }

        if (_menuFragments == null) {
            return;
        }

        for (int menuIdex = 0; menuIdex < _menuFragments.size(); menuIdex++) {

            MenuFragment menuFragment = _menuFragments.get(menuIdex);

            if (menuFragment.model.root.contentEquals("")) {

                menuFragment.update();
                _fragmentManager.beginTransaction().replace(_canvas, menuFragment).commit();
                _currentMenuFragment = menuFragment;
            }
        }
    }

    /**
     * Needs the page list built by createMenu; each page recomputes which items are visible, then
     * redraws.
     */
    private void updateItemVisible() {
        for (MenuFragment menuFragment : _menuFragments) {
            menuFragment.updateItemVisible();
            menuFragment.update();
        }
    }

    /**
     * Each message gets its own new Bundle, even when empty. The message is dropped when no outer
     * handler is set.
     */
    private void sendMenuMessage(int message) {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(message);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Adds one string value under the given key.
     */
    private void sendMenuMessage(int message, String stringParamName, String stringParamValue) {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(message);
            Bundle bundle = new Bundle();
            bundle.putString(stringParamName, stringParamValue);
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    /**
     * Adds a string and an int, the shape every save helper uses for name and type.
     */
    private void sendMenuMessage(int message, String stringParamName, String stringParamValue, String intParamName, int intParamValue) {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(message);
            Bundle bundle = new Bundle();
            bundle.putString(stringParamName, stringParamValue);
            bundle.putInt(intParamName, intParamValue);
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    /**
     * The new marker sits at the current center frequency. When any auto mode is on, existing
     * markers are cleared first so the new marker is the only one. The marker list refresh and the
     * selection for editing take effect only when the Markers page is current.
     */
    private void addMarker() {
        Marker marker = new Marker();
        marker.setFrequency(_settingsManager.getCenterLongValue());
        if (!canEditsMarkers()) {
            _settingsManager.clearMarkers();
        }
        _settingsManager.addMarker(marker);
        updateMarkers();
        editMarker(marker.id);
    }

    /**
     * The new band spans the visible horizontal range, min to max. The outer handler is told
     * before the region page is refreshed, and the band is opened for editing only when the
     * current page is exactly RegionMenuFragment.
     */
    private void addRegion() {
        FrequencyBand band = new FrequencyBand();
        band.startFrequency = _settingsManager.getMin(OrientationEnum.HORIZONTAL);
        band.stopFrequency = _settingsManager.getMax(OrientationEnum.HORIZONTAL);
        _settingsManager.addFrequencyBand(band);
        sendUpdateRegionsMessage();
        updateRegions();
        editRegion(band);
    }

    /**
     * -1 does nothing. 0 freezes the signal and shows the service buttons; 1 unfreezes and hides
     * them; 2 stops tracing. Every value but -1, including unknown ones, ends with a page refresh,
     * so state 2 runs stopTracing and then update.
     */
    private void traceButtonClick(int state) {
        if (state == -1) {
            return;
        }
        if (state == 0) {
            _settingsManager.setSignalFrozen(true);
            showFreezeServiceButtons();
        }
        if (state == 1) {
            _settingsManager.setSignalFrozen(false);
            hideFreezeServiceButtons();
        } else if (state == 2) {
            _settingsManager.stopTracing();
        }
        update();
    }

    /**
     * Asks the outer handler, with code 0, to show "FileBrowserFragment", then closes the drawer
     * so the browser is visible.
     */
    private void browseFiles() {
        sendMenuMessage(CHANGE_FRAGMENT_MESSAGE, FRAGMENT_NAME, "FileBrowserFragment");
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Each of these one-line actions only posts its code and changes no local state.
     */
    private void downloadNewVersion() {
        sendMenuMessage(INSTALL_NEW_VERSION_MESSAGE);
    }

    private void autoCalibration() {
        sendMenuMessage(AUTO_CALIBRATE_MESSAGE);
    }

    private void shortAutoCalibration() {
        sendMenuMessage(SHORT_AUTO_CALIBRATION_MESSAGE);
    }

    private void calibrate() {
        sendMenuMessage(CALIBRATE_MESSAGE);
    }

    private void refClockCalibration() {
        sendMenuMessage(REF_CLK_CALIBRATE_MESSAGE);
    }

    private void writeAnalyzerCalibrate() {
        sendMenuMessage(WRITE_ANALYZER_CALIBRATION_MESSAGE);
    }

    /**
     * Stores the generator calibration values for the selected frequency into its entry in place,
     * marks it changed and writes it. Returns with nothing changed when the settings manager or
     * list is missing or the frequency index is outside the list. With an amplitude entry of 5, a
     * vertical divider of 100 and an attenuation of 2.25, the base amplitude is 500 and the
     * current amplitude is Math.round(225.0) = 225.
     */
    private void writeGeneratorCalibrate() {
        if (_settingsManager == null) {
            return;
        }
        ArrayList<CalibrationData> calibrationList = _settingsManager.getGeneratorCalibrationList();
        if (calibrationList == null) {
            return;
        }

        int frequencyIndex = _settingsManager.getGeneratorCalibrationFrequencyListIndex();
        if (frequencyIndex < 0 || frequencyIndex >= calibrationList.size()) {
            return;
        }

        // The amplitude list is indexed by its own selected index, separate from the frequency
        // index checked above.
        long baseAmplitude = _settingsManager.getGeneratorCalibrationAmplitudeList().
                get(_settingsManager.getGeneratorCalibrationAmplitudeListIndex()) * _settingsManager.getDivider(OrientationEnum.VERTICAL);

        long currentAmplitude = Math.round(_settingsManager.getGeneratorCalibrationCurrentAttenuation() * _settingsManager.getDivider(OrientationEnum.VERTICAL));

        CalibrationData calibrationData = calibrationList.get(frequencyIndex);
        calibrationData.setBaseAmplitude(baseAmplitude);
        calibrationData.setCurrentAmplitude(currentAmplitude);
        // The entry is modified and flagged before the write, so the write sees the new values.
        calibrationData.changed = true;
        _settingsManager.writeGeneratorCalibration();
    }

    private void calibrateADC() {
        sendMenuMessage(CALIBRATE_ADC_MESSAGE);
    }

    private void calibrateADCPoint1() {
        sendMenuMessage(CALIBRATE_ADC_POINT1_MESSAGE);
    }

    private void calibrateADCPoint2() {
        sendMenuMessage(CALIBRATE_ADC_POINT2_MESSAGE);
    }

    private void writeADCCalibration() {
        sendMenuMessage(WRITE_ADC_CALIBRATION_MESSAGE);
    }

    private void writeADCCalibrationPoints() {
        sendMenuMessage(WRITE_ADC_CALIBRATION_POINTS_MESSAGE);
    }

    private void calibrateBatteryVoltage() {
        sendMenuMessage(CALIBRATE_BATTERY_MESSAGE);
    }

    /**
     * Acts directly on the settings manager; no message is sent.
     */
    private void clearDiagnosticsConsoleButtonClick() {
        _settingsManager.clearDiagnosticsConsole();
    }

    /**
     * Adds the range being entered to the merge being edited. Equal ends are rejected with no
     * change. The ends are ordered, so start 200 with stop 100 yields a range from 100 to 200. The
     * current frequency offset is copied into the range. The active band is then set to -1 and the
     * menu returns to the current page's parent.
     */
    private void addRange() {
        long startFrequency = _settingsManager.getFrequencyMergeRangeStartLongValue();
        long stopFrequency = _settingsManager.getFrequencyMergeRangeStopLongValue();

        if (startFrequency == stopFrequency) {
            return;
        }

        FrequencyMergeRange range = new FrequencyMergeRange();
        range.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());
        range.setStart(Math.min(startFrequency, stopFrequency));
        range.setStop(Math.max(startFrequency, stopFrequency));
        _settingsManager.addRangeToEditableFrequencyMerge(range);
        _settingsManager.setActiveFrequencyBand(-1);
        // model.root of the current page names its parent page.
        selectMenuFragment(_currentMenuFragment.model.root);

    }

    /**
     * Leaves the merge unchanged; only the band reset and the return to the parent page happen.
     */
    private void addRangeCancel() {
        _settingsManager.setActiveFrequencyBand(-1);
        selectMenuFragment(_currentMenuFragment.model.root);
    }

    private void normalizeTrackingGenerator() {
        sendMenuMessage(NORMALIZE_TRACKING_GENERATOR);
    }

    private void stopNormalizingTrackingGenerator() {
        sendMenuMessage(STOP_NORMALIZING_TRACKING_GENERATOR);
    }

    private void resetNormalizeTrackingGenerator() {
        sendMenuMessage(RESET_NORMALIZE_TRACKING_GENERATOR);
    }

    private void amplitudeAutoCalibration() {
        sendMenuMessage(AMPLITUDE_AUTO_CALIBRATION);
    }

    private void trackingGeneratorGeneratorAutoCalibration() {
        sendMenuMessage(GENERATOR_AUTO_CALIBRATION);
    }

    /**
     * Sets the generator state directly on the settings manager; no message is sent.
     */
    private void generatorOn() {
        _settingsManager.setGeneratorIsOn(true);
    }

    private void generatorOff() {
        _settingsManager.setGeneratorIsOn(false);
    }

    private void s11StartShortCalibration() {
        sendMenuMessage(S11_START_SHORT_CALIBRATION_MESSAGE);
    }

    private void s11StopShortCalibration() {
        sendMenuMessage(S11_STOP_SHORT_CALIBRATION_MESSAGE);
    }

    private void s11ResetShortCalibration() {
        sendMenuMessage(S11_RESET_SHORT_CALIBRATION_MESSAGE);
    }

    private void s11StartOpenCalibration() {
        sendMenuMessage(S11_START_OPEN_CALIBRATION_MESSAGE);
    }

    private void s11StopOpenCalibration() {
        sendMenuMessage(S11_STOP_OPEN_CALIBRATION_MESSAGE);
    }

    private void s11ResetOpenCalibration() {
        sendMenuMessage(S11_RESET_OPEN_CALIBRATION_MESSAGE);
    }

    private void s11StartLoadCalibration() {
        sendMenuMessage(S11_START_LOAD_CALIBRATION_MESSAGE);
    }

    private void s11StopLoadCalibration() {
        sendMenuMessage(S11_STOP_LOAD_CALIBRATION_MESSAGE);
    }

    private void s11ResetLoadCalibration() {
        sendMenuMessage(S11_RESET_LOAD_CALIBRATION_MESSAGE);
    }

    /**
     * Each save helper forwards name and type unchanged under FILE_NAME and FILE_TYPE.
     */
    private void saveFile(String fileName, int fileType) {

        sendMenuMessage(SAVE_FILE_MESSAGE, FILE_NAME, fileName, FILE_TYPE, fileType);

    }

    private void saveRegionFile(String fileName, int fileType) {

        sendMenuMessage(SAVE_REGIONS_FILE_MESSAGE, FILE_NAME, fileName, FILE_TYPE, fileType);

    }

    private void savePresetFile(String fileName, int fileType) {

        sendMenuMessage(SAVE_PRESETS_FILE_MESSAGE, FILE_NAME, fileName, FILE_TYPE, fileType);

    }

    private void saveTrackingGeneratorPresetFile(String fileName, int fileType) {

        sendMenuMessage(SAVE_TRACKING_GENERATOR_PRESETS_FILE_MESSAGE, FILE_NAME, fileName, FILE_TYPE, fileType);

    }

    /**
     * Sends only the name, then closes the drawer.
     */
    private void loadFile(String fileName) {

        sendMenuMessage(LOAD_FILE_MESSAGE, FILE_NAME, fileName);
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void unloadFile() {

        sendMenuMessage(UNLOAD_FILE_MESSAGE);
    }

    private void unloadFrequencyMergeFile() {

        sendMenuMessage(UNLOAD_FREQUENCY_MERGE_FILE_MESSAGE);
    }

    private void resetRegions() {

        sendMenuMessage(RESET_REGIONS_MESSAGE);
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void removeAllRegions() {

        sendMenuMessage(REMOVE_ALL_REGIONS_MESSAGE);
    }

    private void sendUpdateRegionsMessage() {
        sendMenuMessage(UPDATE_REGIONS_MESSAGE);
    }

    private void resetSettings() {
        sendMenuMessage(RESET_SETTINGS_MESSAGE);
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }

    }

    /**
     * Builds the same empty-Bundle message as sendMenuMessage(int), with the same null check.
     */
    private void referenceClockCalibrationReset() {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(RESET_REFERENCE_CLOCK_CALIBRATION_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    private void adcCalibrationReset() {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(RESET_ADC_CALIBRATION_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    private void batteryCalibrationReset() {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(RESET_BATTERY_CALIBRATION_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    /**
     * A missing file does nothing; a failed delete leaves the page unrefreshed.
     */
    private void removeFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            boolean result = file.delete();
            if (result) {
                update();
            }
        }
    }

    /**
     * Both button helpers post an empty-Bundle message and do nothing without an outer handler.
     */
    private void showFreezeServiceButtons() {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(SHOW_TRACE_SERVICE_BUTTON_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    private void hideFreezeServiceButtons() {

        if (_menuManagerMessageHandler != null) {

            Message msg = _menuManagerMessageHandler.obtainMessage(HIDE_TRACE_SERVICE_BUTTON_MESSAGE);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            _menuManagerMessageHandler.sendMessage(msg);
        }
    }

    /**
     * True only when auto peak, auto signal track and auto multi peak are all off.
     */
    private boolean canEditsMarkers() {
        return !_settingsManager.getAutoPeak() &&
                !_settingsManager.getAutoSignalTrack() &&
                !_settingsManager.getAutoMultiPeak();
    }

    private void selectMenuFragment(String menuFragmentName) {
        selectMenuFragment(menuFragmentName, false);
    }

    /**
     * Region pages are excluded here, as in update(); they are refreshed through updateRegions and
     * updateRegionOnReset.
     */
    private void updateFragmentOnSelectMenuFragment(MenuFragment menuFragment) {
        if (menuFragment == null) {
            return;
        }

        if (menuFragment.getClass().equals(RegionMenuFragment.class)) {
            return;
        }

        menuFragment.update();

    }

    /**
     * Finds the first page whose id matches and refreshes it before the transaction. A normal
     * switch is animated, back-stacked and committed with commitAllowingStateLoss. A quick switch
     * uses plain commit with no animation or back stack. Afterwards Markers and File pages reload
     * their lists, and "FrequencyMergeAddRange" gets its range fields preset.
     */
    private void selectMenuFragment(String menuFragmentName, boolean quick) {
        MenuFragment menuFragment = null;
        for (int menuIdex = 0; menuIdex < _menuFragments.size(); menuIdex++) {
            MenuFragment item = _menuFragments.get(menuIdex);

            if (item != null) {

                if (item.model.id.contentEquals(menuFragmentName)) {
                    menuFragment = item;
                    break;
                }
            }
        }
        updateFragmentOnSelectMenuFragment(menuFragment);
        if (!quick) {
            FragmentTransaction transaction = _fragmentManager.beginTransaction();
            // Moving to the current page's parent uses the root animations. From "RegionSettings"
            // with root "Regions", selecting "Regions" plays root_enter and root_exit; any other
            // target plays enter and exit.
            if (_currentMenuFragment != null && _currentMenuFragment.model.root.contentEquals(menuFragmentName)) {
                transaction.setCustomAnimations(R.anim.root_enter, R.anim.root_exit, R.anim.pop_enter, R.anim.pop_exit);
            } else {
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            }
            transaction.replace(R.id.menu_frame, menuFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        } else {
            _fragmentManager.beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
        }
        // Set after the transaction so the list refreshes below act on the new page.
        _currentMenuFragment = menuFragment;

        if (_currentMenuFragment != null) {
            if (_currentMenuFragment.getClass().equals(MarkersMenuFragment.class)) {
                updateMarkers();
            } else if (_currentMenuFragment.getClass().equals(FileMenuFragment.class)) {
                updateFileList();
            }
        }
        // Presets the range to the visible min and max; addRange later reads these two values and
        // rejects them if they are equal.
        if (menuFragmentName.contentEquals("FrequencyMergeAddRange")) {
            _settingsManager.setFrequencyMergeRangeStartLongValue(_settingsManager.getMin(OrientationEnum.HORIZONTAL));
            _settingsManager.setFrequencyMergeRangeStopLongValue(_settingsManager.getMax(OrientationEnum.HORIZONTAL));
        }
    }

    /**
     * Takes every page's program-mode handler off, for a main screen that is destroyed.
     */
    public void removeProgramModeChangedHandlers() {
        // The null check sits in the loop condition, so a call made before createMenu does
        // nothing.
        for (int menuIndex = 0; _menuFragments != null && menuIndex < _menuFragments.size(); menuIndex++) {
            _menuFragments.get(menuIndex).removeProgramModeChangedHandler();
        }
    }

    /**
     * Refreshes the current page unless it is a region page; updateRegionOnReset refreshes that
     * page instead.
     */
    public void update() {
        if (_currentMenuFragment == null) {
            return;
        }

        if (_currentMenuFragment.getClass().equals(RegionMenuFragment.class)) {
            return;
        }

        _currentMenuFragment.update();
    }

    /**
     * Refreshes the current page only when it is exactly RegionMenuFragment.
     */
    public void updateRegionOnReset() {
        if (_currentMenuFragment == null) {
            return;
        }

        if (_currentMenuFragment.getClass().equals(RegionMenuFragment.class)) {

            _currentMenuFragment.update();
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, so halves round up: 5 dp at density
     * 1.5 gives 7.5 + 0.5 = 8 px.
     */
    protected int dpToPx(int dp) {
        float density = _parentLayout.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Each open method closes the current page's input panel first, then makes a quick switch with
     * no animation and no back-stack entry.
     */
    public void openFrequencyMenu() {
        if (_currentMenuFragment != null) _currentMenuFragment.closeInputPanel();
        selectMenuFragment("Frequency", true);
    }

    public void openAmplitudeMenu() {
        if (_currentMenuFragment != null) _currentMenuFragment.closeInputPanel();
        selectMenuFragment("Amplitude", true);
    }

    public void openMarkerMenu() {
        if (_currentMenuFragment != null) _currentMenuFragment.closeInputPanel();
        selectMenuFragment("Markers", true);
    }

    public void openAboutMenu() {
        if (_currentMenuFragment != null) _currentMenuFragment.closeInputPanel();
        selectMenuFragment("AboutMenu", true);
    }

    /**
     * Acts only when the Markers page is current; otherwise nothing happens.
     */
    public void updateMarkers() {
        if (_currentMenuFragment == null) {
            return;
        }
        if (_currentMenuFragment.getClass().equals(MarkersMenuFragment.class)) {
            MarkersMenuFragment markersMenuFragment = (MarkersMenuFragment) _currentMenuFragment;
            markersMenuFragment.updateMarkers();
        }
    }

    /**
     * Selects the marker by id on the Markers page, and only when that page is current.
     */
    public void editMarker(int markerId) {
        if (_currentMenuFragment == null) {
            return;
        }

        if (_currentMenuFragment.getClass().equals(MarkersMenuFragment.class)) {
            MarkersMenuFragment markersMenuFragment = (MarkersMenuFragment) _currentMenuFragment;
            markersMenuFragment.selectMarker(markerId);
        }
    }

    /**
     * Delegates to whatever page is current, of any kind.
     */
    public void editTrackingGeneratorFrequency() {
        if (_currentMenuFragment == null) {
            return;
        }
        _currentMenuFragment.editTrackingGeneratorFrequency();
    }

    public void editTrackingGeneratorAmplitude() {
        if (_currentMenuFragment == null) {
            return;
        }
        _currentMenuFragment.editTrackingGeneratorAmplitude();
    }

    /**
     * Reloads the region list only when the current page is exactly RegionMenuFragment.
     */
    private void updateRegions() {
        if (_currentMenuFragment == null) {
            return;
        }
        if (_currentMenuFragment.getClass().equals(RegionMenuFragment.class)) {
            RegionMenuFragment regionMenuFragment = (RegionMenuFragment) _currentMenuFragment;
            regionMenuFragment.updateRegions();
        }
    }

    /**
     * Opens the band, by its id, on the region page when that page is current.
     */
    private void editRegion(FrequencyBand band) {
        if (_currentMenuFragment == null) {
            return;
        }

        if (_currentMenuFragment.getClass().equals(RegionMenuFragment.class)) {
            RegionMenuFragment regionMenuFragment = (RegionMenuFragment) _currentMenuFragment;
            regionMenuFragment.editRegion(band.id);
        }
    }

    /**
     * Matches the exact class among the four file-listing page kinds; any other current page is
     * left alone.
     */
    public void updateFileList() {
        if (_currentMenuFragment == null) {
            return;
        }
        if (_currentMenuFragment.getClass().equals(FileMenuFragment.class)) {
            FileMenuFragment fileMenuFragment = (FileMenuFragment) _currentMenuFragment;
            fileMenuFragment.updateFileList();
        } else if (_currentMenuFragment.getClass().equals(RegionFileMenuFragment.class)) {
            RegionFileMenuFragment regionFileMenuFragment = (RegionFileMenuFragment) _currentMenuFragment;
            regionFileMenuFragment.updateFileList();
        } else if (_currentMenuFragment.getClass().equals(PresetFileMenuFragment.class)) {
            PresetFileMenuFragment presetFileMenuFragment = (PresetFileMenuFragment) _currentMenuFragment;
            presetFileMenuFragment.updateFileList();
        } else if (_currentMenuFragment.getClass().equals(TrackingGeneratorPresetFileMenuFragment.class)) {
            TrackingGeneratorPresetFileMenuFragment trackingGeneratorPresetFileMenuFragment = (TrackingGeneratorPresetFileMenuFragment) _currentMenuFragment;
            trackingGeneratorPresetFileMenuFragment.updateFileList();
        }
    }

    /**
     * False when no page is current; otherwise whatever the page itself returns.
     */
    public boolean onBackPressed() {
        return _currentMenuFragment != null && _currentMenuFragment.onBackPressed();
    }

}
