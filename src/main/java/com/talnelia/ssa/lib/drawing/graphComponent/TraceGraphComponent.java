/*
 * Adds trace modes (average, max hold, min hold, spreading power) and peak-driven markers on top
 * of the base graph component. Settings events arrive on two handlers that set trace flags and
 * request peak updates. A trace-state machine advances once per metering stream. During rendering,
 * completeUpdateData collects local maxima into the buffer's extremum list, and updateView passes
 * them to the peak manager, whose peaks move markers, recenter the view or place several markers.
 * A status label is rebuilt from the current state and posted only when it changes; button and
 * label messages go out only after initServiceHandler supplies their handlers.
 */
package com.talnelia.ssa.lib.drawing.graphComponent;

import com.talnelia.ssa.lib.drawing.data.GraphViewMeteringData;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.GraphViewPeakManager;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBuffer;
import com.talnelia.ssa.lib.drawing.renderingBuffer.RenderingBufferUpdateData;
import com.talnelia.ssa.lib.entries.dataList.DataListItem;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.comparators.GraphViewMeteringDataComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TraceGraphComponent extends GraphComponent {

	/**
	 * Codes put in the what field of messages sent to the service handler and to the info-label
	 * handler.
	 */
	public static final int NEED_SHOW_SERVICE_BUTTONS_MESSAGE = 10;
	public static final int NEED_HIDE_SERVICE_BUTTONS_MESSAGE = 11;
	public static final int NEED_HIDE_TRACE_SERVICE_BUTTONS_MESSAGE = 12;
	public static final int NEED_SHOW_STOP_BUTTONS_MESSAGE = 13;
	public static final int NEED_UPDATE_INFO_LABEL_MESSAGE = 14;
	/**
	 * Bundle key under which showInfoLabels stores the label text.
	 */
	public static final String LABEL = "Label";

	/**
	 * Stays null until initGraphViewManagers runs; updateGraphViewPeakManager skips all peak work
	 * while it is null.
	 */
	private GraphViewPeakManager _graphViewPeakManager = null;
	/**
	 * Trace events from the settings manager. Code 0 clears every mode flag. Codes 1 to 4 unfreeze
	 * the signal and then set one mode flag without clearing the others. Codes 5 and 6 share the
	 * max-count handling, and 7 handles a tracing-type change. Unknown codes do nothing but are
	 * still reported as handled.
	 */
	private final Handler _traceEventHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopTrace();
				break;
			case 1:
				stopSignalFreeze();
				startAverageTrace();
				break;
			case 2:
				stopSignalFreeze();
				startMaxHoldTrace();
				break;
			case 3:
				stopSignalFreeze();
				startMinHoldTrace();
				break;
			case 4:
				stopSignalFreeze();
				startSpreadingPowerTrace();
				break;
			case 5: // intentional fall-through
			case 6:
				onTraceMaxCountChanged();
				break;
			case 7:
				onTracingTypeChanged();
				break;
			};

			return true;
		}

	});

	/**
	 * Codes 0 to 2 are handled alike: refresh the label, ask for the stop button while any auto
	 * peak mode is on and otherwise hide the service buttons, then request a peak recompute.
	 */
	private final Handler _peakEventHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // intentional fall-through
				case 1: // intentional fall-through
				case 2:
					showInfoLabels();
					if(isAutoPeak()) {
						sendNeedShowStopButtonMessage();
					}
					else {
						sendNeedHideServiceButtonsMessage();
					}
					updatePeaks();
					break;
			};

			return true;
		}

	});

	/**
	 * Text most recently posted to the label handler; showInfoLabels compares against it so an
	 * unchanged label is not posted again.
	 */
	private String _infoLabelText;
	private String _lastInfoLabelText;

	/**
	 * Values follow the switch in onTraceAndPeakMeteringStreamBegin: 1 begin, 2 in process, 3
	 * continuous, 4 completed, 5 stand-by. The initial 0 matches no case, so nothing happens until
	 * a mode starts.
	 */
	private int _traceState;

	/**
	 * Mode flags set by the start methods and all cleared by stopTrace. Where several are set,
	 * average wins, then max hold, then min hold, as in the if-else chains.
	 */
	private boolean _average = false;
	private boolean _maxHold = false;
	private boolean _minHold = false;
	private boolean _spreadingPower = false;

	private Handler	_serviceHandler;
	private Handler _updateInfoLabelHandler;

	// //////////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////////
	TraceGraphComponent() {
		super();
	}

	@Override
	public void init( SettingsManager settingsManager, Handler updateViewHandler ) {
		super.init(settingsManager, updateViewHandler);

		// Registers both handlers so that later settings changes come back through them.
		_settingsManager.initTraceEventHandler(_traceEventHandler);
		_settingsManager.initPeakEventHandler(_peakEventHandler);
	}

	@Override
	public void initGraphViewManagers() {
		super.initGraphViewManagers();

		_graphViewPeakManager = new GraphViewPeakManager();
		_graphViewPeakManager.init(_settingsManager, null, _glShapesRenderer);
	}

	@Override
	protected synchronized void setItemUpdated(int itemCode) {
		super.setItemUpdated(itemCode);

		// If bit 0x20 changes while a single or auto peak request is active, bit 0x80 is also set
		// so that peak marks are recomputed in the same pass.
		if((itemCode & 0x20) != 0) {
			if(isPeak()) {
				_changedItemsMask |= 0x80;
			}
		}
	}

	@Override
	protected void completeUpdateData(RenderingBuffer renderingBuffer) {
		// The base class runs first so that the update data and metering data are complete before
		// peaks are searched.
		super.completeUpdateData(renderingBuffer);

		RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
		int changedItemsMask = updateData.getChangedItemsMask();

		// ----------------------------------------------------------------
		// Update peak marks
		// ----------------------------------------------------------------
		if((changedItemsMask & 0x80) != 0) {

			// Converts the visible range from virtual to real frequency so it can be compared with
			// each point's frequency. The strict comparisons below exclude points lying exactly on
			// either edge.
			long minX = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMinX());
			long maxX = Util.virtualFrequencyToReal(renderingBuffer, updateData.getMaxX());

			int peakCount = 0;

			ArrayList<GraphViewMeteringData> meteringData = renderingBuffer.getMeteringData();

			ArrayList<GraphViewMeteringData> meteringDataExtremums = renderingBuffer.getMeteringDataExtremums();
			int meteringDataSize = renderingBuffer.getMeteringData().size();

			// The first and last points are skipped because each candidate needs a neighbour on
			// both sides; with fewer than three points no peak is found and the count is set to 0.
			for(int i = 1; i < meteringDataSize - 1; i++) {
				// find peak
				GraphViewMeteringData prevGraphViewMeteringData = meteringData.get(i - 1);
				GraphViewMeteringData curGraphViewMeteringData = meteringData.get(i);
				GraphViewMeteringData nextGraphViewMeteringData = meteringData.get(i + 1);

				long prevAmplitude = prevGraphViewMeteringData.amplitude;
				long curAmplitude = curGraphViewMeteringData.amplitude;
				long nextAmplitude = nextGraphViewMeteringData.amplitude;

				// Raw amplitude is the default, and average replaces it. The else-if chain below
				// then overrides average: min hold first, then max hold, then spreading power,
				// which also reads maxHoldAmplitude. Each mode applies when it is on live, or when
				// a loaded file has trace type 1 to 4.
				if(_settingsManager.getAverage() || (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 1))) {
					prevAmplitude = prevGraphViewMeteringData.avgAmplitude;
					curAmplitude = curGraphViewMeteringData.avgAmplitude;
					nextAmplitude = nextGraphViewMeteringData.avgAmplitude;
				}

				if(_settingsManager.getMinHold() || (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 2))) {
					prevAmplitude = prevGraphViewMeteringData.minHoldAmplitude;
					curAmplitude = curGraphViewMeteringData.minHoldAmplitude;
					nextAmplitude = nextGraphViewMeteringData.minHoldAmplitude;
				}
				else if(_settingsManager.getMaxHold() || (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 3))) {
					prevAmplitude = prevGraphViewMeteringData.maxHoldAmplitude;
					curAmplitude = curGraphViewMeteringData.maxHoldAmplitude;
					nextAmplitude = nextGraphViewMeteringData.maxHoldAmplitude;
				}
				else if(_settingsManager.getSpreadingPower() || (_settingsManager.getFileLoaded() && (_settingsManager.getFileTraceType() == 4))) {
					prevAmplitude = prevGraphViewMeteringData.maxHoldAmplitude;
					curAmplitude = curGraphViewMeteringData.maxHoldAmplitude;
					nextAmplitude = nextGraphViewMeteringData.maxHoldAmplitude;
				}

				// A peak is higher than one neighbour and not lower than the other. For 3,5,5,2
				// both 5s qualify (3<5=5, then 5=5>2), so a two-point flat top gives two peaks.
				// For 3,5,5,5,2 the middle 5 does not qualify.
				if((curGraphViewMeteringData.frequency > minX) && (curGraphViewMeteringData.frequency < maxX) &&
					(((prevAmplitude < curAmplitude) && (curAmplitude > nextAmplitude)) ||
					((prevAmplitude == curAmplitude) && (curAmplitude > nextAmplitude)) ||
					((prevAmplitude < curAmplitude) && (curAmplitude == nextAmplitude)))) {

					// Reuses entries already held in the extremum list instead of allocating. That
					// list must hold at least as many entries as peaks found, since get throws
					// past its size.
					GraphViewMeteringData newGraphViewMeteringData = meteringDataExtremums.get(peakCount++);
					newGraphViewMeteringData.frequency = curGraphViewMeteringData.frequency;
					newGraphViewMeteringData.amplitude = curGraphViewMeteringData.amplitude;
					newGraphViewMeteringData.avgAmplitude = curGraphViewMeteringData.avgAmplitude;
					newGraphViewMeteringData.minHoldAmplitude = curGraphViewMeteringData.minHoldAmplitude;
					newGraphViewMeteringData.maxHoldAmplitude = curGraphViewMeteringData.maxHoldAmplitude;
				}
			}

			// Tells readers how many leading entries are valid; entries past this count keep
			// earlier values.
			renderingBuffer.setMeteringDataExtremumsCount(peakCount);
		}
	}

	@Override
	protected RenderingBufferUpdateData getRenderingBufferUpdateDataSnapshot() {

		RenderingBufferUpdateData res = super.getRenderingBufferUpdateDataSnapshot();

		// trace state 5 is stand-by
		if(!_settingsManager.getFileLoaded()) {
			res.setAVG(_settingsManager.getAverage() && getTraceState() != 5);
			res.setMinHold(_settingsManager.getMinHold() && getTraceState() != 5);
			res.setMaxHold(_settingsManager.getMaxHold() && getTraceState() != 5);
			res.setSpreadingPower(_settingsManager.getSpreadingPower() && getTraceState() != 5);
		}
		else {
			final int fileTraceType = _settingsManager.getFileTraceType();
			res.setAVG(fileTraceType == 1);
			res.setMinHold(fileTraceType == 2);
			res.setMaxHold(fileTraceType == 3);
			res.setSpreadingPower(fileTraceType == 4);
		}

		// ---------------------------------------------------------------------
		res.setFileLoaded(_settingsManager.getFileLoaded());

		// ---------------------------------------------------------------------
		res.setPeak(false);
		res.setSignalTrack(false);
		res.setMultiPeak(false);

		if(_settingsManager.getSinglePeak() || _settingsManager.getAutoPeak()) {
			_settingsManager.setSinglePeak(false);
			res.setPeak(true);
		}

		if(_settingsManager.getSingleSignalTrack() || _settingsManager.getAutoSignalTrack()) {
			_settingsManager.setSingleSignalTrack(false);
			res.setSignalTrack(true);
		}

		if(_settingsManager.getSingleMultiPeak() || _settingsManager.getAutoMultiPeak()) {
			_settingsManager.setSingleMultiPeak(false);
			res.setMultiPeak(true);
			// The peak count travels with the snapshot, so the renderer works from the value seen
			// at snapshot time.
			res.setMultiPeakCount(_settingsManager.getMultiPeakNumber());
		}

		return res;
	}

	@Override
	protected void applyNewValues(RenderingBuffer renderingBuffer) {
		super.applyNewValues(renderingBuffer);

		RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
		int changedItemsMask = updateData.getChangedItemsMask();

		// Only when bit 0x80 changed are the pending marker geometry and label values made
		// current, under the lock that guards the pending values.
		synchronized(_updateNewValueLock) {
			// ---------------------------------------------------------------
			// Update peak marks
			// ---------------------------------------------------------------
			if((changedItemsMask & 0x80) != 0) {
				_markersPolygonLine = _markersPolygonLineNewValue;
				_markersCanvasPolygonLine = _markersCanvasPolygonLineNewValue;
				_markersTableCanvasPolygonLine = _markersTableCanvasPolygonLineNewValue;
				_markersLabelInfo = _markersLabelInfoNewValue;
				_markersTableLabelInfo = _markersTableLabelInfoNewValue;
			}
		}
	}

	@Override
	protected void updateView(RenderingBuffer renderingBuffer) {
		super.updateView(renderingBuffer);

		// ---------------------------------------------------------------------
		RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();
		int changedItemsMask = updateData.getChangedItemsMask();

		if((changedItemsMask & 0x80) != 0) {
			// Markers are moved from the new peaks first, so the markers manager runs after their
			// frequencies are set.
			updateGraphViewPeakManager(renderingBuffer);
			updateGraphViewMarkersManager(renderingBuffer);
		}
	}

	private void updateGraphViewPeakManager(RenderingBuffer renderingBuffer) {
		if(_graphViewPeakManager != null) {
			_graphViewPeakManager.update(renderingBuffer);

			ArrayList<GraphViewMeteringData> peaks = renderingBuffer.getPeaks();
			updatePeaks(renderingBuffer, peaks);
		}
	}

	/**
	 * The three requests are independent; one update can move markers, recenter and place several
	 * markers together.
	 */
	private void updatePeaks(RenderingBuffer renderingBuffer, ArrayList<GraphViewMeteringData> peaks) {
		RenderingBufferUpdateData updateData = renderingBuffer.getUpdateData();

		if(updateData.getPeak()) {
			updatePeak(peaks);
		}

		if(updateData.getSignalTrack()) {
			updateSignalTrack(peaks);
		}

		if(updateData.getMultiPeak()) {
			updateMultiPeak(peaks);
		}
	}

	/**
	 * Uses one marker, or one per merged range in split view (three ranges give three markers,
	 * from peaks 0 to 2). If the marker count differs from that, markers are cleared and new ones
	 * added; otherwise the existing markers are moved in place.
	 */
	private void updatePeak(ArrayList<GraphViewMeteringData> peaks) {
		if(peaks.size() > 0) {
			int markerCount = 1;

			FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
			if (frequencyMerge != null && frequencyMerge.ranges != null && _settingsManager.getFrequencyMergesSplitView()) {
				markerCount = frequencyMerge.ranges.size();
			}

			ArrayList<Marker> markers = _settingsManager.getMarkers();

			if(markers.size() != markerCount) {
				_settingsManager.clearMarkers();
			}

			for(int i = 0; i < markerCount; ++i) {
				GraphViewMeteringData peak = peaks.get(i);

				if(peak != null) {
					// Marker reads and writes are done under the markers lock shared with other
					// marker users.
					synchronized(_markersLock) {

						if(markers.size() == markerCount) {

							Marker marker = markers.get(i);
							marker.setFrequency(peak.frequency);
						}
						else {

							Marker marker = new Marker();
							marker.setFrequency(peak.frequency);
							_settingsManager.addMarker(marker, !_settingsManager.getAutoPeak());
						}
					}
				}
			}
		}
	}

	/**
	 * Recenters on the first peak: the center is the frequency divided by the horizontal divider,
	 * so 2,400,000,000 with divider 1,000,000 gives 2400.0.
	 */
	private void updateSignalTrack(ArrayList<GraphViewMeteringData> peaks) {
		if(peaks.size() > 0) {
			GraphViewMeteringData peak = peaks.get(0);
			if(peak != null) {
				_settingsManager.setCenter((double) peak.frequency / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
			}
		}
	}

	/**
	 * Sorts the caller's list in place with the comparator, then takes the first multiPeakNumber
	 * entries, times the range count in split view (3 peaks over 2 ranges gives 6). With fewer
	 * peaks than that nothing is changed.
	 */
	private void updateMultiPeak(ArrayList<GraphViewMeteringData> peaks) {
		final int multiPeakNumber = _settingsManager.getMultiPeakNumber();
		Collections.sort(peaks, new GraphViewMeteringDataComparator());

		int markerCount = multiPeakNumber;

		FrequencyMerge frequencyMerge = _settingsManager.getActiveFrequencyMerge();
		if (frequencyMerge != null && frequencyMerge.ranges != null && _settingsManager.getFrequencyMergesSplitView()) {
			markerCount = multiPeakNumber * frequencyMerge.ranges.size();
		}

		// put first multiPeakNumber signals
		if(peaks.size() >= markerCount) {
			synchronized(_markersLock) {
				ArrayList<Marker> markers = _settingsManager.getMarkers();

				if(markers.size() != markerCount) {
					_settingsManager.clearMarkers();
				}

				for(int i = 0; i < markerCount; ++i) {
					GraphViewMeteringData peak = peaks.get(i);

					if(peak != null) {
						if(markers.size() == markerCount) {
							Marker marker = markers.get(i);
							marker.setFrequency(peak.frequency);
						}
						else {
							Marker marker = new Marker();
							marker.setFrequency(peak.frequency);
							_settingsManager.addMarker(marker, false);
						}
					}
				}

				// Markers are re-sorted after placement, because the new frequencies can change
				// their order.
				_settingsManager.sortMarkers();
			}
		}
	}

	/**
	 * 128 is bit 0x80, so the next update recomputes peak marks; updateView then starts that
	 * update.
	 */
	private void updatePeaks() {
		setItemUpdated(128);
		updateView();
	}

	/**
	 * Any change of the minimum restarts an active trace from state 1.
	 */
	@Override
	protected void sendMinChangedMessage(int clickType) {
		super.sendMinChangedMessage(clickType);

		restartTracing();
	}

	/**
	 * True for any pending single request or any auto mode among peak, signal track and
	 * multi-peak.
	 */
	private boolean isPeak() {
		return isSinglePeak() || isAutoPeak();
	}

	private boolean isSinglePeak() {
		return _settingsManager.getSinglePeak() || _settingsManager.getSingleSignalTrack()
			|| _settingsManager.getSingleMultiPeak();
	}

	private boolean isAutoPeak() {
		return _settingsManager.getAutoPeak() || _settingsManager.getAutoSignalTrack()
			|| _settingsManager.getAutoMultiPeak();
	}

	/**
	 * Ignored while a file is loaded, so file data is not switched by trace controls; -1 is passed
	 * to stop the sweep.
	 */
	private void setDataListType(int dataListType) {
		if(_meteringDataManager != null && !_settingsManager.getFileLoaded()) {
			_meteringDataManager.setDataListType(dataListType);
		}
	}

	private void updateTraceParam(int dataListType, int tracingType, int traceMaxCount) {
		if(_meteringDataManager != null) {
			_meteringDataManager.updateTraceParam(dataListType, tracingType, traceMaxCount);
		}
	}

	private void updateTraceMaxCountParam(int tracingMaxCount) {
		if(_meteringDataManager != null) {
			_meteringDataManager.updateTraceMaxCountParam(tracingMaxCount);
		}
	}

	/**
	 * Returns null when no metering data manager exists.
	 */
	DataListItem getItem(long frequency) {
		return (_meteringDataManager != null ? _meteringDataManager.getItem(frequency) : null);
	}

	public void clearData() {
		if(_meteringDataManager != null) {
			_meteringDataManager.clearData();
		}
	}

	private void setTraceState(int traceState) {
		_traceState = traceState;
	}

	int getTraceState() {
		return _traceState;
	}

	private void stopSignalFreeze() {
		_settingsManager.setSignalFrozen(false);
		sendNeedHideTraceButtonMessage();
	}

	/**
	 * Clears all modes and passes data list type -1, then hides the service buttons. The trace
	 * state itself is left as it was.
	 */
	private void stopTrace() {
		_average = false;
		_maxHold = false;
		_minHold = false;
		_spreadingPower = false;

		setDataListType(-1);

		sendNeedHideServiceButtonsMessage();
	}

	/**
	 * Each start method sets one flag and state 1, so the next stream begin configures the trace.
	 */
	private void startAverageTrace() {
		_average = true;

		setTraceState(1);
	}

	private void startMaxHoldTrace() {
		_maxHold = true;

		setTraceState(1);
	}

	private void startMinHoldTrace() {
		_minHold = true;

		setTraceState(1);
	}

	private void startSpreadingPowerTrace() {
		_spreadingPower = true;

		setTraceState(1);
	}

	@Override
	protected void onMeteringStreamBegin() {
		super.onMeteringStreamBegin();

		//-----------------------------------------------------------------------
        if(isTracing()) {
        	onTraceAndPeakMeteringStreamBegin();
        }

        //-----------------------------------------------------------------------
        if(isTracing() || isPeak()) {
        	showInfoLabels();
        }
	}

	/**
	 * State 1 resets the level to 0, passes data list type 0 to 3 for the first active flag, shows
	 * the service buttons and moves to state 2. State 2 counts only when the tracing type is 0:
	 * with max count 3 the level goes 0, 1, 2, 3 on later streams, and the next stream sees 3 >= 3
	 * and moves to state 4. A max count of -1 moves to state 3, which counts on every stream.
	 * States 4 and 5 hold still.
	 */
	private void onTraceAndPeakMeteringStreamBegin() {
		int traceState = getTraceState();

    	switch(traceState)
        {
        case 1:                   // begin trace
            {
                _settingsManager.setTracingLevel(0);

                int tracingMaxCount = _settingsManager.getTraceMaxCount();
                int tracingType = _settingsManager.getTracingType();
                if (_average) {
                    updateTraceParam(0, tracingType, tracingMaxCount);
                }
                else if (_maxHold) {
                    updateTraceParam(1, tracingType, tracingMaxCount);
                }
                else if (_minHold) {
                    updateTraceParam(2, tracingType, tracingMaxCount);
                }
                else if (_spreadingPower) {
                    updateTraceParam(3, tracingType, tracingMaxCount);
                }

				sendNeedShowServiceButtonsMessage();

                traceState = 2;
            }
			break;
		case 5:                   // stand by
			break;
		case 2:                   // trace in process
			{
                boolean autoStop = (_settingsManager.getTracingType() == 0);

                if(autoStop)
                {
                    int currentTracingLevel = _settingsManager.getTracingLevel();
                    int tracingMaxCount = _settingsManager.getTraceMaxCount();

                    if((tracingMaxCount != -1) && (currentTracingLevel >= tracingMaxCount))
                    {
                    	traceState = 4;
                    }
                    else
                    {
                        if(tracingMaxCount == -1)
                        {
                        	traceState = 3;
                        }

                        _settingsManager.incTracingLevel();
                    }
                }
			}
			break;
		case 4:                   // trace completed
			break;

		case 3:                   // trace continuously
			_settingsManager.incTracingLevel();
			break;
        };

        // The local state is always written back, including when no case changed it.
        setTraceState(traceState);
	}

	/**
	 * Joins the non-empty parts with ", " and ends the text with " ..." when anything was added;
	 * an empty result clears the label. A message goes out only when the text differs from the
	 * last one built.
	 */
	private void showInfoLabels() {
		String frozenLabelText = getFrozenLabel();
		String peakLabelText = getPeakLabel();
		String traceLabelText = getTraceLabel();
		String trackingText = getTrackingLabel();

		StringBuilder sb = new StringBuilder();
		appendString(sb, frozenLabelText);
		appendString(sb, peakLabelText);
		appendString(sb, traceLabelText);
		appendString(sb, trackingText);

		if(sb.length() != 0) {
			sb.append(" ...");
		}

		String res = sb.toString();

		if(_lastInfoLabelText == null || !_lastInfoLabelText.contentEquals(res)) {
			_lastInfoLabelText = res;

			if(_infoLabelText == null || !_infoLabelText.contentEquals(res)) {
				_infoLabelText = res;

				if(_updateInfoLabelHandler != null) {
					Message message = _serviceHandler.obtainMessage(NEED_UPDATE_INFO_LABEL_MESSAGE);
					Bundle bundle = new Bundle();
					bundle.putString(LABEL, _infoLabelText);
					message.setData(bundle);
					_updateInfoLabelHandler.sendMessage(message);
				}
			}
		}
	}

	private String getFrozenLabel() {
		return _settingsManager != null && _settingsManager.getSignalFrozen() ? StringManager.instance().getString( "frozen_info_label" ) : "";
	}

	/**
	 * Lists each active auto mode; the multi-peak text is formatted with the peak number.
	 */
	private String getPeakLabel() {
		if (_settingsManager == null)
			return "";

		final StringBuilder sb = new StringBuilder();

		if(_settingsManager.getAutoPeak()) {
			appendString(sb, StringManager.instance().getString( "peaking_info_label" ));
		}

		if(_settingsManager.getAutoSignalTrack()) {
			appendString(sb, StringManager.instance().getString( "signal_tracking_info_label" ));
		}

		if(_settingsManager.getAutoMultiPeak()) {
			appendString(sb, String.format(StringManager.instance().getString( "multi_peaking_info_label" ), _settingsManager.getMultiPeakNumber()));
		}

		return sb.toString();
	}

	/**
	 * When the tracing type is 0 and either the per-mode count differs from its max or average is
	 * on, the current-level text is shown. Its level is 0 in stand-by and is clamped to at least 0
	 * otherwise. If not, the max-level text is shown when average is on or the max count is not
	 * -1.
	 */
	private String getTraceLabel() {
		if (_settingsManager == null)
			return "";

		final StringBuilder sb = new StringBuilder();

		if( isTracing() ) {
			final int tracingLevelPresent;
			final int tracingLevelMax;
			if( _average ) {
				appendString( sb, StringManager.instance().getString( "average_info_label" ));
				tracingLevelPresent = _settingsManager.getAverageCount();
				tracingLevelMax = _settingsManager.getAverageMaxCount();
			}
			else if( _maxHold ) {
				appendString( sb, StringManager.instance().getString( "max_hold_info_label" ));
				tracingLevelPresent = _settingsManager.getMaxHoldCount();
				tracingLevelMax = _settingsManager.getMaxHoldMaxCount();
			}
			else if( _minHold ) {
				appendString( sb, StringManager.instance().getString( "min_hold_info_label" ));
				tracingLevelPresent = _settingsManager.getMinHoldCount();
				tracingLevelMax = _settingsManager.getMinHoldMaxCount();
			}
			else {
				appendString( sb, StringManager.instance().getString( "spreading_power_info_label" ));
				tracingLevelPresent = _settingsManager.getSpreadingPowerCount();
				tracingLevelMax = _settingsManager.getSpreadingPowerMaxCount();
			}

			if( _settingsManager.getTracingType() == 0 &&
				( tracingLevelPresent != tracingLevelMax || _average ) ) {
				sb.append( " " );

				if( getTraceState() == 5 ) {
					sb.append( String.format( StringManager.instance().getString( "current_level_info_label" ),
						0,
						tracingLevelPresent ));
				}
				else {
					sb.append( String.format( StringManager.instance().getString( "current_level_info_label" ),
						( _settingsManager.getTracingLevel() >= 0 ? _settingsManager.getTracingLevel() : 0 ),
						tracingLevelPresent ) );
				}
			}
			else if( _settingsManager.getAverage() || _settingsManager.getTraceMaxCount() != -1 ) {
				sb.append( " " );
				sb.append( String.format( StringManager.instance().getString( "max_level_info_label" ), tracingLevelPresent ) );
			}
		}

		return sb.toString();
	}

	/**
	 * Text appears only while a tracking measurement runs. Normalizing wins; otherwise S21, S11
	 * and then SWR are checked in that order, with normalized label variants when the generator
	 * mode is normalized.
	 */
	private String getTrackingLabel() {
		if (_settingsManager == null)
			return "";

		if (_settingsManager.getTrackingSettings().isTrackingMeasurementInProcess()) {

			if (_settingsManager.getTrackingSettings().isNormalizingInProgress())
				return StringManager.instance().getString("normalization_process_info_label");

			if (!_settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized()) {
				if (_settingsManager.getTrackingSettings().isS21MeasurementInProcess())
					return StringManager.instance().getString("s21_measurement_info_label");

				else if (_settingsManager.getTrackingSettings().isS11MeasurementInProcess())
					return StringManager.instance().getString("s11_measurement_info_label");

				else if (_settingsManager.getTrackingSettings().isSwrMeasurementInProcess())
					return StringManager.instance().getString("swr_measurement_info_label");
			}

			else {
				if (_settingsManager.getTrackingSettings().isS21MeasurementInProcess())
					return StringManager.instance().getString("s21_measurement_normalized_info_label");

				else if (_settingsManager.getTrackingSettings().isS11MeasurementInProcess())
					return StringManager.instance().getString("s11_measurement_normalized_info_label");

				else if (_settingsManager.getTrackingSettings().isSwrMeasurementInProcess())
					return StringManager.instance().getString("swr_measurement_normalized_info_label");
			}
		}

		return "";
	}

	/**
	 * Skips empty strings and separates items with ", "; s must be non-null because equals is
	 * called on it.
	 */
	private void appendString(StringBuilder sb, String s) {
		if(!s.equals("")) {
			if(sb.length() != 0) {
				sb.append(", ");
			}

			sb.append(s);
		}
	}

	boolean isTracing() {
		return _average || _maxHold || _minHold || _spreadingPower;
	}

	/**
	 * If the level equals the new max, the trace becomes continuous (state 3). If the level is
	 * above it, both branches end in state 1, since isTracing holds here. If it is below, the new
	 * max is sent on and the trace restarts unless it is in progress (state 2), which keeps
	 * counting up to the new limit.
	 */
	private void onTraceMaxCountChanged() {
		if(isTracing()) {
			int traceState = getTraceState();
			int tracingLevel = _settingsManager.getTracingLevel();
			int tracingMaxCount = _settingsManager.getTraceMaxCount();

			if(tracingLevel == tracingMaxCount) {
				setTraceState(3);
			}
			else if(tracingLevel > tracingMaxCount) {
				if(traceState != 2) {
					setTraceState(1);
				}
				else {
					restartTracing();
				}
			}
			else {
				updateTraceMaxCountParam(tracingMaxCount);

				if(traceState != 2) {
					restartTracing();
				}
			}
		}
	}

	private void onTracingTypeChanged() {
		if(isTracing()) {
			restartTracing();
		}
	}

	/**
	 * Stand-by stops the sweep without clearing mode flags, so restartTracing can resume the same
	 * mode.
	 */
	void standByTracing() {
		setTraceState(5);                                        // stop sweep
		setDataListType(-1);                                     // stop sweep
		showInfoLabels();
	}

	/**
	 * Does nothing when no mode is active.
	 */
	public void restartTracing() {
		if(isTracing()) {
			setTraceState(1); // refresh trace
		}
	}

	/**
	 * Both handlers may be null; senders check their handler first, except that showInfoLabels
	 * checks only the label handler before obtaining its message from the service handler.
	 */
	public void initServiceHandler(Handler serviceHandler, Handler updateInfoLabelHandler) {
		_serviceHandler = serviceHandler;
		_updateInfoLabelHandler = updateInfoLabelHandler;
	}

	void sendNeedHideServiceButtonsMessage() {
		if(_serviceHandler != null) {
			Message message = _serviceHandler.obtainMessage(NEED_HIDE_SERVICE_BUTTONS_MESSAGE);
			Bundle bundle = new Bundle();
			message.setData(bundle);
			_serviceHandler.sendMessage(message);
		}
	}

	/**
	 * Sent only when the settings provide a total margin; the bundle is empty.
	 */
	private void sendNeedShowServiceButtonsMessage() {
		if(_serviceHandler != null) {
			Margin margin = _settingsManager.getTotalMargin();
			if(margin != null) {
				Message message = _serviceHandler.obtainMessage(NEED_SHOW_SERVICE_BUTTONS_MESSAGE);
				Bundle bundle = new Bundle();
				message.setData(bundle);
				_serviceHandler.sendMessage(message);
			}
		}
	}

	void sendNeedShowStopButtonMessage() {
		if (_serviceHandler != null) {
			final Margin totalMargin = _settingsManager.getTotalMargin();
			if (totalMargin != null) {
				final Message message = _serviceHandler.obtainMessage(NEED_SHOW_STOP_BUTTONS_MESSAGE);
				final Bundle bundle = new Bundle();
				message.setData(bundle);
				_serviceHandler.sendMessage(message);
			}
		}
	}

	private void sendNeedHideTraceButtonMessage() {
		if(_serviceHandler != null) {
			Message message = _serviceHandler.obtainMessage(NEED_HIDE_TRACE_SERVICE_BUTTONS_MESSAGE);
			Bundle bundle = new Bundle();
			message.setData(bundle);
			_serviceHandler.sendMessage(message);
		}
	}

    /**
     * Records the current time in _lastTime before asking the settings for one scan.
     */
    public void singleScan() {
        _lastTime = new Date().getTime();
        _settingsManager.singleScan();
        showInfoLabels();
    }

    public void runScan() {
        _settingsManager.setSignalFrozen(false);
		sendNeedHideTraceButtonMessage();
        showInfoLabels();
    }

    /**
     * Turns off every auto mode, tracing, the tracking generator and calibration, then requests a
     * peak recompute.
     */
    public void stopAction() {
    	if(_settingsManager.getAutoPeak()) {
    		_settingsManager.setAutoPeak(false);
    	}

    	if(_settingsManager.getAutoSignalTrack()) {
    		_settingsManager.setAutoSignalTrack(false);
    	}

    	if(_settingsManager.getAutoMultiPeak()) {
    		_settingsManager.setAutoMultiPeak(false);
    	}

		if(_settingsManager.getAverage() || _settingsManager.getMaxHold() ||
			_settingsManager.getMinHold() || _settingsManager.getSpreadingPower()) {
			_settingsManager.stopTracing();
		}

    	if(_settingsManager.getTrackingGenerator()) {
    		_settingsManager.setTrackingGenerator(false);
    	}

		if(_settingsManager.getCalibrationFlag()) {
			stopCalibration();
		}

		updatePeaks();
    }

	void stopCalibration() {
		_settingsManager.setCalibrationFlag(false);
	}

	public void update() {
		updateCoordinateSystemGrid();
	}

	public void resetSettings() {
		// Defaults are restored under the region lock, then the grid is rebuilt from them.
		synchronized(_regionPolygonLock) {
			_settingsManager.initDefaultValues();
		}

		update();
	}

	public void updateInfoLabel(){
    	showInfoLabels();
	}
}
