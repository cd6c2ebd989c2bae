/*
 * Builds one page of a slide-out settings menu from a PageModel, creating one view per item
 * according to its numeric type, and swaps a single input panel fragment in and out as items are
 * edited. init must run first to hand over the model, context, fragment manager and settings
 * manager. onCreateView then builds the item views and one reusable input fragment per kind, and
 * replays any item that was opened before the view existed. Item views and input fragments report
 * back through Handler callbacks, which write parsed values into the settings manager by
 * reflection, trigger resets or requests, or close the panel. A small state machine in _state
 * decides which messages go to the inherited _messageHandler, and onAnimationEnd finishes each
 * open, close or jump once the host's panel animation ends. Item visibility is recomputed on the
 * UI thread whenever the program mode, tracking generator state or feature list changes.
 */
package com.talnelia.ssa.menu.fragments.menuFragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.data.Version;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.MenuItemVisibleCalcUtil;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.menu.models.PageModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.menu.fragments.inputsFragments.ADCCalibrationResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.AmplitudeDecimalInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.AmplitudeInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.AmplitudeMInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.AmplitudeStepInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.AnalyzerCalibrationResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.BatteryCalibrationResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.ColorInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.DirectoryInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.DoubleInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FeatureInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FileInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyKInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyMergeInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.FrequencyOffsetInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.GeneratorCalibrationResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.InputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.PowerDecimalInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.PresetFileInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.ReferenceClockCalibrationResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RegionFileInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RegionInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RegionsLocationInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RemoveFileFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RemoveFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.RemoveMarkersFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.ResetFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.ServerMessageInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.TimeInputFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.TrackingGeneratorPresetFileInfoFragment;
import com.talnelia.ssa.menu.fragments.inputsFragments.UnsignedIntegerInputFragment;
import com.talnelia.ssa.menu.fragments.menuItems.ADCCalibrationClearButton;
import com.talnelia.ssa.menu.fragments.menuItems.AboutMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AdvancedBooleanMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AmplitudeLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AmplitudeListMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AmplitudeMLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AnalyzerCalibrationClearButton;
import com.talnelia.ssa.menu.fragments.menuItems.AnalyzerFrequencyListMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.AutoInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.BackMenuImageButton;
import com.talnelia.ssa.menu.fragments.menuItems.BatteryCalibrationClearButton;
import com.talnelia.ssa.menu.fragments.menuItems.BooleanMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ColorInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.CopyMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.DeviceNumberMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.DiagnosticsConsoleMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.DiagnosticsTwoStatesFragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.DirectoryInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.DoubleMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.EnumMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyKLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.FrequencyLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.GeneratorAmplitudeListMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.GeneratorCalibrationClearButton;
import com.talnelia.ssa.menu.fragments.menuItems.GeneratorFrequencyListMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.LabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.MenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.MenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.PowerLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ReferenceClockCalibrationClearButton;
import com.talnelia.ssa.menu.fragments.menuItems.RegionsInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.RegionsLocationInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMarkersMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.RemoveMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.ResetEnumMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.ResetMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.ShowRegionsBooleanMenuInput;
import com.talnelia.ssa.menu.fragments.menuItems.TextInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.TimeInputMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.TraceMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.TraceThreeStatesFragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.TwoStatesFragmentMenuButton;
import com.talnelia.ssa.menu.fragments.menuItems.UnsignedIntegerMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.UpAndDownLabelValueMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.UpdateMenuItem;
import com.talnelia.ssa.menu.fragments.menuItems.VoltageMenuItem;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Page fragment that relies on the base class for _messageHandler, jumpTo and the String overload
 * of sendMessage. It keeps exactly one input fragment per input kind and reuses it for every item
 * of that kind by calling setModel before showing it.
 */
public class MenuFragment extends BaseMenuFragment {

    /**
     * Value-type codes sent under PARAM_TYPE and read in setNewValue: FLOAT 0, INT 1, BOOLEAN 2,
     * STRING 3, DOUBLET (double) 4. These numbers overlap the state and message codes below, so a
     * code only has meaning in its own field.
     */
    public static final int BOOLEAN_VALUE = 2;
    public static final int DOUBLET_VALUE = 4;
    private static final int FLOAT_VALUE = 0;
    /**
     * State codes kept in _state: NULL -1 before the view exists, MAIN 0 with the panel closed,
     * INPUT 1 with the panel open, and the two WAIT states, which make onAnimationEnd jump to
     * _waitForJumpTo.
     */
    public static final int INPUT_STATE = 1;
    public static final int INT_VALUE = 1;
    public static final int MAIN_STATE = 0;
    /**
     * Message codes for msg.what in the value and input-mode handlers: 0 writes a value and closes
     * the panel, 1 writes a value and keeps the panel open, 2 cancels.
     */
    public static final int MESSAGE_CANCEL = 2;
    public static final int MESSAGE_SET_NEW_VALUE = 0;
    public static final int MESSAGE_UPDATE_VALUE = 1;
    /**
     * Bundle keys read by the value and input-mode handlers: the value as text, the item id (which
     * is also the setter suffix), and one of the value-type codes above.
     */
    public static final String NEW_VALUE = "NewValue";
    public static final int NULL_STATE = -1;
    public static final String PARAM_NAME = "ParamName";
    public static final String PARAM_TYPE = "ParamType";
    public static final int STRING_VALUE = 3;
    /**
     * Also reused as msg.what 3 in _setInputModeHandler, where it only forwards message 5 to the
     * host.
     */
    public static final int WAIT_MAIN_FOR_JUMP_STATE = 3;
    private static final int WAIT_MAIN_FOR_ROOT_STATE = 2;

    /**
     * The page description. Its items list drives which views are built. An id of "Root" selects
     * root styling, and an empty root string means the page has no back button.
     */
    public PageModel model;
    /**
     * Number of items shown after the last visibility pass. When it reaches zero while the panel
     * is open, the panel closes, and getVisibleItemsCount recomputes it.
     */
    protected int _visibleComponentCount;
    protected AndroidSettingsManager _settingsManager;
    protected Resources _resources;
    /**
     * When null, onCreateView returns the bare layout without building any items or input
     * fragments.
     */
    protected Context _context;
    /**
     * Hidden on every state change and made visible again only in onAnimationEnd, so the panel
     * content appears after the host's animation finishes.
     */
    protected LinearLayout _inputLayout;
    protected LinearLayout _pageItemsLayout;
    protected ScrollView _pageItemsScrollView;
    protected TextView _label;
    private BackMenuImageButton _backButton;
    private LinearLayout _backButtonLayout;
    protected FrequencyInputFragment _frequencyInputFragment;
    private FrequencyOffsetInputFragment _frequencyOffsetInputFragment;
    protected AmplitudeInputFragment _amplitudeInputFragment;
    private AmplitudeMInputFragment _amplitudeMInputFragment;
    protected AmplitudeStepInputFragment _amplitudeStepInputFragment;
    private AmplitudeDecimalInputFragment _amplitudeDecimalInputFragment;
    private PowerDecimalInputFragment _powerDecimalInputFragment;
    protected ColorInputFragment _colorInputFragment;
    protected RemoveFragment _removeFragment;
    private RemoveMarkersFragment _removeMarkersFragment;
    private RemoveFileFragment _removeFileFragment;
    protected DirectoryInputFragment _directoryInputFragment;
    protected ResetFragment _resetFragment;
    private FileInfoFragment _fileInfoFragment;
    private ServerMessageInfoFragment _serverMessageInfoFragment;
    protected RegionInfoFragment _regionInfoFragment;
    protected FrequencyMergeInfoFragment _frequencyMergeInfoFragment;
    protected RegionFileInfoFragment _regionFileInfoFragment;
    protected PresetFileInfoFragment _presetFileInfoFragment;
    protected TrackingGeneratorPresetFileInfoFragment _trackingGeneratorPresetFileInfoFragment;
    private UnsignedIntegerInputFragment _unsignedIntegerInputFragment;
    private DoubleInputFragment _doubleInputFragment;
    private FrequencyKInputFragment _frequencyKInputFragment;
    private TimeInputFragment _timeInputFragment;
    private AnalyzerCalibrationResetFragment _analyzerCalibrationResetFragment;
    private GeneratorCalibrationResetFragment _generatorCalibrationResetFragment;
    private ReferenceClockCalibrationResetFragment _referenceClockCalibrationResetFragment;
    private ADCCalibrationResetFragment _adcCalibrationResetFragment;
    private BatteryCalibrationResetFragment _batteryCalibrationResetFragment;
    private FeatureInfoFragment _featureInfoFragment;
    private RegionsLocationInputFragment _regionsLocationInputFragment;
    /**
     * Item whose panel should open later: either before the view existed (replayed at the end of
     * onCreateView) or while the page animates into input state (consumed in onAnimationEnd).
     */
    protected PageItemModel _waitForPageItemModel;
    /**
     * Target page id for a jump that waits until the close animation ends.
     */
    protected String _waitForJumpTo;
    private FragmentManager _fragmentManager;
    /**
     * Starts as NULL_STATE, so setInputMode only records the requested item until onCreateView has
     * built the input fragments.
     */
    protected int _state = -1;
    /**
     * Fragment last committed into R.id.input_frame. It is compared by class to decide whether a
     * new commit is needed and by model id to detect a second tap on the same item.
     */
    protected InputFragment _currentFragment;
    /**
     * Views built for this page in the order of model.items. Types that createComponent does not
     * handle are left out.
     */
    protected ArrayList<View> _components;
    /**
     * Message prepared now but sent to the host only in onAnimationEnd, after the panel has
     * finished closing.
     */
    protected Message _message;
    /**
     * Item id stored when the file-removal confirmation opens, then consumed by
     * _removeFileButtonHandler.
     */
    protected String _fileForRemoveId;
    /**
     * Optional listener told after each asynchronous visibility pass.
     */
    private Handler _itemsVisibleChangedHandler;

    public MenuFragment() {
    }

    /**
     * Must run before the fragment's view is created, because onCreateView exits early without
     * model and context. settingsManager must be non-null, since handlers are registered on it at
     * once. Each call adds the handlers again to the shared managers.
     */
    public void init(PageModel pageModel, Context context, FragmentManager fragmentManager, AndroidSettingsManager settingsManager) {
        model = pageModel;
        _context = context;
        // With no context there are no resources either, and onCreateView then skips building the
        // page.
        if (_context != null) {
            _resources = _context.getResources();
        } else {
            _resources = null;
        }
        _fragmentManager = fragmentManager;
        _settingsManager = settingsManager;
        // All three registrations lead to updateItemVisible, so program mode, tracking generator
        // state and feature changes re-filter which items show.
        ProgramModeManager.getInstance().addProgramModeChangedHandler(_programModeChangedHandler);
        _settingsManager.addTrackingGeneratorStateChangeHandler(_trackingGeneratorStateChangeHandler);
        _settingsManager.addFeaturesListCommitEventHandler(_featuresListCommitHandler);
    }

    /**
     * Takes this page's handler off the process-wide program mode, for a main screen that is
     * destroyed; a page left for another one keeps it.
     */
    public void removeProgramModeChangedHandler() {
        ProgramModeManager.getInstance().removeProgramModeChangedHandler(_programModeChangedHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflated without attaching; the fragment system attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        // A page that was not initialised still returns a valid empty layout, so the host never
        // receives a null view.
        if (model == null || _context == null || _resources == null) {
            return view;
        }

        LinearLayout headerLayout = view.findViewById(R.id.headerLayout);
        _backButtonLayout = view.findViewById(R.id.backButtonLayout);
        _pageItemsScrollView = view.findViewById(R.id.pageItemsScrollView);
        _pageItemsLayout = view.findViewById(R.id.pageItemsLayout);
        _inputLayout = view.findViewById(R.id.inputLayout);

        // Only non-root pages show a title. Its maximum width is the page width minus a quarter of
        // it, each part truncated separately: for 401.6 px that is 401 - 100 = 301 px.
        if (!model.id.contentEquals("Root")) {
            _label = view.findViewById(R.id.pageLabel);
            _label.setText(model.title);
            _label.setGravity(Gravity.CENTER_HORIZONTAL);
            _label.setMaxWidth((int) _resources.getDimension(R.dimen.menu_page_width) - (int) (_resources.getDimension(R.dimen.menu_page_width) * 0.25));
            headerLayout.setPadding(0, (int) _resources.getDimension(R.dimen.menu_title_padding), 0, (int) _resources.getDimension(R.dimen.menu_title_padding));
        }

        // Runs before items are added, because it needs _backButtonLayout and the page model's
        // root.
        createBackButton();

        _components = new ArrayList<View>();

        // Each item view is added to _pageItemsLayout inside createComponent. The list here only
        // keeps references for visibility passes.
        for (int i = 0; i < model.items.size(); i++) {
            PageItemModel itemModel = model.items.get(i);

            View component = createComponent(itemModel);

            // Unknown types return null, so they are neither shown nor counted.
            if (component != null) {
                _components.add(component);
            }
        }

        // Runs while _state is still NULL_STATE, so hiding an item here cannot close a panel. On
        // the UI thread, runOnUiThread runs the pass at once.
        updateItemVisible();

        // Taken through overridable getters, so a subclass can route item and fragment messages to
        // its own handlers.
        Handler setNewValueFragmentMessageHandler = getNewValueFragmentMessageHandler();
        Handler removeButtonHandler = getRemoveButtonHandler();
        Handler removeMarkersButtonHandler = getRemoveMarkersButtonHandler();
        Handler removeFileButtonHandler = getRemoveFileButtonHandler();

        // Value input fragments share the value handler, which turns their messages into setter
        // calls on the settings manager.
        _frequencyInputFragment = new FrequencyInputFragment();
        _frequencyInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _frequencyInputFragment.setSettingsManager(_settingsManager);

        _frequencyOffsetInputFragment = new FrequencyOffsetInputFragment();
        _frequencyOffsetInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _frequencyOffsetInputFragment.setSettingsManager(_settingsManager);

        _amplitudeInputFragment = new AmplitudeInputFragment();
        _amplitudeInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _amplitudeInputFragment.setSettingsManager(_settingsManager);

        _amplitudeMInputFragment = new AmplitudeMInputFragment();
        _amplitudeMInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _amplitudeMInputFragment.setSettingsManager(_settingsManager);

        _amplitudeStepInputFragment = new AmplitudeStepInputFragment();
        _amplitudeStepInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _amplitudeStepInputFragment.setSettingsManager(_settingsManager);

        _amplitudeDecimalInputFragment = new AmplitudeDecimalInputFragment();
        _amplitudeDecimalInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _amplitudeDecimalInputFragment.setSettingsManager(_settingsManager);

        _powerDecimalInputFragment = new PowerDecimalInputFragment();
        _powerDecimalInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _powerDecimalInputFragment.setSettingsManager(_settingsManager);

        _colorInputFragment = new ColorInputFragment();
        _colorInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _colorInputFragment.setSettingsManager(_settingsManager);

        // Removal confirmations have their own handlers: message 0 confirms and 1 cancels.
        _removeFragment = new RemoveFragment();
        _removeFragment.setRemoveItemHandler(removeButtonHandler);

        _removeMarkersFragment = new RemoveMarkersFragment();
        _removeMarkersFragment.setRemoveItemHandler(removeMarkersButtonHandler);

        _removeFileFragment = new RemoveFileFragment();
        _removeFileFragment.setRemoveItemHandler(removeFileButtonHandler);

        // The directory picker is the only input fragment that also needs the context.
        _directoryInputFragment = new DirectoryInputFragment();
        _directoryInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _directoryInputFragment.setSettingsManager(_settingsManager);
        _directoryInputFragment.setContext(_context);

        // File info panels share _fileLoadHandler, which turns their result into a deferred load
        // or a closed panel.
        _fileInfoFragment = new FileInfoFragment();
        _fileInfoFragment.setSettingsManager(_settingsManager);
        _fileInfoFragment.setFileInfoHandler(_fileLoadHandler);

        _serverMessageInfoFragment = new ServerMessageInfoFragment();
        _serverMessageInfoFragment.setSettingsManager(_settingsManager);
        _serverMessageInfoFragment.setServerMessageInfoHandler(_serverMessageHandler);

        _regionInfoFragment = new RegionInfoFragment();
        _regionInfoFragment.setSettingsManager(_settingsManager);

        _frequencyMergeInfoFragment = new FrequencyMergeInfoFragment();
        _frequencyMergeInfoFragment.setSettingsManager(_settingsManager);
        _frequencyMergeInfoFragment.setFileInfoHandler(_fileLoadHandler);

        _regionFileInfoFragment = new RegionFileInfoFragment();
        _regionFileInfoFragment.setSettingsManager(_settingsManager);
        _regionFileInfoFragment.setFileInfoHandler(_fileLoadHandler);

        _presetFileInfoFragment = new PresetFileInfoFragment();
        _presetFileInfoFragment.setSettingsManager(_settingsManager);
        _presetFileInfoFragment.setFileInfoHandler(_fileLoadHandler);

        _trackingGeneratorPresetFileInfoFragment = new TrackingGeneratorPresetFileInfoFragment();
        _trackingGeneratorPresetFileInfoFragment.setSettingsManager(_settingsManager);
        _trackingGeneratorPresetFileInfoFragment.setFileInfoHandler(_fileLoadHandler);

        // All reset and calibration-reset panels share _resetHandler; the msg.what each one sends
        // selects which reset runs.
        _resetFragment = new ResetFragment();
        _resetFragment.setSettingsManager(_settingsManager);
        _resetFragment.setResetHandler(_resetHandler);

        _unsignedIntegerInputFragment = new UnsignedIntegerInputFragment();
        _unsignedIntegerInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _unsignedIntegerInputFragment.setSettingsManager(_settingsManager);

        _doubleInputFragment = new DoubleInputFragment();
        _doubleInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _doubleInputFragment.setSettingsManager(_settingsManager);

        _frequencyKInputFragment = new FrequencyKInputFragment();
        _frequencyKInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _frequencyKInputFragment.setSettingsManager(_settingsManager);

        _timeInputFragment = new TimeInputFragment();
        _timeInputFragment.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
        _timeInputFragment.setSettingsManager(_settingsManager);

        _analyzerCalibrationResetFragment = new AnalyzerCalibrationResetFragment();
        _analyzerCalibrationResetFragment.setSettingsManager(_settingsManager);
        _analyzerCalibrationResetFragment.setResetHandler(_resetHandler);

        _generatorCalibrationResetFragment = new GeneratorCalibrationResetFragment();
        _generatorCalibrationResetFragment.setSettingsManager(_settingsManager);
        _generatorCalibrationResetFragment.setResetHandler(_resetHandler);

        _referenceClockCalibrationResetFragment = new ReferenceClockCalibrationResetFragment();
        _referenceClockCalibrationResetFragment.setSettingsManager(_settingsManager);
        _referenceClockCalibrationResetFragment.setResetHandler(_resetHandler);

        _adcCalibrationResetFragment = new ADCCalibrationResetFragment();
        _adcCalibrationResetFragment.setSettingsManager(_settingsManager);
        _adcCalibrationResetFragment.setResetHandler(_resetHandler);

        _batteryCalibrationResetFragment = new BatteryCalibrationResetFragment();
        _batteryCalibrationResetFragment.setSettingsManager(_settingsManager);
        _batteryCalibrationResetFragment.setResetHandler(_resetHandler);

        _featureInfoFragment = new FeatureInfoFragment();
        _featureInfoFragment.setSettingsManager(_settingsManager);
        _featureInfoFragment.setFeatureHandler(_featureInfoFragmentHandler);

        _regionsLocationInputFragment = new RegionsLocationInputFragment();
        _regionsLocationInputFragment.setSettingsManager(_settingsManager);
        _regionsLocationInputFragment.setRegionsLocationHandler(_regionsLocationHandler);

        // Runs after every item has been added, because it computes one shared offset across all
        // label/value rows.
        alignItemLabels();

        // A tap on empty list space lands in onClick's final branch and closes any open panel.
        _pageItemsLayout.setOnClickListener(this);

        // Only from this point does setInputMode act at once instead of just recording the item.
        _state = MAIN_STATE;

        // Replays an item requested before the view existed. setInputMode stores it again as
        // pending and sends the open message, and the explicit selectMenuItem highlights it at
        // once. onAnimationEnd later clears the pending item.
        if (_waitForPageItemModel != null) {
            setInputMode(_waitForPageItemModel);
            selectMenuItem(_waitForPageItemModel);
            _waitForPageItemModel = null;
        }

        return view;
    }

    /**
     * Hook for subclasses. The handler it returns receives set, update and cancel messages from
     * items and input fragments.
     */
    protected Handler getNewValueFragmentMessageHandler() {
        return _setNewValueFragmentMessageHandler;
    }

    protected Handler getRemoveButtonHandler() {
        return _removeButtonHandler;
    }

    private Handler getRemoveMarkersButtonHandler() {
        return _removeMarkersButtonHandler;
    }

    protected Handler getRemoveFileButtonHandler() {
        return _removeFileButtonHandler;
    }

    /**
     * Adds a back button only when the page has a parent (non-empty root). The button is mirrored
     * by a 180° Y rotation, scaled to 80% and carries the page model, so onClick can jump to
     * model.root. The background is cleared only on API 16 and later, where setBackground exists.
     */
    private void createBackButton() {
        if (!model.root.contentEquals("")) {
            _backButton = new BackMenuImageButton(_context);
            _backButton.setImageResource(R.drawable.ic_back);
            _backButton.setScaleX(0.80f);
            _backButton.setScaleY(0.80f);
            _backButton.setRotationY(180);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _backButton.setBackground(null);
            }
            _backButton.model = model;
            _backButton.setOnClickListener(this);
            _backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            _backButtonLayout.addView(_backButton);
            _backButtonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            _backButton = null;
        }
    }

    // Builds the view for a page item according to its numeric type
    protected View createComponent(PageItemModel itemModel) {
        View component = null;

        Handler setNewValueFragmentMessageHandler = getNewValueFragmentMessageHandler();
        Handler setInputModeHandler = getInputModeHandler();

        // Type 0 is a page link. Its click is handled in onClick, which jumps to model.onClick.
        if (itemModel.type == 0) {
            MenuButton pageButton = new MenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setOnClickListener(this);
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            // The typeface is loaded from assets for each button from the font path in the string
            // resources.
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            // Root page buttons use the root top and bottom margins; all other pages use the
            // regular button margins.
            if (model != null && model.id.contentEquals("Root")) {
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_root_button_margins_top);
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_root_button_margins_bottom);
                _pageItemsLayout.addView(pageButton, layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
                _pageItemsLayout.addView(pageButton, layoutParams);
            }

            component = pageButton;
        } else if (itemModel.type == 1) {
            FrequencyLabelValueMenuItem pageInput = new FrequencyLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 2 || itemModel.type == 3
                || itemModel.type == 36){
            AmplitudeLabelValueMenuItem pageInput = new AmplitudeLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 61){
            PowerLabelValueMenuItem pageInput = new PowerLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 46){
            AmplitudeMLabelValueMenuItem pageInput = new AmplitudeMLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 4) {
            BooleanMenuItem booleanInput = new BooleanMenuItem(_context);
            booleanInput.setSettingsManager(_settingsManager);
            booleanInput.setModel(itemModel);
            booleanInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            booleanInput.create();
            booleanInput.setSelected(false);
            _pageItemsLayout.addView(booleanInput);
            component = booleanInput;
        }  else if (itemModel.type == 60) {
            ShowRegionsBooleanMenuInput booleanInput = new ShowRegionsBooleanMenuInput(_context);
            booleanInput.setSettingsManager(_settingsManager);
            booleanInput.setModel(itemModel);
            booleanInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            booleanInput.create();
            booleanInput.setSelected(false);
            _pageItemsLayout.addView(booleanInput);
            component = booleanInput;
        } else if (itemModel.type == 6) {
            EnumMenuItem enumInput = new EnumMenuItem(_context);
            enumInput.setSettingsManager(_settingsManager);
            enumInput.setModel(itemModel);
            enumInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            enumInput.create();
            enumInput.setSelected(false);
            _pageItemsLayout.addView(enumInput);
            component = enumInput;
        } else if (itemModel.type == 5) {
            FragmentMenuButton pageButton = new FragmentMenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 7){
            UpAndDownLabelValueMenuItem pageInput = new UpAndDownLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 8){
            AutoInputMenuItem pageInput = new AutoInputMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 10){
            TextInputMenuItem pageInput = new TextInputMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 11){
            ColorInputMenuItem pageInput = new ColorInputMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 12) {
            RemoveMenuButton pageButton = new RemoveMenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 48) {
            RemoveMarkersMenuButton pageButton = new RemoveMarkersMenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 47) {
            CopyMenuButton pageButton = new CopyMenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 13){
            TraceMenuItem traceInput = new TraceMenuItem(_context);
            traceInput.setSettingsManager(_settingsManager);
            traceInput.setModel(itemModel);
            traceInput.initInputModeCallback(setInputModeHandler);
            traceInput.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            traceInput.create();
            traceInput.setSelected(false);
            _pageItemsLayout.addView(traceInput);
            component = traceInput;
        } else if (itemModel.type == 14) {
            FrequencyLabelValueMenuItem pageInput = new FrequencyLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 15){
            DirectoryInputMenuItem directoryInput = new DirectoryInputMenuItem(_context);
            directoryInput.setSettingsManager(_settingsManager);
            directoryInput.setModel(itemModel);
            directoryInput.initInputModeCallback(setInputModeHandler);
            directoryInput.create();
            directoryInput.setSelected(false);
            _pageItemsLayout.addView(directoryInput);
            component = directoryInput;
        } else if (itemModel.type == 19) {
            ResetMenuButton pageButton = new ResetMenuButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 21) {
            ResetEnumMenuItem resetEnumMenuItem = new ResetEnumMenuItem(_context);
            resetEnumMenuItem.setSettingsManager(_settingsManager);
            resetEnumMenuItem.setModel(itemModel);
            resetEnumMenuItem.initInputModeCallback(setInputModeHandler);
            resetEnumMenuItem.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            resetEnumMenuItem.create();
            resetEnumMenuItem.setSelected(false);
            _pageItemsLayout.addView(resetEnumMenuItem);
            component = resetEnumMenuItem;
        } else if (itemModel.type == 22){
            UnsignedIntegerMenuItem unsignedIntegerMenuItem = new UnsignedIntegerMenuItem(_context);
            unsignedIntegerMenuItem.setSettingsManager(_settingsManager);
            unsignedIntegerMenuItem.setModel(itemModel);
            unsignedIntegerMenuItem.initInputModeCallback(setInputModeHandler);
            unsignedIntegerMenuItem.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            unsignedIntegerMenuItem.create();
            unsignedIntegerMenuItem.setSelected(false);
            _pageItemsLayout.addView(unsignedIntegerMenuItem);
            component = unsignedIntegerMenuItem;
        } else if (itemModel.type == 43){
            DoubleMenuItem doubleMenuItem = new DoubleMenuItem(_context);
            doubleMenuItem.setSettingsManager(_settingsManager);
            doubleMenuItem.setModel(itemModel);
            doubleMenuItem.initInputModeCallback(setInputModeHandler);
            doubleMenuItem.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            doubleMenuItem.create();
            doubleMenuItem.setSelected(false);
            _pageItemsLayout.addView(doubleMenuItem);
            component = doubleMenuItem;
        } else if (itemModel.type == 23) {
            FrequencyKLabelValueMenuItem pageInput = new FrequencyKLabelValueMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 24) {
            TwoStatesFragmentMenuButton pageButton = new TwoStatesFragmentMenuButton(_context);
            pageButton.setSettingsManager(_settingsManager);
            pageButton.model = itemModel;
            pageButton.setState(0);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 25) {
            TraceThreeStatesFragmentMenuButton pageButton = new TraceThreeStatesFragmentMenuButton(_context);
            pageButton.setSettingsManager(_settingsManager);
            pageButton.model = itemModel;
            pageButton.setState(0);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 27) {
            AboutMenuItem aboutButton = new AboutMenuItem(_context);
            aboutButton.setSettingsManager(_settingsManager);
            aboutButton.setModel(itemModel);
            aboutButton.initInputModeCallback(setInputModeHandler);
            aboutButton.create();
            aboutButton.setSelected(false);
            _pageItemsLayout.addView(aboutButton);
            component = aboutButton;
        } else if (itemModel.type == 28) {
            UpdateMenuItem updateButton = new UpdateMenuItem(_context);
            updateButton.setSettingsManager(_settingsManager);
            updateButton.setModel(itemModel);
            updateButton.initInputModeCallback(setInputModeHandler);
            updateButton.create();
            updateButton.setSelected(false);
            _pageItemsLayout.addView(updateButton);
            component = updateButton;
        } else if (itemModel.type == 29){
            VoltageMenuItem voltageMenuItem = new VoltageMenuItem(_context);
            voltageMenuItem.setSettingsManager(_settingsManager);
            voltageMenuItem.setModel(itemModel);
            voltageMenuItem.initInputModeCallback(setInputModeHandler);
            voltageMenuItem.create();
            voltageMenuItem.setSelected(false);
            _pageItemsLayout.addView(voltageMenuItem);
            component = voltageMenuItem;
        } else if (itemModel.type == 30){
            TimeInputMenuItem timeInput = new TimeInputMenuItem(_context);
            timeInput.setSettingsManager(_settingsManager);
            timeInput.setModel(itemModel);
            timeInput.initInputModeCallback(setInputModeHandler);
            timeInput.create();
            timeInput.setSelected(false);
            _pageItemsLayout.addView(timeInput);
            component = timeInput;
        } else if (itemModel.type == 31) {
            AnalyzerFrequencyListMenuItem analyzerFrequencyListMenuItem = new AnalyzerFrequencyListMenuItem(_context);
            analyzerFrequencyListMenuItem.setSettingsManager(_settingsManager);
            analyzerFrequencyListMenuItem.setModel(itemModel);
            analyzerFrequencyListMenuItem.initInputModeCallback(setInputModeHandler);
            analyzerFrequencyListMenuItem.create();
            analyzerFrequencyListMenuItem.setSelected(false);
            _pageItemsLayout.addView(analyzerFrequencyListMenuItem);
            component = analyzerFrequencyListMenuItem;
        }  else if (itemModel.type == 37) {
            GeneratorFrequencyListMenuItem generatorFrequencyListMenuItem = new GeneratorFrequencyListMenuItem(_context);
            generatorFrequencyListMenuItem.setSettingsManager(_settingsManager);
            generatorFrequencyListMenuItem.setModel(itemModel);
            generatorFrequencyListMenuItem.initInputModeCallback(setInputModeHandler);
            generatorFrequencyListMenuItem.create();
            generatorFrequencyListMenuItem.setSelected(false);
            _pageItemsLayout.addView(generatorFrequencyListMenuItem);
            component = generatorFrequencyListMenuItem;
        } else if (itemModel.type == 32) {
            AmplitudeListMenuItem amplitudeListMenuItem = new AmplitudeListMenuItem(_context);
            amplitudeListMenuItem.setSettingsManager(_settingsManager);
            amplitudeListMenuItem.setModel(itemModel);
            amplitudeListMenuItem.initInputModeCallback(setInputModeHandler);
            amplitudeListMenuItem.create();
            amplitudeListMenuItem.setSelected(false);
            _pageItemsLayout.addView(amplitudeListMenuItem);
            component = amplitudeListMenuItem;
        } else if (itemModel.type == 38) {
            GeneratorAmplitudeListMenuItem generatorAmplitudeListMenuItem = new GeneratorAmplitudeListMenuItem(_context);
            generatorAmplitudeListMenuItem.setSettingsManager(_settingsManager);
            generatorAmplitudeListMenuItem.setModel(itemModel);
            generatorAmplitudeListMenuItem.initInputModeCallback(setInputModeHandler);
            generatorAmplitudeListMenuItem.create();
            generatorAmplitudeListMenuItem.setSelected(false);
            _pageItemsLayout.addView(generatorAmplitudeListMenuItem);
            component = generatorAmplitudeListMenuItem;
        } else if (itemModel.type == 33) {
            AnalyzerCalibrationClearButton pageButton = new AnalyzerCalibrationClearButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 57) {
            GeneratorCalibrationClearButton pageButton = new GeneratorCalibrationClearButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 40) {
            ReferenceClockCalibrationClearButton pageButton = new ReferenceClockCalibrationClearButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 39) {
            ADCCalibrationClearButton pageButton = new ADCCalibrationClearButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 44) {
            BatteryCalibrationClearButton pageButton = new BatteryCalibrationClearButton(_context);
            pageButton.model = itemModel;
            pageButton.setText(itemModel.title);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 41){
            DiagnosticsConsoleMenuItem diagnosticsMenuItem = new DiagnosticsConsoleMenuItem(_context);
            diagnosticsMenuItem.setSettingsManager(_settingsManager);
            diagnosticsMenuItem.setModel(itemModel);
            diagnosticsMenuItem.initInputModeCallback(setInputModeHandler);
            diagnosticsMenuItem.create();
            diagnosticsMenuItem.setSelected(false);
            _pageItemsLayout.addView(diagnosticsMenuItem);
            component = diagnosticsMenuItem;
        } else if (itemModel.type == 42) {
            DiagnosticsTwoStatesFragmentMenuButton pageButton = new DiagnosticsTwoStatesFragmentMenuButton(_context);
            pageButton.setSettingsManager(_settingsManager);
            pageButton.model = itemModel;
            pageButton.setState(0);
            pageButton.setOnClickListener(this);
            pageButton.setTextSize(_resources.getDimension(R.dimen.menu_button_text_size));
            pageButton.setPadding(0, (int) _resources.getDimension(R.dimen.menu_button_padding),
                    0, (int) _resources.getDimension(R.dimen.menu_button_padding));
            pageButton.setAllCaps(false);
            Typeface tf = Typeface.createFromAsset(_context.getAssets(), _context.getString(R.string.menu_button_label_font));
            pageButton.setTypeface(tf);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_left);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_top);
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_right);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) _resources.getDimension(R.dimen.menu_button_margins_bottom);
            _pageItemsLayout.addView(pageButton, layoutParams);

            component = pageButton;
        } else if (itemModel.type == 45) {
            DeviceNumberMenuItem deviceNumberMenuItem = new DeviceNumberMenuItem(_context);
            deviceNumberMenuItem.setSettingsManager(_settingsManager);
            deviceNumberMenuItem.setModel(itemModel);
            deviceNumberMenuItem.initInputModeCallback(setInputModeHandler);
            deviceNumberMenuItem.create();
            deviceNumberMenuItem.setSelected(false);
            _pageItemsLayout.addView(deviceNumberMenuItem);
            component = deviceNumberMenuItem;
        }
        else if (itemModel.type == 51) {
            RegionsInputMenuItem pageInput = new RegionsInputMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            pageInput.initUnloadFrequencyMergeFileHandler(_unloadFrequencyMergeFileHandler);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        } else if (itemModel.type == 55) {
            AdvancedBooleanMenuItem advancedBooleanMenuItem = new AdvancedBooleanMenuItem(_context);
            advancedBooleanMenuItem.setSettingsManager(_settingsManager);
            advancedBooleanMenuItem.setModel(itemModel);
            advancedBooleanMenuItem.initSetNewValueFragmentMessageCallback(setNewValueFragmentMessageHandler);
            advancedBooleanMenuItem.create();
            advancedBooleanMenuItem.setSelected(false);
            _pageItemsLayout.addView(advancedBooleanMenuItem);
            component = advancedBooleanMenuItem;
        } else if (itemModel.type == 59) {
            RegionsLocationInputMenuItem pageInput = new RegionsLocationInputMenuItem(_context);
            pageInput.setSettingsManager(_settingsManager);
            pageInput.setModel(itemModel);
            pageInput.initInputModeCallback(setInputModeHandler);
            pageInput.create();
            pageInput.setSelected(false);
            _pageItemsLayout.addView(pageInput);
            component = pageInput;
        }

        return component;
    }

    /**
     * Receives values from items and input fragments. Example: what 0 with ParamName "X",
     * ParamType INT_VALUE and NewValue "25" calls SettingsManager.setX(25) and closes the panel;
     * what 1 writes the same value and keeps the panel open. A name not found on this page leaves
     * the switch before update().
     */
    private final Handler _setNewValueFragmentMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_NEW_VALUE:
                case MESSAGE_UPDATE_VALUE: {
                        String newValue = msg.getData().getString(NEW_VALUE);
                        String paramName = msg.getData().getString(PARAM_NAME);
                        int paramType = msg.getData().getInt(PARAM_TYPE);

                        // A null or empty name or value skips the write but still refreshes the
                        // page.
                        if (paramName != null && newValue != null) {
                            if (paramName.length() > 0 && newValue.length() > 0) {
                                PageItemModel paramModel = getParamModel(paramName);

                                if (paramModel == null) {
                                    break;
                                }

                                boolean updateOnly = msg.what == MESSAGE_UPDATE_VALUE;
                                setNewValue(paramName, newValue, paramType, updateOnly);
                            }
                        }

                        update();
                    }
                    break;
                // Cancel returns the page to main state without writing anything.
                case MESSAGE_CANCEL:
                    setInputMode(null);
                    break;
            }

            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    /**
     * Receives requests from item rows, keyed by the item id in PARAM_NAME. Requests for ids not
     * on this page are ignored.
     */
    protected final Handler _setInputModeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String paramName = msg.getData().getString(PARAM_NAME);
            PageItemModel paramModel = getParamModel(paramName);

            if (paramModel != null) {
                switch (msg.what) {
                    case MESSAGE_SET_NEW_VALUE:
                        // A second tap on the item whose panel is already open passes null, which
                        // closes the panel instead of reopening it.
                        if (_currentFragment != null) {
                            if (_state == INPUT_STATE && _currentFragment.getModel() != null &&
                                    _currentFragment.getModel().id.equals(paramModel.id)) {
                                paramModel = null;
                            }
                            setInputMode(paramModel);
                        } else {
                            setInputMode(paramModel);
                        }
                        break;
                    // Code 1 is a two-step file removal. The first message shows the confirmation
                    // with this item. A second one while that confirmation is the current fragment
                    // removes the file named by the confirmation's model.
                    case MESSAGE_UPDATE_VALUE:
                        if (_currentFragment.getClass().equals(RemoveFileFragment.class)) {
                            removeFile(_removeFileFragment.getModel().id);
                        } else {
                            _fileForRemoveId = paramName;
                            _removeFileFragment.setModel(paramModel);
                            changeInputFragment(_removeFileFragment);
                        }
                        break;
                    case MESSAGE_CANCEL:
                        setInputMode(paramModel);
                        break;
                    // Codes 3 to 5 forward message 5 to the host, refresh the page, and close the
                    // panel, in that order of codes.
                    case WAIT_MAIN_FOR_JUMP_STATE:
                        sendMessage(5);
                        break;
                    case 4:
                        update();
                        break;
                    case 5:
                        setInputMode(null);
                        break;
                }
            }

            return true;
        }
    });

    /**
     * Hook for subclasses. Every row created in createComponent gets this handler for open, toggle
     * and remove requests.
     */
    protected Handler getInputModeHandler() {
        return _setInputModeHandler;
    }

    /**
     * Drops the input fragments and all item views. A later onCreateView rebuilds both, and a
     * visibility pass until then works on an empty list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        _frequencyInputFragment = null;
        _frequencyOffsetInputFragment = null;
        _amplitudeInputFragment = null;
        _amplitudeMInputFragment = null;
        _amplitudeStepInputFragment = null;
        _amplitudeDecimalInputFragment = null;
        _powerDecimalInputFragment = null;
        _colorInputFragment = null;
        _removeFragment = null;
        _removeMarkersFragment = null;
        _removeFileFragment = null;
        _directoryInputFragment = null;
        _fileInfoFragment = null;
        _serverMessageInfoFragment = null;
        _regionInfoFragment = null;
        _frequencyMergeInfoFragment = null;
        _regionFileInfoFragment = null;
        _presetFileInfoFragment = null;
        _trackingGeneratorPresetFileInfoFragment = null;
        _resetFragment = null;
        _unsignedIntegerInputFragment = null;
        _doubleInputFragment = null;
        _frequencyKInputFragment = null;
        _timeInputFragment = null;

        if (_pageItemsLayout != null) {
            _pageItemsLayout.removeAllViews();
        }

        if (_components != null) {
            _components.clear();
        }
    }

    /**
     * Answer from the item removal panel: 0 confirms, 1 cancels.
     */
    private final Handler _removeButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeItem();
                    break;
                case 1:
                    setInputMode(null);
                    break;
            }

            return true;
        }
    });

    /**
     * Closes the panel with the immediate variant and then leaves this page for its parent.
     */
    protected void removeItem() {
        setInputMode(null, true);
        jumpTo(model.root);
    }

    private final Handler _removeMarkersButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeMarkersItem();
                    break;
                case 1:
                    setInputMode(null);
                    break;
            }

            return true;
        }
    });

    /**
     * Closes the panel and clears the markers, but stays on this page.
     */
    protected void removeMarkersItem() {
        setInputMode(null, true);
        _settingsManager.clearMarkers();
    }

    // Calls the SettingsManager setter named "set" + paramName with the value parsed by paramType
    protected void setNewValue(String paramName, String newValue, int paramType, boolean updateOnly) {
        Method method = null;

        try {
            if (paramType == DOUBLET_VALUE) {
                method = SettingsManager.class.getMethod("set" + paramName, double.class);
            } else if (paramType == FLOAT_VALUE) {
                method = SettingsManager.class.getMethod("set" + paramName, float.class);
            } else if (paramType == INT_VALUE) {
                method = SettingsManager.class.getMethod("set" + paramName, int.class);
            } else if (paramType == BOOLEAN_VALUE) {
                method = SettingsManager.class.getMethod("set" + paramName, boolean.class);
            } else if (paramType == STRING_VALUE) {
                method = SettingsManager.class.getMethod("set" + paramName, String.class);
            } else {
                return;
            }
        } catch (Exception exception) {
        }

        if (method != null) {
            try {
                if (paramType == DOUBLET_VALUE) {
                    method.invoke(_settingsManager, Double.parseDouble(newValue));
                } else if (paramType == FLOAT_VALUE) {
                    method.invoke(_settingsManager, Float.parseFloat(newValue));
                } else if (paramType == INT_VALUE) {
                    method.invoke(_settingsManager, Integer.parseInt(newValue));
                } else if (paramType == BOOLEAN_VALUE) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text writes false.
                    method.invoke(_settingsManager, Boolean.parseBoolean(newValue));
                } else {
                    method.invoke(_settingsManager, newValue);
                }
            } catch (Exception e) {
            }
        }

        // An update-only message keeps the panel open, so the user can keep adjusting the value.
        if (!updateOnly) {
            setInputMode(null);
        }

        update();
    }

    /**
     * Answer from the file removal confirmation: 0 removes the stored id and clears it, 1 goes
     * back to the file info panel.
     */
    private final Handler _removeFileButtonHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeFile(_fileForRemoveId);
                    _fileForRemoveId = "";
                    break;
                case 1:
                    changeInputFragment(_fileInfoFragment);
                    break;
            }
            return true;
        }
    });

    /**
     * A null or empty id does nothing. Otherwise this method itself only closes the panel and
     * refreshes the page.
     */
    protected void removeFile(String fileId) {
        if (fileId != null) {
            if (!fileId.isEmpty()) {
                setInputMode(null);
                update();
            }
        }
    }

    /**
     * Pressing the remove button while its confirmation is showing confirms the removal. The first
     * press clears item selection, shows the confirmation and, when coming from main state, sends
     * message 3 to start the open animation.
     */
    protected void setRemoveMode() {
        if (_currentFragment != null
                && _currentFragment.getClass().equals(_removeFragment.getClass())
                && _state == INPUT_STATE) {
            removeItem();
        } else {
            selectMenuItem(null);
            changeInputFragment(_removeFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                // Kept hidden until onAnimationEnd, so the panel content appears only after the
                // slide finishes.
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same two-press pattern as setRemoveMode, but confirming only clears the markers.
     */
    private void setRemoveMarkersMode() {
        if (_currentFragment != null
                && _currentFragment.getClass().equals(_removeMarkersFragment.getClass())
                && _state == INPUT_STATE) {
            removeMarkersItem();
        } else {
            selectMenuItem(null);
            changeInputFragment(_removeMarkersFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives results from the file info panels. The work is posted to the activity's UI thread,
     * so the message is captured as final. Without a settings manager or activity the result is
     * dropped.
     */
    private final Handler _fileLoadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {

            if (_settingsManager == null) {
                return true;
            }

            Activity activity = (Activity) _settingsManager.getContext();

            if (activity == null) {
                return true;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.what) {
                        // Case 0 checks whether the file is already loaded. A loaded file parks
                        // message 9 in _message and closes the panel, so it is sent after the
                        // close animation. A file that is not loaded sends message 8 at once.
                        case 0:
                            if (_messageHandler != null) {
                                String fileName = message.getData().getString("fileName");
                                boolean isLoadedFile = _settingsManager.isLoadedFile(fileName);
                                _message = _messageHandler.obtainMessage(isLoadedFile ? 9 : 8);
                                Bundle b = new Bundle();
                                // The path is the file the panel shows, in its page's root
                                // directory: data files or TG presets.
                                b.putString("fileName", message.getData().getString("filePath"));
                                _message.setData(b);

                                if (isLoadedFile) {
                                    setInputMode(null);
                                } else {
                                    _messageHandler.sendMessage(_message);
                                    _message = null;
                                }
                            }
                            break;
                        // Case 2 has no break. It builds message 8 with the region root directory
                        // joined to the file name (e.g. "/d" and "a.txt" give "/d/a.txt"), then
                        // falls into case 1 to close the panel. The message is sent from
                        // onAnimationEnd.
                        case 2: {
                            String fileName = message.getData().getString("fileName");

                            _message = _messageHandler.obtainMessage(8);
                            Bundle b = new Bundle();
                            b.putString("fileName", _settingsManager.getRegionRootDirectory() + "/" + fileName);
                            _message.setData(b);
                        }
                        case 1:
                            setInputMode(null);
                            break;
                        // Case 3 does the same for a preset file under the preset root directory.
                        case 3: {
                            String fileName = message.getData().getString("fileName");

                            _message = _messageHandler.obtainMessage(8);
                            Bundle b = new Bundle();
                            b.putString("fileName", _settingsManager.getPresetRootDirectory() + "/" + fileName);
                            _message.setData(b);
                            setInputMode(null);
                        }
                        break;
                    }
                }
            });

            return true;
        }
    });

    /**
     * The server message panel only reports dismissal (0), which closes the panel.
     */
    private final Handler _serverMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setInputMode(null);
                    break;
            }

            return true;
        }
    });

    /**
     * Code 0 closes the panel. Codes 1 and 2 send a trial or purchase request for the feature id
     * and keep the panel open.
     */
    private final  Handler _featureInfoFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setInputMode(null);
                    break;
                case 1: {
                    int featureId = msg.getData().getInt("FeatureModelId");
                    ServerRequestManager.instance().sendGetFeatureTrialRequest(featureId);
                }
                    break;
                case 2: {
                    int featureId = msg.getData().getInt("FeatureModelId");
                    ServerRequestManager.instance().sendBuyFeatureRequest(featureId);
                }
                    break;
            }

            return true;
        }
    });

    /**
     * Code 0 stores the chosen location code and parks message 11 to be sent after the panel has
     * closed. Code 1 cancels.
     */
    private final  Handler _regionsLocationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String locationCode = msg.getData().getString("locationCode");
                    _settingsManager.setRegionsLocation(locationCode);

                    _message = _messageHandler.obtainMessage(11);
                    Bundle b = new Bundle();
                    _message.setData(b);
                    setInputMode(null);
                }
                    break;
                case 1:
                    setInputMode(null);
                    break;
            }

            return true;
        }
    });

    /**
     * Codes 2 and 3 reset calibration lists through the settings manager. Codes 1, 4, 5 and 6
     * forward 11, 17, 18 and 19 to the host. Every code, including cancel 0, closes the panel.
     */
    private final  Handler _resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setInputMode(null);
                    break;
                case 1:
                    sendMessage(11);
                    setInputMode(null);
                    break;
                case 2:
                    _settingsManager.resetAnalyzerCalibrationList();
                    setInputMode(null);
                    break;
                case 3:
                    _settingsManager.resetGeneratorCalibrationList();
                    setInputMode(null);
                    break;
                case 4:
                    sendMessage(17);
                    setInputMode(null);
                    break;
                case 5:
                    sendMessage(18);
                    setInputMode(null);
                    break;
                case 6:
                    sendMessage(19);
                    setInputMode(null);
                    break;
            }

            return true;
        }
    });

    /**
     * Opens the panel for the given item, or closes the panel when it is null. Closing uses the
     * animated variant.
     */
    protected void setInputMode(PageItemModel model) {
        setInputMode(model, false);
    }

    /**
     * Central state transition. It picks the panel fragment for the item's type, updates selection
     * and _state, and sends 3 (open), 1 (close) or 2 (close immediately) to the host. Calls that
     * do not change the state send nothing.
     */
    protected void setInputMode(PageItemModel model, boolean showImmediately) {
        // Every call first unlocks the drawer. Only the branch that shows a panel locks it again,
        // so closing or switching to an in-place item always leaves the drawer free.
        if (_drawerLayout != null) {
            if (_drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_UNLOCKED) {
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                _settingsManager.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        // Before the view exists, only the latest request is remembered; onCreateView replays it.
        if (_state == NULL_STATE) {
            _waitForPageItemModel = model;
        } else if (model != null && (model.type == 7 ||
                model.type == 8 || model.type == 10 ||
                model.type == 13 || model.type == 31 ||
                model.type == 37 || model.type == 32 ||
                model.type == 38 || model.type == 21 ||
                model.type == 52)) {
            // These items are edited in place, without the input panel
            _state = MAIN_STATE;
            // In-place items send 1 to the host and only toggle their own highlight. A second tap
            // on the same row deselects it, because selectMenuItem flips its selection.
            sendMessage(1);
            _inputLayout.setVisibility(View.GONE);
            selectMenuItem(model);
        } else if (_messageHandler != null) {
            // Tapping the item whose panel is already open closes the panel, through a call with
            // null.
            if (model != null && _currentFragment != null) {
                PageItemModel inputModel = _currentFragment.getModel();
                if (inputModel != null && _state == INPUT_STATE && inputModel.id.contentEquals(model.id)) {
                    setInputMode(null);
                    return;
                }
            }

            // When the panel is already open, the new row is highlighted at once. Otherwise the
            // item is kept pending, and onAnimationEnd selects it and calls onMenuItemSelected.
            if (_state == INPUT_STATE) {
                selectMenuItem(model);
                _waitForPageItemModel = null;
            } else {
                selectMenuItem(null);
                _waitForPageItemModel = model;
            }

            Message message = null;

            if (model != null) {
                // Cleared for types without a panel. Such an item keeps whatever fragment is
                // current but still moves the page into input state below.
                boolean needDisableSwipe = true;

                if (model.type == 1) {
                    _frequencyInputFragment.setModel(model);
                    changeInputFragment(_frequencyInputFragment);
                }  else if (model.type == 2) {
                    _amplitudeInputFragment.setModel(model);
                    changeInputFragment(_amplitudeInputFragment);
                }  else if (model.type == 46) {
                    _amplitudeMInputFragment.setModel(model);
                    changeInputFragment(_amplitudeMInputFragment);
                } else if (model.type == 3) {
                    _amplitudeStepInputFragment.setModel(model);
                    changeInputFragment(_amplitudeStepInputFragment);
                } else if (model.type == 36) {
                    _amplitudeDecimalInputFragment.setModel(model);
                    changeInputFragment(_amplitudeDecimalInputFragment);
                } else if (model.type == 61) {
                    _powerDecimalInputFragment.setModel(model);
                    changeInputFragment(_powerDecimalInputFragment);
                } else if (model.type == 11) {
                    _colorInputFragment.setModel(model);
                    changeInputFragment(_colorInputFragment);
                } else if (model.type == 14) {
                    _frequencyOffsetInputFragment.setModel(model);
                    changeInputFragment(_frequencyOffsetInputFragment);
                }  else if (model.type == 15) {
                    _directoryInputFragment.setModel(model);
                    changeInputFragment(_directoryInputFragment);
                } else if (model.type == 17) {
                    _fileInfoFragment.setModel(model);
                    changeInputFragment(_fileInfoFragment);
                } else if (model.type == 35) {
                    _serverMessageInfoFragment.setModel(model);
                    changeInputFragment(_serverMessageInfoFragment);
                } else if (model.type == 9){
                    _regionInfoFragment.setModel(model);
                    // The item id is parsed as the band number. A non-numeric id throws
                    // NumberFormatException out of this method.
                    _regionInfoFragment.setRegion(_settingsManager.getFrequencyBandById(Integer.parseInt(model.id)));
                    changeInputFragment(_regionInfoFragment);
                } else if (model.type == 49){
                    _frequencyMergeInfoFragment.setModel(model);
                    changeInputFragment(_frequencyMergeInfoFragment);
                } else if (model.type == 18){
                    _regionFileInfoFragment.setModel(model);
                    changeInputFragment(_regionFileInfoFragment);
                } else if (model.type == 20){
                    _presetFileInfoFragment.setModel(model);
                    changeInputFragment(_presetFileInfoFragment);
                } else if (model.type == 62){
                    _trackingGeneratorPresetFileInfoFragment.setModel(model);
                    changeInputFragment(_trackingGeneratorPresetFileInfoFragment);
                } else if (model.type == 19) {
                    _resetFragment.setModel(model);
                    changeInputFragment(_resetFragment);
                } else if (model.type == 22) {
                    _unsignedIntegerInputFragment.setModel(model);
                    changeInputFragment(_unsignedIntegerInputFragment);
                } else if (model.type == 43) {
                    _doubleInputFragment.setModel(model);
                    changeInputFragment(_doubleInputFragment);
                } else if (model.type == 23) {
                    _frequencyKInputFragment.setModel(model);
                    changeInputFragment(_frequencyKInputFragment);
                } else if (model.type == 30) {
                    _timeInputFragment.setModel(model);
                    changeInputFragment(_timeInputFragment);
                } else if (model.type == 33) {
                    _analyzerCalibrationResetFragment.setModel(model);
                    changeInputFragment(_analyzerCalibrationResetFragment);
                } else if (model.type == 57) {
                    _generatorCalibrationResetFragment.setModel(model);
                    changeInputFragment(_generatorCalibrationResetFragment);
                } else if (model.type == 40) {
                    _referenceClockCalibrationResetFragment.setModel(model);
                    changeInputFragment(_referenceClockCalibrationResetFragment);
                } else if (model.type == 39) {
                    _adcCalibrationResetFragment.setModel(model);
                    changeInputFragment(_adcCalibrationResetFragment);
                } else if (model.type == 44) {
                    _batteryCalibrationResetFragment.setModel(model);
                    changeInputFragment(_batteryCalibrationResetFragment);
                } else if (model.type == 56) {
                    _featureInfoFragment.setModel(model);
                    changeInputFragment(_featureInfoFragment);
                } else if (model.type == 59) {
                    _regionsLocationInputFragment.setModel(model);
                    changeInputFragment(_regionsLocationInputFragment);
                } else {
                    needDisableSwipe = false;
                }

                // Locks the drawer open while a panel is shown, so a swipe cannot close the menu
                // under it. The lock mode is mirrored into the settings manager.
                if (needDisableSwipe && _drawerLayout != null) {
                    _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    _settingsManager.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }

                // When switching panels while already open, there is no animation and so no host
                // message.
                if (_state == INPUT_STATE) {
                    return;
                }

                _state = INPUT_STATE;
                message = _messageHandler.obtainMessage(3);
            } else {
                // Closing when already closed sends nothing.
                if (_state == MAIN_STATE) {
                    return;
                }

                _state = MAIN_STATE;
                // The immediate close (2) is used when a jump or removal follows, so the host can
                // skip the slow animation.
                if (showImmediately) {
                    message = _messageHandler.obtainMessage(2);
                } else {
                    message = _messageHandler.obtainMessage(1);
                }
            }

            Bundle b = new Bundle();
            message.setData(b);
            _messageHandler.sendMessage(message);
            // Hidden here and shown again in onAnimationEnd once the host reports the animation
            // finished.
            _inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Commits a replace only when the page is in main state, no fragment exists yet, or the class
     * differs. When the class is the same in input state, the committed fragment stays, and the
     * setModel call just made is what changes its content.
     */
    protected void changeInputFragment(InputFragment inputFragment) {
        if (_state == MAIN_STATE || _currentFragment == null || _currentFragment.getClass() != inputFragment.getClass()) {
            _fragmentManager.beginTransaction().replace(R.id.input_frame, inputFragment).commit();
            _currentFragment = inputFragment;
        }
    }

    /**
     * Finds the largest left offset among label/value rows and applies it to every row, so values
     * line up: offsets 80, 120 and 95 all become 120. When every offset is zero, nothing changes.
     */
    protected void alignItemLabels() {
        if (_pageItemsLayout != null) {
            int maxValueLabelOffset = 0;
            int maxRightValueLabelOffset = 0;

            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if (child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem input = (LabelValueMenuItem) child;
                    int valueLabelOffset = input.getValueLabelOffset();
                    if (maxValueLabelOffset < valueLabelOffset) {
                        maxValueLabelOffset = valueLabelOffset;
                    }

                    int rightValueLabelOffset = input.getRightValueLabelOffset();
                    if (maxRightValueLabelOffset < rightValueLabelOffset) {
                        maxRightValueLabelOffset = rightValueLabelOffset;
                    }
                }
            }

            if (maxValueLabelOffset != 0) {
                for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                    View child = _pageItemsLayout.getChildAt(i);
                    if (child instanceof LabelValueMenuItem) {
                        LabelValueMenuItem input = (LabelValueMenuItem) child;
                        input.setValueLabelOffset(maxValueLabelOffset);
                    }
                }
            }
        }
    }

    /**
     * null clears every row. Otherwise only the matching row can end up selected, and only if it
     * was not selected before; all other rows are cleared. So with A selected, passing A deselects
     * it, and passing B selects B.
     */
    protected void selectMenuItem(PageItemModel pageItemModel) {
        if (_pageItemsLayout != null) {
            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if (child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem input = (LabelValueMenuItem) child;
                    if (pageItemModel == null) {
                        input.setSelected(false);
                    } else {
                        PageItemModel model = input.getModel();
                        input.setSelected(model.id.contentEquals(pageItemModel.id) &&
                                !input.getSelected());
                    }
                }
            }
        }
    }

    /**
     * Linear scan of this page's items that returns the first item with a matching id, or null.
     * When the page has items, paramName must be non-null, because contentEquals rejects null.
     */
    protected PageItemModel getParamModel(String paramName) {
        PageItemModel model = null;

        for (int i = 0; i < this.model.items.size() && model == null; i++) {
            PageItemModel param = this.model.items.get(i);

            if (param.id.contentEquals(paramName)) {
                model = param;
            }
        }

        return model;
    }

    /**
     * The base handler runs first. Branches match the exact class, so a subclass of MenuButton
     * does not take the page-link branch. Any view not listed closes the panel.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getClass().equals(MenuButton.class)) {
            MenuButton menuButton = (MenuButton) view;

            // With a panel open, a page link first closes it immediately and records the target.
            // WAIT_MAIN_FOR_JUMP_STATE overrides the MAIN_STATE just set, so onAnimationEnd
            // performs the jump.
            if (_state == INPUT_STATE) {
                setInputMode(null, true);
                _waitForJumpTo = menuButton.model.onClick;
                _state = WAIT_MAIN_FOR_JUMP_STATE;
            } else {
                jumpTo(menuButton.model.onClick);
            }
        } else if (view.getClass().equals((BackMenuImageButton.class))) {
            BackMenuImageButton backButton = (BackMenuImageButton) view;

            // Back first closes an open panel or clears an in-place selection; only a second press
            // leaves the page.
            if (_state == INPUT_STATE || hasSelectedMenuItems()) {
                setInputMode(null);
            } else {
                jumpTo(backButton.model.root);
            }
        } else if (view.getClass().equals((RemoveMenuButton.class))) {
            setRemoveMode();
        } else if (view.getClass().equals((RemoveMarkersMenuButton.class))) {
            setRemoveMarkersMode();
        } else if (view.getClass().equals((CopyMenuButton.class))) {
            copyItem();
        } else if (view.getClass().equals(FragmentMenuButton.class)) {
            FragmentMenuButton fragmentMenuButton = (FragmentMenuButton) view;
            sendMessage(fragmentMenuButton.model.onClick);
        } else if (view.getClass().equals(TraceThreeStatesFragmentMenuButton.class)) {
            TraceThreeStatesFragmentMenuButton fragmentMenuButton = (TraceThreeStatesFragmentMenuButton) view;
            sendMessage(fragmentMenuButton.model.onClick, fragmentMenuButton.getState());
        } else if (view.getClass().equals(TextInputMenuItem.class)) {
            TextInputMenuItem textInputMenuItem = (TextInputMenuItem) view;
            setInputMode(textInputMenuItem.getModel());
        } else if (view.getClass().equals((AnalyzerCalibrationClearButton.class))) {
            setAnalyzerCalibrationResetMode();
        } else if (view.getClass().equals((GeneratorCalibrationClearButton.class))) {
            setGeneratorCalibrationResetMode();
        } else if (view.getClass().equals((ReferenceClockCalibrationClearButton.class))) {
            setReferenceClockCalibrationResetMode();
        } else if (view.getClass().equals((ADCCalibrationClearButton.class))) {
            setADCCalibrationResetMode();
        } else if (view.getClass().equals((BatteryCalibrationClearButton.class))) {
            setBatteryCalibrationResetMode();
        } else if (view.getClass().equals(DiagnosticsTwoStatesFragmentMenuButton.class)) {
            DiagnosticsTwoStatesFragmentMenuButton diagnosticsTwoStatesFragmentMenuButton =
                    (DiagnosticsTwoStatesFragmentMenuButton) view;
            switch (diagnosticsTwoStatesFragmentMenuButton.model.onClick) {
                case "diagnosticsButtonClick":
                    diagnosticsButtonClick();
                    break;
                case "trackingGeneratorDiagnosticButtonClick":
                    trackingGeneratorDiagnosticButtonClick();
                    break;
                case "trackingGeneratorLockDiagnosticButtonClick":
                    trackingGeneratorLockDiagnosticButtonClick();
                    break;
            }
        } else {
            setInputMode(null);
        }
    }

    /**
     * Opens the analyzer calibration reset panel. Unlike the remove buttons, a second press while
     * this panel is open does nothing; the answer comes from the panel through _resetHandler.
     */
    private void setAnalyzerCalibrationResetMode() {
        if (_currentFragment == null
                || !_currentFragment.getClass().equals(_analyzerCalibrationResetFragment.getClass()) || _state != INPUT_STATE) {
            selectMenuItem(null);
            changeInputFragment(_analyzerCalibrationResetFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the generator calibration reset panel.
     */
    private void setGeneratorCalibrationResetMode() {
        if (_currentFragment == null
                || !_currentFragment.getClass().equals(_generatorCalibrationResetFragment.getClass()) || _state != INPUT_STATE) {
            selectMenuItem(null);
            changeInputFragment(_generatorCalibrationResetFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the reference clock calibration reset panel.
     */
    private void setReferenceClockCalibrationResetMode() {
        if (_currentFragment == null
                || !_currentFragment.getClass().equals(_referenceClockCalibrationResetFragment.getClass()) || _state != INPUT_STATE) {
            selectMenuItem(null);
            changeInputFragment(_referenceClockCalibrationResetFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the ADC calibration reset panel.
     */
    private void setADCCalibrationResetMode() {
        if (_currentFragment == null
                || !_currentFragment.getClass().equals(_adcCalibrationResetFragment.getClass()) || _state != INPUT_STATE) {
            selectMenuItem(null);
            changeInputFragment(_adcCalibrationResetFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the battery calibration reset panel.
     */
    private void setBatteryCalibrationResetMode() {
        if (_currentFragment == null
                || !_currentFragment.getClass().equals(_batteryCalibrationResetFragment.getClass()) || _state != INPUT_STATE) {
            selectMenuItem(null);
            changeInputFragment(_batteryCalibrationResetFragment);
            if (_state != INPUT_STATE) {
                _state = INPUT_STATE;
                sendMessage(3);
                _inputLayout.setVisibility(View.GONE);
            }
        }
    }

    private void diagnosticsButtonClick() {
        _settingsManager.startDiagnostics();
    }

    private void trackingGeneratorDiagnosticButtonClick() {
        _settingsManager.startTrackingGeneratorDiagnosticButtonClick();
    }

    private void trackingGeneratorLockDiagnosticButtonClick() {
        _settingsManager.startTrackingGeneratorLockDiagnosticButtonClick();
    }

    /**
     * Sends a bare message id with an empty bundle to the host. Without a host handler it does
     * nothing.
     */
    private void sendMessage(int id) {
        if (_messageHandler != null) {
            Message message = null;

            message = _messageHandler.obtainMessage(id);
            Bundle b = new Bundle();
            message.setData(b);
            _messageHandler.sendMessage(message);
        }
    }

    /**
     * True when at least one label/value row is highlighted, which happens for in-place items that
     * have no input panel.
     */
    protected boolean hasSelectedMenuItems() {
        boolean result = false;

        if (_pageItemsLayout != null) {
            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if (child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem input = (LabelValueMenuItem) child;

                    if(input.getSelected()){
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * True only when the row for this item's id is highlighted. pageItemModel must be non-null
     * whenever a label/value row exists.
     */
    protected boolean isSelectedMenuItems(PageItemModel pageItemModel) {
        boolean result = false;

        if (_pageItemsLayout != null) {
            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if (child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem input = (LabelValueMenuItem) child;
                    PageItemModel model = input.getModel();

                    boolean needSelect = model.id.contentEquals(pageItemModel.id);
                    boolean isSelected = input.getSelected();

                    if(needSelect && isSelected){
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Called by the host when the panel animation ends. An open or pending request shows the panel
     * content and completes the pending selection. A waiting jump is carried out and the state
     * returns to main. In both cases a parked message is then sent.
     */
    public void onAnimationEnd() {
        if (_state == INPUT_STATE || _waitForPageItemModel != null) {
            _inputLayout.setVisibility(View.VISIBLE);

            if (_waitForPageItemModel != null) {
                selectMenuItem(_waitForPageItemModel);
                onMenuItemSelected(_waitForPageItemModel);
                _state = INPUT_STATE;
                _waitForPageItemModel = null;
            }
        } else if (_state == WAIT_MAIN_FOR_JUMP_STATE || _state == WAIT_MAIN_FOR_ROOT_STATE) {
            jumpTo(_waitForJumpTo);
            _state = MAIN_STATE;
        }

        if (_message != null) {
            _messageHandler.sendMessage(_message);
            _message = null;
        }
    }

    /**
     * Resizes this fragment's view to the animated width in pixels; before the view exists the
     * call does nothing.
     */
    public void onAnimationUpdate(int value) {
        View view = getView();

        if (view != null) {
            view.getLayoutParams().width = value;
            view.requestLayout();
        }
    }

    /**
     * Refreshes the open panel first, then recomputes visibility, then redraws label/value rows
     * and three-state buttons with current settings.
     */
    public void update() {
        if (_pageItemsLayout != null) {
            if (_currentFragment != null) {
                _currentFragment.update();
            }

            updateItemVisible();

            for (int i = 0; i < _pageItemsLayout.getChildCount(); i++) {
                View child = _pageItemsLayout.getChildAt(i);
                if (child instanceof LabelValueMenuItem) {
                    LabelValueMenuItem input = (LabelValueMenuItem) child;
                    input.update();
                }
                if (child instanceof TraceThreeStatesFragmentMenuButton) {
                    TraceThreeStatesFragmentMenuButton input = (TraceThreeStatesFragmentMenuButton) child;
                    input.update();
                }
            }
        }
    }

    /**
     * Hook for subclasses, called from onAnimationEnd after a pending item's panel becomes
     * visible.
     */
    protected void onMenuItemSelected(PageItemModel pageItemModel) {

    }

    /**
     * Hook for subclasses, called when a type 47 copy button is clicked.
     */
    protected void copyItem() {

    }

    /**
     * Host entry point that closes an open panel without the slow animation; in any other state it
     * does nothing.
     */
    public void closeInputPanel() {
        if (_state == INPUT_STATE) {
            setInputMode(null, true);
        }
    }

    /**
     * Posted to the UI thread because the request can come from another thread. It sends message
     * 24 to the host and closes the panel.
     */
    protected void sendNeedUnloadFrequencyMerge() {
        if (_messageHandler == null || _settingsManager == null) {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessage(24);
                setInputMode(null);
            }
        });
    }

    /**
     * Only code 100, sent by the regions row, asks for the merged frequency file to be unloaded.
     */
    private final Handler _unloadFrequencyMergeFileHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    sendNeedUnloadFrequencyMerge();
                    break;
            }

            return true;
        }
    });

    /**
     * Registered in init; a program mode change can show or hide items.
     */
    private final Handler _programModeChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateItemVisible();

            return true;
        }
    });

    private final Handler _trackingGeneratorStateChangeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateItemVisible();

            return true;
        }
    });

    private final Handler _featuresListCommitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateItemVisible();

            return true;
        }
    });

    /**
     * Posts a visibility pass to the UI thread. If nothing is left visible while a panel is open,
     * the panel closes. Any exception in the pass is swallowed, and the listener is then not
     * notified.
     */
    public void updateItemVisible() {
        if (_components == null || _settingsManager == null) {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateItemVisible(_components);
                    if (_visibleComponentCount == 0 && _state == INPUT_STATE) {
                        setInputMode(null);
                    }
                    sendItemsVisibleChangedEvent();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Hides or shows each item and counts the visible ones. A hidden item must have its secret key
     * entered; then its formula must be true; then the device version must lie inside the
     * inclusive min/max range. For example, min 2.0 and max 3.0 show the item at 2.0, 2.5 and 3.0
     * but hide it at 3.1.
     */
    private void updateItemVisible(ArrayList<View> components) {
        _visibleComponentCount = 0;

        for (View component : components) {
            PageItemModel model = null;

            if (component instanceof MenuButton) {
                MenuButton button = (MenuButton)component;
                model = button.model;
            }

            // A component that is both a MenuButton and a MenuItem takes its model from getModel.
            // Components without a model keep their visibility and are not counted.
            if (component instanceof MenuItem) {
                MenuItem menuItem = (MenuItem)component;
                model = menuItem.getModel();
            }

            if (model != null) {
                boolean visible = true;

                if (model.hidden) {
                    visible = _settingsManager.isEnteredSecretKey(model.openKey);
                }

                if (visible && !model.visibleFormula.contentEquals("")) {
                    visible = MenuItemVisibleCalcUtil.calc(model.visibleFormula);
                }

                Version deviceVersion = _settingsManager.getVersion();

                if (visible && model.minDeviceVersion != null) {
                    visible = deviceVersion.greater(model.minDeviceVersion) ||
                            deviceVersion.equal(model.minDeviceVersion);
                }

                if (visible && model.maxDeviceVersion != null) {
                    visible = deviceVersion.less(model.maxDeviceVersion) ||
                            deviceVersion.equal(model.maxDeviceVersion);
                }

                if (visible) {
                    component.setVisibility(View.VISIBLE);
                    _visibleComponentCount++;
                } else {
                    component.setVisibility(View.GONE);
                    // Hiding the item whose panel is open closes that panel.
                    if (_state == INPUT_STATE && _currentFragment != null && _currentFragment.getModel() != null &&
                            model.id.contentEquals(_currentFragment.getModel().id)) {
                        setInputMode(null);
                    }
                }
            }
        }
    }

    /**
     * Listener told after each asynchronous visibility pass, with what 0, arguments -1 and this
     * fragment as obj.
     */
    public void initItemsVisibleChangedHandler(Handler handler) {
        _itemsVisibleChangedHandler = handler;
    }

    private void sendItemsVisibleChangedEvent() {
        if (_itemsVisibleChangedHandler != null) {
            Message message = _itemsVisibleChangedHandler.obtainMessage(0, -1, -1, this);
            message.sendToTarget();
        }
    }

    /**
     * A zero count triggers a recount on the calling thread, so a page with nothing visible is
     * recounted on every call.
     */
    public int getVisibleItemsCount() {
        if (_visibleComponentCount == 0) {
            updateItemVisible(_components);
        }

        return _visibleComponentCount;
    }

    /**
     * When null, setInputMode skips all drawer lock changes.
     */
    protected DrawerLayout _drawerLayout;
    public void setDrawerLayout(DrawerLayout value) {
        _drawerLayout = value;
    }

    /**
     * Opens the tracking generator frequency panel from outside the menu; nothing happens if this
     * page has no such item.
     */
    public void editTrackingGeneratorFrequency() {
        PageItemModel model = getParamModel("TrackingGeneratorFrequency");

        if (model != null) {
            setInputMode(model);
        }
    }

    /**
     * Same as editTrackingGeneratorFrequency, for the tracking generator amplitude item.
     */
    public void editTrackingGeneratorAmplitude() {
        PageItemModel model = getParamModel("TrackingGeneratorAmplitude");

        if (model != null) {
            setInputMode(model);
        }
    }

    /**
     * Returns true when the press was used here: closing a panel, clearing a selection or jumping
     * to the parent page. Returns false on a root page with nothing open, so the host can handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;

        if (_state == INPUT_STATE || hasSelectedMenuItems()) {
            setInputMode(null);
            result = true;
        } else if (_backButton != null) {
            jumpTo(_backButton.model.root);
            result = true;
        }

        return  result;
    }
}
