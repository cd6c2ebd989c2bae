/*
 * Builds the menu structure from a JSON string: parse turns each entry of the top-level "items"
 * array into a PageModel and each entry of that page's own "items" array into a PageItemModel.
 * Optional keys are read only when present, so an absent key leaves whatever value the model
 * starts with. Display titles come from StringManager, keyed by the item's id and fixed suffixes.
 * The "type" string becomes an int constant from PageItemTypeEnum, and "mode" becomes a lowercase
 * visibility formula after a bracket check by MenuItemVisibleCalcUtil. Any exception stops
 * parsing, and the pages already completed are returned.
 */
package com.talnelia.ssa.lib.menu;

import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.menu.enums.PageItemTypeEnum;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.menu.models.PageModel;
import com.talnelia.ssa.lib.utils.json.JSONArray;
import com.talnelia.ssa.lib.utils.json.JSONObject;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

public class MenuParser {
    /**
     * Log tag for the exception text written by parse's catch block.
     */
    protected static final String TAG = MenuParser.class.getSimpleName();

    /**
     * Never returns null. Pages appear in JSON array order, and items within a page keep their
     * array order too. A failure part way keeps every page finished before it and drops the page
     * being built and all later ones.
     */
    public ArrayList<PageModel> parse(String jsonString) {
        ArrayList<PageModel> pages = new ArrayList<>();

        try {
            // One try block covers the whole parse, so any exception from here on, including a bad
            // cast, ends the loop and goes to the catch below.
            JSONObject jsonObject = new JSONObject(jsonString);

            // A missing or non-array top-level "items" also ends in the catch: either the cast
            // fails, or a null array fails on length().
            JSONArray jsonArray = (JSONArray) jsonObject.get("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each page entry must be a JSON object; any other element type throws
                // ClassCastException here and stops parsing of this and all later pages.
                JSONObject jsonPage = (JSONObject) jsonArray.get(i);
                PageModel pageModel = new PageModel();
                // The id serves as both the page identifier and the StringManager key for its
                // title; a page without "id" keeps PageModel's default id and title.
                if (jsonPage.has("id")) {
                    pageModel.id = jsonPage.getString("id");
                    pageModel.title = StringManager.instance().getString(pageModel.id);
                }
                if (jsonPage.has("root")) {
                    pageModel.root = jsonPage.getString("root");
                }

                // A page with no "items" key is still added below, with whatever item list
                // PageModel starts with.
                if (jsonPage.has("items")) {
                    JSONArray jsonPageItemsArray = (JSONArray) jsonPage.get("items");
                    for (int j = 0; j < jsonPageItemsArray.length(); j++) {
                        JSONObject jsonPageItem = (JSONObject) jsonPageItemsArray.get(j);
                        PageItemModel pageItemModel = new PageItemModel();
                        // The id block runs before the type switch so that the stage-title keys
                        // built there can use the id. Example: id "span" looks up "span",
                        // "spanSingleTitle", "spanAutoTitle", "spanRunTitle" and "spanStopTitle".
                        if (jsonPageItem.has("id")) {
                            pageItemModel.id = jsonPageItem.getString("id");
                            pageItemModel.title = StringManager.instance().getString(pageItemModel.id);
                            pageItemModel.singleTitle= StringManager.instance().getString(pageItemModel.id + "SingleTitle");
                            pageItemModel.autoTitle = StringManager.instance().getString(pageItemModel.id + "AutoTitle");
                            pageItemModel.runTitle = StringManager.instance().getString(pageItemModel.id + "RunTitle");
                            pageItemModel.stopTitle = StringManager.instance().getString(pageItemModel.id + "StopTitle");
                        }
                        // Java's String switch matches exactly and is case-sensitive, so
                        // "MenuButton" falls through to UNKNOW. When "type" is absent, the type
                        // keeps PageItemModel's default instead of becoming UNKNOW.
                        if (jsonPageItem.has("type")) {
                            String type = jsonPageItem.getString("type");
                            switch (type) {
                                case "menuButton":
                                    pageItemModel.type = PageItemTypeEnum.MENU_BUTTON;
                                    break;
                                case "frequencyInput":
                                    pageItemModel.type = PageItemTypeEnum.FREQUENCY_INPUT;
                                    break;
                                case "amplitudeInput":
                                    pageItemModel.type = PageItemTypeEnum.AMPLITUDE_INPUT;
                                    break;
                                case "amplitudeMInput":
                                    pageItemModel.type = PageItemTypeEnum.AMPLITUDE_M_INPUT;
                                    break;
                                case "amplitudeStepInput":
                                    pageItemModel.type = PageItemTypeEnum.AMPLITUDE_STEP_INPUT;
                                    break;
                                case "booleanInput":
                                    pageItemModel.type = PageItemTypeEnum.BOOLEAN_INPUT;
                                    break;
                                case "showRegionsBooleanInput":
                                    pageItemModel.type =  PageItemTypeEnum.SHOW_REGIONS_BOOLEAN_INPUT;
                                    break;
                                case "fragmentButton":
                                    pageItemModel.type = PageItemTypeEnum.FRAGMENT_BUTTON;
                                    break;
                                // Stage titles use the id plus a digit suffix. For id "scan", the
                                // keys are "scan0" and "scan1". The two-stage and diagnostics
                                // two-stage variants fill stages 0 and 1, and the three-stage
                                // variant also fills stage 2.
                                case "twoStagesFragmentButton":
                                    pageItemModel.type = PageItemTypeEnum.TWO_STAGES_FRAGMENT_BUTTON;
                                    pageItemModel.titleStages0 = StringManager.instance().getString(pageItemModel.id + "0");
                                    pageItemModel.titleStages1 = StringManager.instance().getString(pageItemModel.id + "1");
                                    break;
                                case "threeStagesFragmentButton":
                                    pageItemModel.type = PageItemTypeEnum.THREE_STAGES_FRAGMENT_BUTTON;
                                    pageItemModel.titleStages0 = StringManager.instance().getString(pageItemModel.id + "0");
                                    pageItemModel.titleStages1 = StringManager.instance().getString(pageItemModel.id + "1");
                                    pageItemModel.titleStages2 = StringManager.instance().getString(pageItemModel.id + "2");
                                    break;
                                case "enumInput":
                                    pageItemModel.type = PageItemTypeEnum.ENUM_INPUT;
                                    break;
                                case "upAndDownInput":
                                    pageItemModel.type = PageItemTypeEnum.UP_AND_DOWN_INPUT;
                                    break;
                                case "autoInput":
                                    pageItemModel.type = PageItemTypeEnum.AUTO_INPUT;
                                    break;
                                case "textInput":
                                    pageItemModel.type = PageItemTypeEnum.TEXT_INPUT;
                                    break;
                                case "colorInput":
                                    pageItemModel.type = PageItemTypeEnum.COLOR_INPUT;
                                    break;
                                case "copyButton":
                                    pageItemModel.type = PageItemTypeEnum.COPY_BUTTON;
                                    break;
                                case "removeButton":
                                    pageItemModel.type = PageItemTypeEnum.REMOVE_BUTTON;
                                    break;
                                case "removeMarkersButton":
                                    pageItemModel.type = PageItemTypeEnum.REMOVE_MARKERS_BUTTON;
                                    break;
                                case "traceInput":
                                    pageItemModel.type = PageItemTypeEnum.TRACE_INPUT;
                                    break;
                                case "frequencyOffsetInput":
                                    pageItemModel.type = PageItemTypeEnum.FREQUENCY_OFFSET_INPUT;
                                    break;
                                case "directoryInput":
                                    pageItemModel.type = PageItemTypeEnum.DIRECTORY_INPUT;
                                    break;
                                case "saveFileButton":
                                    pageItemModel.type = PageItemTypeEnum.SAVE_FILE_BUTTON;
                                    break;
                                case "frequencyMergesActionButton":
                                    pageItemModel.type = PageItemTypeEnum.FREQUENCY_MERGES_ACTION_BUTTON;
                                    break;
                                case "resetButton":
                                    pageItemModel.type = PageItemTypeEnum.RESET_BUTTON;
                                    break;
                                case "resetEnumInput":
                                    pageItemModel.type = PageItemTypeEnum.RESET_ENUM_INPUT;
                                    break;
                                case "unsignedIntegerInput":
                                    pageItemModel.type = PageItemTypeEnum.UNSIGNED_INTEGER_INPUT;
                                    break;
                                case "doubleInput":
                                    pageItemModel.type = PageItemTypeEnum.DOUBLE_INPUT;
                                    break;
                                case "frequencyKInput":
                                    pageItemModel.type = PageItemTypeEnum.FREQUENCY_K_INPUT;
                                    break;
                                case "aboutFragment":
                                    pageItemModel.type = PageItemTypeEnum.ABOUT_FRAGMENT;
                                    break;
                                case "updateFragment":
                                    pageItemModel.type = PageItemTypeEnum.UPDATE_FRAGMENT;
                                    break;
                                // Some JSON names differ from the constant names: "voltageOutput"
                                // maps to VOLTAGE_FRAGMENT, and the calibration "...ResetButton"
                                // names below map to "..._CLEAR_BUTTON" constants.
                                case "voltageOutput":
                                    pageItemModel.type = PageItemTypeEnum.VOLTAGE_FRAGMENT;
                                    break;
                                case "timeInput":
                                    pageItemModel.type = PageItemTypeEnum.TIME_INPUT;
                                    break;
                                case "analyzerFrequencyListInput":
                                    pageItemModel.type = PageItemTypeEnum.ANALYZER_FREQUENCY_LIST_INPUT;
                                    break;
                                case "generatorFrequencyListInput":
                                    pageItemModel.type = PageItemTypeEnum.GENERATOR_FREQUENCY_LIST_INPUT;
                                    break;
                                case "amplitudeListInput":
                                    pageItemModel.type = PageItemTypeEnum.AMPLITUDE_LIST_INPUT;
                                    break;
                                case "generatorAmplitudeListInput":
                                    pageItemModel.type = PageItemTypeEnum.GENERATOR_AMPLITUDE_LIST_INPUT;
                                    break;
                                case "analyzerCalibrationResetButton":
                                    pageItemModel.type = PageItemTypeEnum.ANALYZER_CALIBRATION_CLEAR_BUTTON;
                                    break;
                                case "generatorCalibrationResetButton":
                                    pageItemModel.type = PageItemTypeEnum.GENERATOR_CALIBRATION_CLEAR_BUTTON;
                                    break;
                                case "referenceClockCalibrationResetButton":
                                    pageItemModel.type = PageItemTypeEnum.REFERENCE_CLOCK_CALIBRATION_CLEAR_BUTTON;
                                    break;
                                case "adcCalibrationResetButton":
                                    pageItemModel.type = PageItemTypeEnum.ADC_CALIBRATION_CLEAR_BUTTON;
                                    break;
                                case "batteryVoltageCalibrationResetButton":
                                    pageItemModel.type = PageItemTypeEnum.BATTERY_CALIBRATION_CLEAR_BUTTON;
                                    break;
                                case "refreshMessagesButton":
                                    pageItemModel.type = PageItemTypeEnum.REFRESH_MESSAGES_BUTTON;
                                    break;
                                case "amplitudeDecimalInput":
                                    pageItemModel.type = PageItemTypeEnum.AMPLITUDE_DECIMAL_INPUT;
                                    break;
                                case "powerDecimalInput":
                                    pageItemModel.type = PageItemTypeEnum.POWER_DECIMAL_INPUT;
                                    break;
                                case "diagnosticsConsole":
                                    pageItemModel.type = PageItemTypeEnum.DIAGNOSTICS_CONSOLE;
                                    break;
                                case "deviceNumberFragment":
                                    pageItemModel.type = PageItemTypeEnum.DEVICE_NUMBER_FRAGMENT;
                                    break;
                                case "regionsInput":
                                    pageItemModel.type = PageItemTypeEnum.REGIONS_INPUT;
                                    break;
                                case "diagnosticsTwoStagesFragmentButton":
                                    pageItemModel.type = PageItemTypeEnum.DIAGNOSTICS_TWO_STAGES_FRAGMENT_BUTTON;
                                    pageItemModel.titleStages0 = StringManager.instance().getString(pageItemModel.id + "0");
                                    pageItemModel.titleStages1 = StringManager.instance().getString(pageItemModel.id + "1");
                                    break;
                                case "advancedBooleanInput":
                                    pageItemModel.type = PageItemTypeEnum.ADVANCED_BOOLEAN_INPUT;
                                    break;
                                case "regionTitleInput":
                                    pageItemModel.type = PageItemTypeEnum.REGION_TITLE_INPUT;
                                    break;
                                case "frequencyMergeTitleInput":
                                    pageItemModel.type = PageItemTypeEnum.FREQUENCY_MERGE_TITLE_INPUT;
                                    break;
                                case "eMailInput":
                                    pageItemModel.type = PageItemTypeEnum.EMAIL_INPUT;
                                    break;
                                case "regionsLocationInput":
                                    pageItemModel.type = PageItemTypeEnum.REGIONS_LOCATION_INPUT;
                                    break;
                                // Any type string without a case here, including an empty one, is
                                // stored as UNKNOW (-1) instead of failing, so the item is still
                                // added to the page.
                                default:
                                    pageItemModel.type = PageItemTypeEnum.UNKNOW;
                                    break;
                            }
                        }
                        if (jsonPageItem.has("onClick")) {
                            pageItemModel.onClick = jsonPageItem.getString("onClick");
                        }
                        // getBoolean and getDouble throw if the value can't be read as that type.
                        // That exception reaches the outer catch and drops this page and every
                        // page after it.
                        if (jsonPageItem.has("closeAfterSingleSet")) {
                            pageItemModel.closeAfterSingleSet = jsonPageItem.getBoolean("closeAfterSingleSet");
                        }
                        if (jsonPageItem.has("closeAfterAutoSet")) {
                            pageItemModel.closeAfterAutoSet = jsonPageItem.getBoolean("closeAfterAutoSet");
                        }
                        if (jsonPageItem.has("hidden")) {
                            pageItemModel.hidden = jsonPageItem.getBoolean("hidden");
                        }
                        // openKey is stored as a double, whatever numeric form the JSON uses.
                        if (jsonPageItem.has("openKey")) {
                            pageItemModel.openKey = jsonPageItem.getDouble("openKey");
                        }
                        // Each version bound gets its own Version instance filled by
                        // parseVersionString. Without the key, the bound keeps PageItemModel's
                        // default.
                        if (jsonPageItem.has("minDeviceVersion")) {
                            Version minDeviceVersion = new Version();
                            minDeviceVersion.parseVersionString(jsonPageItem.getString("minDeviceVersion"));
                            pageItemModel.minDeviceVersion = minDeviceVersion;
                        }
                        if (jsonPageItem.has("maxDeviceVersion")) {
                            Version maxDeviceVersion = new Version();
                            maxDeviceVersion.parseVersionString(jsonPageItem.getString("maxDeviceVersion"));
                            pageItemModel.maxDeviceVersion = maxDeviceVersion;
                        }
                        // There are three outcomes for the visibility formula. A missing "mode"
                        // sets "always". A "mode" that passes checkBracket is stored lowercased
                        // with every space character removed, so "Sweep | Zero" becomes
                        // "sweep|zero". A "mode" that fails the check leaves visibleFormula at
                        // PageItemModel's default.
                        if (jsonPageItem.has("mode")) {
                            String modeString = jsonPageItem.getString("mode");
                          boolean formulaIsCorrect =  MenuItemVisibleCalcUtil.checkBracket(modeString);
                          if (formulaIsCorrect){
                              // toLowerCase() with no argument uses the default locale. replace("
                              // ", "") strips only the space character, so tabs and other
                              // whitespace stay in the formula.
                              pageItemModel.visibleFormula = modeString.toLowerCase().replace(" ", "");
                          }
                        } else {
                            pageItemModel.visibleFormula = "always";
                        }

                        // The item is added whether or not its type was recognised or its mode
                        // passed the check.
                        pageModel.items.add(pageItemModel);
                    }
                }
                // A page is added only after all its items parsed, so an exception inside a page
                // never leaves a half-filled page in the result.
                pages.add(pageModel);
            }

        } catch (Exception ignored) {
            // The exception is logged at info level with only its toString() and is not rethrown.
            // Callers learn of a failure only from a shorter or empty list.
            Log.i(TAG, ignored.toString());
        }

        return pages;
    }
}
