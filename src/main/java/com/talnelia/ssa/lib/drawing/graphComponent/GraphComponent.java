/*
 * Turns spectrum-analyzer samples, markers and frequency bands into display geometry for one graph
 * and draws it. Every change sets bits in a change mask through setItemUpdated. updateView then
 * has the three view managers rebuild geometry into a RenderingBuffer, and applyNewValues copies
 * each "NewValue" field into its live field. The frame callbacks draw the live fields while
 * holding _updateNewValueLock, so a frame never mixes old and new geometry. Incoming samples go to
 * the shared MeteringDataManager. A daemon thread batches redraw requests that updateData raises.
 * The class also reacts to program-mode changes by swapping amplitude settings and clearing data.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.data.LabelInfo;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.data.PointD;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.GraphViewMarkersManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.GraphViewMeteringDataManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.GraphViewRegionsManager;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IFontLabelManager;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.drawing.shapes.GraphPolygonLineModel;
import com.talnelia.ssa.lib.drawing.shapes.MarkerPolygonFigureModel;
import com.talnelia.ssa.lib.drawing.shapes.PolygonArrayModel;
import com.talnelia.ssa.lib.entries.MeteringData;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.MeteringDataManager;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.components.data.TrackingGeneratorMode;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.JavaUtil;
import com.talnelia.ssa.lib.utils.Util;

import java.util.ArrayList;

public class GraphComponent extends BaseGraphComponent {

	/**
	 * The amplitude reference level, scale and step that were in use before generator mode
	 * started. They are saved so they can be put back when generator mode ends.
	 */
	private double _amplitudeRefLevel;
	private int _amplitudeScale;
	private int _amplitudeStepValue;
	/**
	 * True while generator mode is active and the three saved amplitude values are held. It stops
	 * a second generator-mode notification from saving generator values over the user's values.
	 */
	private boolean _generatorValuesLoaded;

	private ArrayList<FrequencyBand> _visibleFrequencyBands;
	private GraphViewRegionsManager _graphViewRegionsManager;
	private PolygonArrayModel _regionPolygonArray;
	/**
	 * Each "NewValue" field is built on the update path and copied into its live partner by
	 * applyNewValues. The live partners are what the frame callbacks draw.
	 */
	private PolygonArrayModel _regionPolygonArrayNewValue;

	private GraphPolygonLineModel _graphPolygonLine;
	private GraphPolygonLineModel _graphPolygonLineNewValue;
	private GraphPolygonLineModel _graphAVGPolygonLine;
	private GraphPolygonLineModel _graphAVGPolygonLineNewValue;

	private GraphPolygonLineModel _graphMinHoldPolygonLine;
	private GraphPolygonLineModel _graphMinHoldPolygonLineNewValue;

	private GraphPolygonLineModel _graphMaxHoldPolygonLine;
	private GraphPolygonLineModel _graphMaxHoldPolygonLineNewValue;

	private GraphPolygonLineModel _graphPhantomPolygonLine;
	private GraphPolygonLineModel _graphPhantomPolygonLineNewValue;

	private GraphViewMeteringDataManager _graphViewMeteringDataManager;

	private ArrayList<FrequencyBand> _visibleRegionsNewValue;

	public static final String MARKER_ID = "MarkerId";
	public static final int EDIT_MARKER_MESSAGE = 0;

	public static final int EDIT_TRACKING_GENERATOR_FREQUENCY_MESSAGE = 1;
	public static final int EDIT_TRACKING_GENERATOR_AMPLITUDE_MESSAGE = 2;

	public static final int OPEN_MARKER_MENU_MESSAGE = 3;

	private IFontLabelManager _markersFontLabelManager;
	private IFontLabelManager _markersTableFontLabelManager;
	private IFontLabelManager _regionsFontLabelManager;

	/**
	 * _markersLock guards marker updates and additions. _regionPolygonLock guards the
	 * frequency-band settings and region geometry, because the band setters and the regions
	 * manager touch them from different threads.
	 */
	final Object _markersLock = new Object();
	final Object _regionPolygonLock = new Object();

	private GraphViewMarkersManager _graphViewMarkersManager;

	GraphPolygonLineModel _markersPolygonLine;
	GraphPolygonLineModel _markersPolygonLineNewValue;

	MarkerPolygonFigureModel _markersCanvasPolygonLine;
	MarkerPolygonFigureModel _markersCanvasPolygonLineNewValue;

	MarkerPolygonFigureModel _markersTableCanvasPolygonLine;
	MarkerPolygonFigureModel _markersTableCanvasPolygonLineNewValue;

	ArrayList<LabelInfo> _markersLabelInfo;
	ArrayList<LabelInfo> _markersLabelInfoNewValue;

	ArrayList<LabelInfo> _markersTableLabelInfo;
	ArrayList<LabelInfo> _markersTableLabelInfoNewValue;

	final MeteringDataManager _meteringDataManager = MeteringDataManager.instance();

	protected boolean _trackingGeneratorStateChanged;

	private final Object _updateCounterLock = new Object();
	long _lastTime;

	/**
	 * Инициализация класса
	 * 
	 * @param settingsManager
	 *            Указатель на класс параметров отображения
	 */
	@Override
	public void init(SettingsManager settingsManager, Handler graphHandler) {
		// The base class must be initialized first so that _settingsManager is set before it is
		// used below.
		super.init(settingsManager, graphHandler);
		_meteringDataManager.setSettingsManager(_settingsManager);
		_settingsManager.initMarkerEventHandler(_markerEventHandler);

		// A change to the frequency-merge split view marks item types 1 and 2. Through
		// setItemUpdated this marks the regions, markers and metering graph, but it only marks
		// them and does not call updateView.
		_settingsManager.addFrequencyMergesSplitViewUpdatedEventHandler(new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				setItemUpdated(1);
				setItemUpdated(2);
				return true;
			}
		}));
	}

	/**
	 * Repeats the two bindings from init for the case where the settings manager finishes
	 * initializing after init has run.
	 */
	protected void onSettingManagerInitComplete() {
		_meteringDataManager.setSettingsManager(_settingsManager);
		_settingsManager.initMarkerEventHandler(_markerEventHandler);
	}

	GraphComponent() {

		_generatorValuesLoaded = false;
		_visibleFrequencyBands = null;
		_regionPolygonArray = null;
		_regionPolygonArrayNewValue = null;

		_graphPolygonLine = null;
		_graphPolygonLineNewValue = null;

		_graphAVGPolygonLine = null;
		_graphAVGPolygonLineNewValue = null;

		_graphMinHoldPolygonLine = null;
		_graphMinHoldPolygonLineNewValue = null;

		_graphMaxHoldPolygonLine = null;
		_graphMaxHoldPolygonLineNewValue = null;

		_graphPhantomPolygonLine = null;
		_graphPhantomPolygonLineNewValue = null;

		_markersPolygonLine = null;
		_markersPolygonLineNewValue = null;

		_markersCanvasPolygonLine = null;
		_markersCanvasPolygonLineNewValue = null;

		_markersTableCanvasPolygonLine = null;
		_markersTableCanvasPolygonLineNewValue = null;

		_markersLabelInfo = null;
		_markersLabelInfoNewValue = null;

		_markersTableLabelInfo = null;
		_markersTableLabelInfoNewValue = null;

		// The batching thread starts in the constructor and is a daemon, so it never keeps the JVM
		// alive on exit. It only redraws after updateData raises _needUpdateMeteringData.
		Thread _updateMeteringDataThread = new Thread(_updateMeteringDataTask, "GraphComponent UpdateMeteringData");
		_updateMeteringDataThread.setDaemon(true);
		_updateMeteringDataThread.start();

		_programModeChangedHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int currentProgramMode = ProgramModeManager.getInstance().getProgramMode();

				// When the mode enters the generator group, the amplitude settings are saved once
				// and then replaced with fixed generator values. With vertical divider D, the max
				// limit becomes -15·D, the min limit becomes -25·D − 40·D = -65·D, the reference
				// level becomes -10·D, the scale becomes 1 and the step becomes 2.
				if (ProgramModeManager.isGenerator(currentProgramMode)) {
					if (!_generatorValuesLoaded) {
						_amplitudeRefLevel = _settingsManager.getAmplitudeRefLevel();
						_amplitudeScale = _settingsManager.getAmplitudeScale();
						_amplitudeStepValue = _settingsManager.getAmplitudeStepValue();
					}

					_generatorValuesLoaded = true;
					_settingsManager.setGeneratorMaxLimit(OrientationEnum.VERTICAL, -15L * _settingsManager.getDivider(OrientationEnum.VERTICAL));
					_settingsManager.setGeneratorMinLimit(OrientationEnum.VERTICAL, -25L * _settingsManager.getDivider(OrientationEnum.VERTICAL)
							- 40L * _settingsManager.getDivider(OrientationEnum.VERTICAL));

					_settingsManager.setAmplitudeScale(1);
					_settingsManager.setAmplitudeStepValue(2);
					_settingsManager.setAmplitudeRefLevelLongValue(-10L * _settingsManager.getDivider(OrientationEnum.VERTICAL));

					_settingsManager.updateTrackingGeneratorFrequency();

					clearDataList();
				}
				else if (_generatorValuesLoaded) {
					_generatorValuesLoaded = false;
					_settingsManager.setAmplitudeRefLevel(_amplitudeRefLevel);
					_settingsManager.setAmplitudeScale(_amplitudeScale);
					_settingsManager.setAmplitudeStepValue(_amplitudeStepValue);
				}

				// Mode value 1 drops all collected data and resets the sweep and point counters to
				// zero.
				if (currentProgramMode == 1) {
					if (_meteringDataManager != null) {
						_meteringDataManager.clearData();
						_settingsManager.setSwp(0L);
						_settingsManager.setPts(0L);
					}
				}

				// Marks every item type as changed and redraws so the new mode takes effect
				// immediately.
				setItemUpdated(1);
				setItemUpdated(2);

				updateView();
				return true;
			}
		});
		// Registers with the process-wide ProgramModeManager. The registration outlives this
		// object until removeProgramModeChangedHandlers is called.
		ProgramModeManager.getInstance().addProgramModeChangedHandler(_programModeChangedHandler);
	}

	/**
	 * Takes this graph's handlers off the process-wide program mode, for a screen that is
	 * destroyed.
	 */
	public void removeProgramModeChangedHandlers() {
		ProgramModeManager.getInstance().removeProgramModeChangedHandler(_programModeChangedHandler);
	}

	/**
	 * Инициализация шрифтов
	 * 
	 * @param regionsFontLabelManager
	 *            Указатель на шрифты для регионов
	 */
	public void initRegionsFontLabelManager(IFontLabelManager regionsFontLabelManager) {
		// The three font managers must be set before initGraphViewManagers, because that method
		// passes them to the regions and markers managers.
		_regionsFontLabelManager = regionsFontLabelManager;
	}

	public void initMarkersFontLabelManager(IFontLabelManager markersFontLabelManager) {
		_markersFontLabelManager = markersFontLabelManager;
	}

	public void initMarkersTableFontLabelManager(IFontLabelManager markersTableFontLabelManager) {
		_markersTableFontLabelManager = markersTableFontLabelManager;
	}

	/**
	 * Инициализация отображений графика марикеров и графика
	 *
	 */
	@Override
	public void initGraphViewManagers() {

		// The managers are null until this runs. Update and draw methods skip a null manager, but
		// setMarkerSelection dereferences it directly.
		super.initGraphViewManagers();

		_graphViewRegionsManager = new GraphViewRegionsManager();
		_graphViewRegionsManager.init(_settingsManager, _regionsFontLabelManager, _glShapesRenderer);

		_graphViewMarkersManager = new GraphViewMarkersManager();
		_graphViewMarkersManager.init(_settingsManager, _markersFontLabelManager, _markersTableFontLabelManager, _glShapesRenderer);

		_graphViewMeteringDataManager = new GraphViewMeteringDataManager();
		_graphViewMeteringDataManager.init(_settingsManager, null, _glShapesRenderer);
	}

	@Override
	public void onPreDrawFrame(RenderingBuffer renderingBuffer) {
		super.onPreDrawFrame(renderingBuffer);
		// Takes _updateNewValueLock first and then _regionPolygonLock. This reads the region
		// geometry at a point where applyNewValues is not swapping it.
		synchronized (_updateNewValueLock) {
			if (_graphViewRegionsManager != null) {
				synchronized (_regionPolygonLock) {
					_graphViewRegionsManager.show(_regionPolygonArray, _visibleFrequencyBands, getProjectionAndViewMatrix());
				}
			}
		}
	}

	@Override
	public void onDrawFrame(RenderingBuffer renderingBuffer) {
		super.onDrawFrame(renderingBuffer);

		synchronized (_updateNewValueLock) {
			if (_graphViewMeteringDataManager != null) {
				// The min-hold and max-hold lines are also drawn when the spreading-power flag is
				// set. The phantom line is drawn only when a file is loaded and the show-phantom
				// setting is on.
				_graphViewMeteringDataManager.show(_graphPolygonLine, _graphAVGPolygonLine, _graphMinHoldPolygonLine, _graphMaxHoldPolygonLine, _graphPhantomPolygonLine,
						renderingBuffer.getUpdateData().getAVG(), renderingBuffer.getUpdateData().getMinHold() || renderingBuffer.getUpdateData().getSpreadingPower(),
						renderingBuffer.getUpdateData().getMaxHold() || renderingBuffer.getUpdateData().getSpreadingPower(), renderingBuffer.getUpdateData().getFileLoaded() && _settingsManager.getShowPhantomSignal() ? true : false, getProjectionAndViewMatrix());
			}
		}

		synchronized (_updateNewValueLock) {
			if (_graphViewMarkersManager != null) {
				_graphViewMarkersManager.show(_markersPolygonLine, _markersCanvasPolygonLine, _markersTableCanvasPolygonLine, _markersLabelInfo, _markersTableLabelInfo,
						getProjectionAndViewMatrix());
			}
		}
	}

	@Override
	protected synchronized void setItemUpdated(int changeType) {
		super.setItemUpdated(changeType);

		// 0x10 - regions, 0x20 - metering data graph, 0x40 - markers
		if ((changeType & 1) != 0) {
			_changedItemsMask |= 0x10;
			_changedItemsMask |= 0x40;
			_changedItemsMask |= 0x20;
		}

		if ((changeType & 2) != 0) {
			_changedItemsMask |= 0x10;
			_changedItemsMask |= 0x40;
			_changedItemsMask |= 0x20;
		}

		if (((changeType & 4) != 0) || ((changeType & 8) != 0)) {
			_changedItemsMask |= 0x10;
			_changedItemsMask |= 0x40;
			_changedItemsMask |= 0x20;
		}

		if ((changeType & 0x20) != 0) {
			_changedItemsMask |= 0x40;
		}
	}

	@Override
	protected void updateView(RenderingBuffer src) {
		super.updateView(src);
		RenderingBufferUpdateData data = src.getUpdateData();
		int changedItemsMask = data.getChangedItemsMask();

		// Must run before the metering-data manager update, because it puts the sample snapshot
		// into the buffer that the manager reads.
		completeUpdateData(src);

		// Each manager rebuilds only if its bit is set in the mask carried by this buffer, not in
		// the live _changedItemsMask.
		if ((changedItemsMask & 0x10) != 0) {
			updateGraphViewRegionsManager(src);
		}
		if ((changedItemsMask & 0x40) != 0) {
			updateGraphViewMarkersManager(src);
		}
		if ((changedItemsMask & 0x20) != 0) {
			updateViewMeteringDataManager(src);
		}
	}

	@Override
	protected void applyNewValues(RenderingBuffer renderingBuffer) {
		int changedItemsMask = renderingBuffer.getUpdateData().getChangedItemsMask();

		// Copies pending geometry to the live fields under the same lock the draw callbacks hold.
		// For each mask bit, the whole group for that bit is replaced together. Bit 2 also copies
		// the main graph line.
		synchronized (_updateNewValueLock) {
			if ((changedItemsMask & 1) != 0) {
				_graphBorder = _graphBorderNewValue;
			}
			if ((changedItemsMask & 2) != 0) {
				_gridLabelInfo = _gridLabelInfoNewValue;
				_generatorLabels = _generatorLabelsNewValue;
				_generatorValueLabels = _generatorValueLabelsNewValue;
				_generatorLabelsCanvasPolygonLine = _generatorLabelsCanvasPolygonLineNewValue;
				_dynamicRangeExceededLabels = _dynamicRangeExceededLabelsNewValue;
				_dynamicRangeExceededLabelsCanvasPolygonLine = _dynamicRangeExceededLabelsCanvasPolygonLineNewValue;
				_graphCoordinateSystemLines = _graphCoordinateSystemLinesNewValue;
				_graphCoordinateSystemRangeSeparatorsLines = _graphCoordinateSystemRangeSeparatorsLinesNewValue;
				_graphCoordinateSystemGeneratorCenterLines = _graphCoordinateSystemGeneratorCenterLinesNewValue;
				_graphPolygonLine = _graphPolygonLineNewValue;
			}
			if ((changedItemsMask & 0x10) != 0) {
				_visibleFrequencyBands = _visibleRegionsNewValue;
				_regionPolygonArray = _regionPolygonArrayNewValue;
			}
			if ((changedItemsMask & 0x20) != 0) {
				_graphPolygonLine = _graphPolygonLineNewValue;
				_graphAVGPolygonLine = _graphAVGPolygonLineNewValue;
				_graphMinHoldPolygonLine = _graphMinHoldPolygonLineNewValue;
				_graphMaxHoldPolygonLine = _graphMaxHoldPolygonLineNewValue;
				_graphPhantomPolygonLine = _graphPhantomPolygonLineNewValue;
			}
			if ((changedItemsMask & 0x40) != 0) {
				_markersPolygonLine = _markersPolygonLineNewValue;
				_markersCanvasPolygonLine = _markersCanvasPolygonLineNewValue;
				_markersTableCanvasPolygonLine = _markersTableCanvasPolygonLineNewValue;
				_markersLabelInfo = _markersLabelInfoNewValue;
				_markersTableLabelInfo = _markersTableLabelInfoNewValue;
			}
		}
	}

	protected void completeUpdateData(RenderingBuffer renderingBuffer) {
		RenderingBufferUpdateData data = renderingBuffer.getUpdateData();
		int changedItemsMask = data.getChangedItemsMask();

		// Samples are only gathered when the coordinate system (bit 2) or the graph (bit 0x20)
		// changed. The main list is type 1. The phantom list is type 2 and is gathered only while
		// a file is loaded.
		if (((changedItemsMask & 2) != 0) || ((changedItemsMask & 0x20) != 0)) {
			long startFrequency = data.getMinX();
			long stopFrequency = data.getMaxX();

			ArrayList<GraphViewMeteringData> meteringData = new ArrayList<GraphViewMeteringData>();
			fillMeteringDataSnapshot(meteringData, startFrequency, stopFrequency, renderingBuffer, 1);
			renderingBuffer.setMeteringData(meteringData);

			if (_settingsManager.getFileLoaded()) {
				ArrayList<GraphViewMeteringData> phantomMeteringData = new ArrayList<GraphViewMeteringData>();
				fillMeteringDataSnapshot(phantomMeteringData, startFrequency, stopFrequency, renderingBuffer, 2);
				renderingBuffer.setPhantomMeteringData(phantomMeteringData);
			}
		}
	}

	/**
	 * Appends samples for listType into meteringData. Without merge ranges, it takes one snapshot
	 * across the requested frequencies. With merge ranges, it takes one clipped snapshot per
	 * range. startIndex is always 0.
	 */
	private void fillMeteringDataSnapshot(ArrayList<GraphViewMeteringData> meteringData, long startFrequency, long stopFrequency, RenderingBuffer renderingBuffer, int listType) {
		RenderingBufferUpdateData data = renderingBuffer.getUpdateData();

		int startIndex = 0;

		FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

		if ((frequencyMerge == null) || (frequencyMerge.ranges == null) || (!(frequencyMerge.ranges.size() > 0))) {
			_meteringDataManager.fillMeteringDataSnapshot(meteringData, startIndex, startFrequency, stopFrequency, listType);
			return;
		}

		// The buffer's min/max X are virtual frequencies. They are converted to real frequencies
		// so they can be compared with the range bounds.
		long realStartFrequency = Util.virtualFrequencyToReal(renderingBuffer, data.getMinX());
		long realStopFrequency = Util.virtualFrequencyToReal(renderingBuffer, data.getMaxX());

		// In split view every range is shown in its own cell, so the full horizontal limits are
		// used instead of the current window.
		if (_settingsManager.getFrequencyMergesSplitView()) {
			realStartFrequency = Util.virtualFrequencyToReal(renderingBuffer, _settingsManager.getMinLimit(OrientationEnum.HORIZONTAL));
			realStopFrequency = Util.virtualFrequencyToReal(renderingBuffer, _settingsManager.getMaxLimit(OrientationEnum.HORIZONTAL));
		}

		for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
			FrequencyMergeRange range = frequencyMerge.ranges.get(i);

			// Outside split view, only ranges that overlap the window are used. Each range is
			// clipped to the intersection. For example, window 100..500 and range 300..800 give a
			// snapshot of 300..500.
			if (_settingsManager.getFrequencyMergesSplitView() || ((range.getStart() < realStopFrequency) && (range.getStop() > realStartFrequency))) {
				long start;
				long stop;

				long startFreq = range.getStart();
				long stopFreq = range.getStop();

				if (realStartFrequency < startFreq) {
					start = startFreq;
				}
				else {
					start = realStartFrequency;
				}

				if (realStopFrequency > stopFreq) {
					stop = stopFreq;
				}
				else {
					stop = realStopFrequency;
				}

				_meteringDataManager.fillMeteringDataSnapshot(meteringData, startIndex, start, stop, listType);
			}

		}
	}

	private void updateGraphViewRegionsManager(RenderingBuffer renderingBuffer) {

		if (_graphViewRegionsManager == null) {
			return;
		}

		synchronized (_regionPolygonLock) {
			_graphViewRegionsManager.update(renderingBuffer);
			// The regions manager writes its results into the buffer, and they are copied out here
			// as pending values. They become live in applyNewValues.
			_regionPolygonArrayNewValue = renderingBuffer.getRegionPolygonArray();
			_visibleRegionsNewValue = renderingBuffer.getVisibleRegions();
		}

	}

	void updateGraphViewMarkersManager(RenderingBuffer renderingBuffer) {

		if (_graphViewMarkersManager == null) {
			return;
		}

		// The marker manager update and the copying of its five outputs happen under _markersLock,
		// so addMarker cannot add a marker in the middle of this.
		synchronized (_markersLock) {
			_graphViewMarkersManager.update(renderingBuffer);

			_markersPolygonLineNewValue = renderingBuffer.getMarkersPolygonLine();

			_markersCanvasPolygonLineNewValue = renderingBuffer.getMarkersCanvasPolygonLine();

			_markersTableCanvasPolygonLineNewValue = renderingBuffer.getMarkersTableCanvasPolygonLine();

			_markersLabelInfoNewValue = renderingBuffer.getMarkersLabelInfo();

			_markersTableLabelInfoNewValue = renderingBuffer.getMarkersTableLabelInfo();
		}
	}

	private void updateViewMeteringDataManager(RenderingBuffer renderingBuffer) {

		if (_graphViewMeteringDataManager == null) {
			return;
		}

		// Resetting the counter to 1 means updateData raises its next redraw request only after
		// another full period of points since this rebuild.
		synchronized (_updateCounterLock) {
			_updateCounter = 1;
		}

		_graphViewMeteringDataManager.update(renderingBuffer);

		_graphPolygonLineNewValue = renderingBuffer.getGraphPolygonLine();
		_graphAVGPolygonLineNewValue = renderingBuffer.getGraphAVGPolygonLine();
		_graphMinHoldPolygonLineNewValue = renderingBuffer.getGraphMinHoldPolygonLine();
		_graphMaxHoldPolygonLineNewValue = renderingBuffer.getGraphMaxHoldPolygonLine();
		_graphPhantomPolygonLineNewValue = renderingBuffer.getGraphPhantomPolygonLine();

	}

	public void removeAllFrequencyBands() {
		synchronized (_regionPolygonLock) {
			// The band list is changed under _regionPolygonLock, so it cannot change while the
			// regions manager is reading it. Then the regions are marked changed and redrawn.
			_settingsManager.clearFrequencyBands();
		}
		updateFrequencyBands();
	}

	public void resetFrequencyBands() {
		synchronized (_regionPolygonLock) {
			_settingsManager.initFrequencyBands();
		}
		updateFrequencyBands();
	}

	void setFrequencyBands(ArrayList<FrequencyBand> frequencyBands) {
		synchronized (_regionPolygonLock) {
			_settingsManager.setFrequencyBands(frequencyBands);
		}
		updateFrequencyBands();
	}

	public void updateFrequencyBands() {
		setItemUpdated(0x10);
		updateView();
	}

	void updateGraphCoordinateSystem() {
		// Only marks the coordinate system as changed. The redraw happens on the next updateView
		// call made by someone else.
		setItemUpdated(2);
	}

	void updateGraph() {
		setItemUpdated(0x20);
		updateView();
	}

	protected void setMarkerSelection(Marker marker, boolean isSelected) {
		// Requires initGraphViewManagers to have run, because the markers manager is null before
		// that.
		_graphViewMarkersManager.setMarkerSelection(marker, isSelected);
	}

	void addMarker(PointD point) {

		// By default the click x is mapped using the full horizontal axis and the overall graph
		// margin.
		long min = _settingsManager.getMin(OrientationEnum.HORIZONTAL);
		long defaultStep = _settingsManager.getDefaultStep(OrientationEnum.HORIZONTAL);
		double defaultStepCount = _settingsManager.getDefaultStepCount(OrientationEnum.HORIZONTAL);
		double scaleFactor = _settingsManager.getScaleFactor(OrientationEnum.HORIZONTAL);
		Margin margin = _settingsManager.getGraphMargin();

		FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();

		// In split view the clicked cell's range replaces the axis minimum, scale and margin. For
		// example, a default step of 10, a step count of 10 and a range of 1000..2000 give a
		// scaleFactor of 100/1000 = 0.1. Any exception while resolving the cell leaves the default
		// values in place.
		if ((frequencyMerge != null) && (frequencyMerge.ranges != null) && (_settingsManager.getFrequencyMergesSplitView())) {
			try {
				int rangeIndex = getRangeIndex(point);
				if (rangeIndex != -1) {
					FrequencyMergeRange range = frequencyMerge.ranges.get(rangeIndex);
					min = range.getStart();
					long max = range.getStop();
					scaleFactor = defaultStep * defaultStepCount / (max - min);
					margin = getGraphMargin(point);
				}
			}
			catch (Exception e) {

			}
		}

		long xValue = getXPositionFrequency(point.x, min, defaultStep, defaultStepCount, scaleFactor, margin);

		Marker marker = new Marker();
		// The computed x is a real frequency, and markers store virtual frequencies. The new
		// marker is created already selected.
		marker.setFrequency(Util.realFrequencyToVirtual(_settingsManager, xValue));
		marker.setIsSelected(true);

		synchronized (_markersLock) {
			_settingsManager.addMarker(marker);
		}
	}

	void openMarkerMenu() {
		if (_graphHandler != null) {
			// Only posts a message, with no marker data. Nothing is sent when no handler was given
			// at init.
			Message msg = _graphHandler.obtainMessage(OPEN_MARKER_MENU_MESSAGE);
			_graphHandler.sendMessage(msg);
		}
	}

	void updateMarkers() {
		setItemUpdated(0x40);
		updateView();
	}

	private Handler _programModeChangedHandler;

	private final Handler _markerEventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Message codes 0 and 1 both rebuild and redraw the markers. Any other code is
			// ignored, but still reports that it was handled.
			case 0: {
				updateMarkers();
				break;
			}
			case 1: {
				updateMarkers();
				break;
			}
			default:
				break;
			}
			return true;
		}
	});

	private final Object _needUpdateMeteringDataLock = new Object();
	private boolean _needUpdateMeteringData = false;

	/**
	 * Polls the flag every 20 ms and waits another 20 ms before redrawing, so bursts of requests
	 * collapse into one redraw. The flag is cleared just before the redraw starts. Any exception,
	 * including an interrupt, is swallowed and the loop starts again.
	 */
	private final Runnable _updateMeteringDataTask = new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						boolean needUpdate;
						synchronized (_needUpdateMeteringDataLock) {
							needUpdate = _needUpdateMeteringData;
						}

						while (!needUpdate) {
							synchronized (_needUpdateMeteringDataLock) {
								needUpdate = _needUpdateMeteringData;
							}
							Thread.sleep(20);
						}

						Thread.sleep(20);

						synchronized (_needUpdateMeteringDataLock) {
							// The flag is cleared before the redraw, outside the call. A request
							// that arrives during updateMeteringData sets it again, which causes
							// one more redraw.
							_needUpdateMeteringData = false;
						}

						updateMeteringData();
					}
				}
				catch (Exception e) {
				}
			}
		}
	};

	private void updateMeteringData() {
		setItemUpdated(0x20);
		updateView();
	}

	public void clearDataList() {

		if (_meteringDataManager != null) {
			_meteringDataManager.clearDataList();
		}
	}

	public void onStreamBegin() {
		onMeteringStreamBegin();
	}

	public void onStreamEnd() {
		onMeteringStreamEnd();
	}

	public void updateData(long frequency, long amplitude, long avgAmplitude, long minHoldAmplitude, long maxHoldAmplitude) {

		if (_meteringDataManager != null) {
			// The five-value form stores precomputed average and hold values. Unlike the two-value
			// form, it never raises a redraw request, so callers must trigger the redraw
			// themselves.
			_meteringDataManager.updateData(frequency, amplitude, avgAmplitude, minHoldAmplitude, maxHoldAmplitude);
		}
	}

	private int _updateCounter = 0;
	private final double _updateMeteringDataUpdateBasePercent = 0.33;

	public void updateData(long frequency, long amplitude) {

		if (_meteringDataManager != null) {
			_meteringDataManager.updateData(frequency, amplitude, _settingsManager.getFileLoaded());
		}

		int updateCounter;
		synchronized (_updateCounterLock) {
			// A sweep with 0 points is treated as 1000. The period is round(pts × 0.33) capped at
			// 300. For example, 100 points give a period of 33, and 1000 points give 330, which is
			// capped to 300. With 1 point the period rounds to 0, the modulo throws, and the
			// counter is set to 1.
			long pts = _settingsManager.getPts() == 0 ? 1000 : _settingsManager.getPts();
			_updateCounter++;
			try {
				_updateCounter = _updateCounter % (Math.min(300, (int) (Math.round(pts * _updateMeteringDataUpdateBasePercent))));
			}
			catch (Exception e) {
				_updateCounter = 1;
			}
			updateCounter = _updateCounter;
		}

		// A redraw is requested once per period, when the counter reaches 1. During a pending
		// single scan it is requested only when a frequency merge is active and the first-scan
		// request is not set.
		if ((updateCounter == 1) && ((!_settingsManager.getSingleScanRequest()) || ((_settingsManager.getActiveFrequencyMerge() != null) && (!_settingsManager.getFirstScanRequest())))) {

			synchronized (_needUpdateMeteringDataLock) {
				if (!_needUpdateMeteringData) {
					_needUpdateMeteringData = true;
				}
			}
		}

	}

	/**
	 * Splits the total margin into a grid of 2 rows with ceil(n/2) columns and walks the cells row
	 * by row. It returns the zero-based index of the first cell that contains the point, or -1 if
	 * there is no split view or no cell contains it. For example, 5 ranges give 3 columns, and the
	 * sixth cell is skipped.
	 */
	private int getRangeIndex(PointD point) {
		int rangeCount = 1;
		FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
		if (frequencyMerge != null) {
			rangeCount = frequencyMerge.ranges.size();
		}

		if ((frequencyMerge == null) || (!_settingsManager.getFrequencyMergesSplitView())) {
			return -1;
		}

		Margin totalMargin = _settingsManager.getTotalMargin();

		if (totalMargin == null) {
			return -1;
		}

		int colCount = Math.round(rangeCount / 2) + ((rangeCount % 2 == 0) ? 0 : 1);

		int rowCount = 2;

		int rangeIndex = 0;

		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {

				rangeIndex++;

				if (rangeIndex > rangeCount) {
					continue;
				}

				Margin m2 = new Margin();

				m2.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / colCount) * col);
				m2.setRight(m2.getLeft() + (totalMargin.getRight() - totalMargin.getLeft()) / colCount);

				m2.setTop(totalMargin.getTop() - (((totalMargin.getTop() - totalMargin.getBottom()) / rowCount) * row));
				m2.setBottom(m2.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rowCount);

				Margin margin = Util.recalculateGraphMargin(m2, _settingsManager);

				// The point's y is measured from the top, while the margins count upward, so it is
				// flipped against the total margin's top.
				PointD p2 = new PointD(point.x, totalMargin.getTop() - point.y);

				boolean inArea = isInArea(p2, margin.getLeft(), margin.getRight(), margin.getTop(), margin.getBottom());
				if (inArea) {
					return rangeIndex - 1;
				}
			}
		}

		return -1;
	}

	private Margin getGraphMarginByRangeIndex(int rangeCount, int rangeIndex) {
		int colCount = Math.round(rangeCount / 2) + ((rangeCount % 2 == 0) ? 0 : 1);

		int rowCount = 2;

		// Finds the same cell as getRangeIndex from the index alone. The first ceil(n/2) indices
		// are in row 0. For example, with 5 ranges, index 4 is in column 4 % 3 = 1, row 1.
		int col = rangeIndex % colCount;
		int row = (Math.round(rangeCount / 2) + ((rangeCount % 2 == 0) ? 0 : 1)) >= (rangeIndex + 1) ? 0 : 1;

		Margin totalMargin = _settingsManager.getTotalMargin();

		if (totalMargin == null) {
			return null;
		}

		Margin m2 = new Margin();

		m2.setLeft(totalMargin.getLeft() + ((totalMargin.getRight() - totalMargin.getLeft()) / colCount) * col);
		m2.setRight(m2.getLeft() + (totalMargin.getRight() - totalMargin.getLeft()) / colCount);

		m2.setTop(totalMargin.getTop() - (((totalMargin.getTop() - totalMargin.getBottom()) / rowCount) * row));
		m2.setBottom(m2.getTop() - (totalMargin.getTop() - totalMargin.getBottom()) / rowCount);

		return Util.recalculateGraphMargin(m2, _settingsManager);
	}

	/**
	 * Returns the overall graph margin when no cell is hit. It returns null if the total margin is
	 * missing, or if the point falls outside the cell's recalculated margin.
	 */
	private Margin getGraphMargin(PointD point) {
		int rangeCount = 1;
		FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
		if (frequencyMerge != null) {
			rangeCount = frequencyMerge.ranges.size();
		}

		Margin totalMargin = _settingsManager.getTotalMargin();

		if (totalMargin == null) {
			return null;
		}

		Margin margin = null;

		int rangeIndex = getRangeIndex(point);
		if (rangeIndex == -1) {
			return _settingsManager.getGraphMargin();
		}
		else {

			margin = getGraphMarginByRangeIndex(rangeCount, rangeIndex);

			if (margin == null) {
				return null;
			}

			PointD p2 = new PointD(point.x, totalMargin.getTop() - point.y);

			boolean inArea = isInArea(p2, margin.getLeft(), margin.getRight(), margin.getTop(), margin.getBottom());

			if (!inArea) {
				margin = null;
			}
		}

		return margin;
	}

	boolean isInArea(PointD point, double left, double right, double top, double bottom) {
		boolean result = true;

		// Each pair of bounds is ordered with min/max, so the top/bottom order does not matter.
		// The edges count as inside.
		if ((point.x < Math.min(left, right)) || (point.x > Math.max(left, right))) {
			result = false;
		}
		else if ((point.y < Math.min(top, bottom)) || (point.y > Math.max(top, bottom))) {
			result = false;
		}

		return result;
	}

	protected void onMeteringStreamBegin() {
		if (_meteringDataManager != null) {
			// The stored data is cleared only on the first stream after a tracking-generator state
			// change, and then the flag is reset.
			if (_trackingGeneratorStateChanged) {
				_trackingGeneratorStateChanged = false;
				_meteringDataManager.clearData();
			}
			_meteringDataManager.onMeteringStreamBegin();
		}
	}

	protected void onMeteringStreamEnd() {

		// Finishing a single scan clears the request and redraws immediately. When the signal is
		// frozen, a second redraw is posted 200 ms later.
		if (_settingsManager.getSingleScanRequest()) {
			_settingsManager.setSingleScanRequest(false);
			updateMeteringData();
		}

		if (_meteringDataManager != null) {
			_meteringDataManager.onMeteringStreamEnd();
		}

		if (_settingsManager.getSignalFrozen()) {

			JavaUtil.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateMeteringData();
				}
			}, 200L);
		}
	}

	void applyLoadedMeteringData(ArrayList<MeteringData> meteringDataList) {
		// Replaces all current data with the loaded list. It uses the five-value updateData for
		// each entry, so no per-point redraw requests are raised, and then redraws once at the
		// end.
		_meteringDataManager.clearData();
		_meteringDataManager.onMeteringStreamBegin();

		for (int i = 0; i < meteringDataList.size(); i++) {
			MeteringData md = meteringDataList.get(i);
			updateData(md.frequency, md.amplitude, md.avgAmplitude, md.minHoldAmplitude, md.maxHoldAmplitude);
		}

		setItemUpdated(0x20);
		updateView();
	}

	void applyNormalizationData(ArrayList<MeteringData> meteringDataList, int measurementType) {

		// Measurement type 0 applies the data to the S21 mode. Types 1 and 2 apply the same list
		// to both the S11 mode and the SWR mode. Any other type does nothing.
		if (measurementType == 0) {
			TrackingGeneratorMode trackingGeneratorMode = _settingsManager.getTrackingSettings().getS21TrackingGeneratorMode();
			applyNormalizationData(meteringDataList, trackingGeneratorMode);
		}
		else if ((measurementType == 1) || (measurementType == 2)) {
			TrackingGeneratorMode s11TrackingGeneratorMode = _settingsManager.getTrackingSettings().getS11TrackingGeneratorMode();
			TrackingGeneratorMode swrTrackingGeneratorMode = _settingsManager.getTrackingSettings().getSwrTrackingGeneratorMode();

			applyNormalizationData(meteringDataList, s11TrackingGeneratorMode);
			applyNormalizationData(meteringDataList, swrTrackingGeneratorMode);
		}

	}

	private void applyNormalizationData(ArrayList<MeteringData> meteringDataList, TrackingGeneratorMode trackingGeneratorMode) {

		// A mode that the tracking settings do not provide is skipped.
		if (trackingGeneratorMode != null) {
			trackingGeneratorMode.applyNormalizationData(meteringDataList);
		}
	}
}
