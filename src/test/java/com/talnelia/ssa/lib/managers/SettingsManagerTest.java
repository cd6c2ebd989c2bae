/*
 * Robolectric tests on AndroidSettingsManager, each test building a fresh one with
 * startSettingsManager so that the defaults it asserts come from init. They check that centre,
 * span, start and stop stay one consistent, clamped window, that a large step snaps to the RBW,
 * how marker ids are handed out and renumbered, that change handlers fire and stop on removal, and
 * that settings written with Gson load back unchanged.
 */
package com.talnelia.ssa.lib.managers;

import com.google.gson.Gson;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.MarkerTypeEnum;
import com.talnelia.ssa.lib.drawing.graphComponent.SaveGraphComponent;
import com.talnelia.ssa.lib.enums.SettingsManagerEventEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.providers.StringManagerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private static final double EPS = 1e-9;

    /**
     * Links the manager and the shared DataManager singleton in both directions and installs the
     * string provider before init runs with the application context.
     */
    private static AndroidSettingsManager startSettingsManager() {
        AndroidSettingsManager sm = new AndroidSettingsManager();
        DataManager dm = DataManager.getInstance();
        dm.init(sm);
        sm.initDataManager(dm);
        StringManagerProvider provider = new StringManagerProvider();
        provider.initContext(RuntimeEnvironment.getApplication());
        StringManager.instance().initStringManagerProvider(provider);
        sm.init(RuntimeEnvironment.getApplication());
        return sm;
    }

    /**
     * Checks all four views of the window together; span and centre are derived from start and
     * stop, so 2975 to 3025 must read span 50 and centre 3000.
     */
    private static void assertWindow(SettingsManager sm, double start, double stop) {
        assertEquals("start", start, sm.getStart(), EPS);
        assertEquals("stop", stop, sm.getStop(), EPS);
        assertEquals("span", stop - start, sm.getSpan(), EPS);
        assertEquals("centre", (start + stop) / 2, sm.getCenter(), EPS);
    }

    /** Centre, span, start and stop (MHz) move one window and clamp where the setters clamp. */
    @Test
    public void frequencyWindowStaysConsistentAndClampsToLimits() {
        AndroidSettingsManager sm = startSettingsManager();
        assertWindow(sm, 1790, 1840);

        // A new centre keeps the span: centre 3000 with the default span 50 gives 2975 to 3025.
        sm.setCenter(3000);
        assertWindow(sm, 2975, 3025);
        sm.setSpan(100);
        assertWindow(sm, 2950, 3050);
        // Span is capped: 5000 around centre 3000 yields a window 1000 wide, and the next call
        // shows the floor, with 0.1 widening to 0.5.
        sm.setSpan(5000);
        assertWindow(sm, 2500, 3500);
        sm.setSpan(0.1);
        assertWindow(sm, 2999.75, 3000.25);

        // With span 100 the centre is kept between 75 and 5950, so the window never leaves 25 to
        // 6000; a centre of 10 clamps to 75, giving 25 to 125.
        sm.setSpan(100);
        assertEquals(75, sm.getMinCenter(), 1e-9);
        assertEquals(5950, sm.getMaxCenter(), 1e-9);
        sm.setCenter(10);
        assertWindow(sm, 25, 125);
        sm.setCenter(9000);
        assertWindow(sm, 5900, 6000);

        // Centre 500 with span 100 gives 450 to 550; a start below 25 clamps to 25 and the stop
        // stays, while a start of 6000 ends as 5999.5 to 6000, the 0.5 minimum width under the top
        // limit.
        sm.setCenter(500);
        sm.setStart(10);
        assertWindow(sm, 25, 550);
        sm.setStart(6000);
        assertWindow(sm, 5999.5, 6000);

        // Span is 0.5 here, so centre 1000 gives 999.75 to 1000.25; the stop of 1200 keeps that
        // start, and a stop of 1000, only 0.25 above it, pulls the start down to keep the 0.5
        // minimum.
        sm.setCenter(1000);
        sm.setStop(1200);
        assertWindow(sm, 999.75, 1200);
        sm.setStop(1000);
        assertWindow(sm, 999.5, 1000);
    }

    /** A step typed above the RBW snaps to the RBW, and a half-dB reference level reads back as typed. */
    @Test
    public void stepAboveRbwAndHalfDbRefLevelAreTaken() {
        AndroidSettingsManager sm = startSettingsManager();
        assertEquals(570000, sm.getRBWLongValue());

        // A step of 0.8 lies above the 570000 RBW, so the step becomes exactly the RBW and the RBW
        // divider reads 1.
        sm.setMeteringStep(0.8);
        assertEquals(570000, sm.getMeteringStepLongValue());
        assertEquals(1, sm.getRBWDivider());

        sm.setAmplitudeRefLevel(-20.5);
        assertEquals(-20.5, sm.getRef(), EPS);
    }

    private static List<Long> ids(SettingsManager sm) {
        List<Long> result = new ArrayList<>();
        for (com.talnelia.ssa.lib.drawing.data.Marker marker : sm.getMarkers()) {
            result.add((long) marker.id);
        }
        return result;
    }

    /** Markers take one above the highest id, are found and removed by id, and delta types renumber. */
    @Test
    public void markersGetIdsAndAreRemovedById() {
        AndroidSettingsManager sm = startSettingsManager();
        sm.clearMarkers();

        // Ids go 0, 1, 2 in adding order while the list is kept by ascending frequency, so 2.0,
        // 2.5 and 3.0 GHz read back as 1, 2, 0.
        sm.addMarker(3000000000L);
        sm.addMarker(2000000000L);
        sm.addMarker(2500000000L);
        assertEquals(Arrays.asList(1L, 2L, 0L), ids(sm));

        sm.removeMarker(sm.getMarkerById(1));
        assertNull(sm.getMarkerById(1));
        assertEquals(Arrays.asList(2L, 0L), ids(sm));
        // The new marker takes 3, one above the highest id in use, rather than the freed 1, and
        // sorts between 2.5 and 3.0 GHz.
        sm.addMarker(2800000000L);
        assertEquals(Arrays.asList(2L, 3L, 0L), ids(sm));
        assertEquals(2800000000L, sm.getMarkerById(3).getFrequency());

        // An id no marker has leaves all three in place.
        sm.removeMarker(sm.getMarkerById(7));
        assertEquals(3, sm.getMarkers().size());

        // The delta type renumbers the three to 1, 2, 0; removing id 0, the 3.0 GHz marker,
        // renumbers the rest to 0, 1, so the 2.8 GHz marker is now id 1.
        sm.setMarkerType(MarkerTypeEnum.DELTA_AMPLITUDE_TYPE);
        assertEquals(Arrays.asList(1L, 2L, 0L), ids(sm));
        sm.removeMarker(sm.getMarkerById(0));
        assertEquals(Arrays.asList(0L, 1L), ids(sm));
        assertEquals(2800000000L, sm.getMarkerById(1).getFrequency());
    }

    /** A registered handler gets the event once per change, and nothing after its removal. */
    @Test
    public void changeEventsReachHandlersUntilRemoved() {
        AndroidSettingsManager sm = startSettingsManager();
        final List<Integer> received = new ArrayList<>();
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                received.add(msg.what);
                return true;
            }
        });

        // Clearing first leaves this handler as the only one; it is added twice and three setters
        // run, one of them to the value the left flag already has, and the assertion pins the
        // total at two events of one kind.
        sm.removeAllShowLeftPanelOnSplitViewChangeHandlers();
        sm.addShowPanelOnSplitViewChangeHandler(handler);
        sm.addShowPanelOnSplitViewChangeHandler(handler);
        sm.setShowLeftPanelOnSplitView(!sm.getShowLeftPanelOnSplitView());
        sm.setShowLeftPanelOnSplitView(sm.getShowLeftPanelOnSplitView());
        sm.setShowBottomPanelOnSplitView(!sm.getShowBottomPanelOnSplitView());
        assertEquals(Arrays.asList(SettingsManagerEventEnum.SHOW_PANEL_ON_SPLIT_VIEW_UPDATED,
                SettingsManagerEventEnum.SHOW_PANEL_ON_SPLIT_VIEW_UPDATED), received);

        sm.removeAllShowLeftPanelOnSplitViewChangeHandlers();
        sm.setShowLeftPanelOnSplitView(!sm.getShowLeftPanelOnSplitView());
        assertEquals(2, received.size());

        received.clear();
        sm.addUpdateVoltageHandler(handler);
        sm.sendUpdateVoltageMessage();
        sm.removeUpdateVoltageHandler(handler);
        sm.sendUpdateVoltageMessage();
        assertEquals(Arrays.asList(SettingsManagerEventEnum.UPDATE_VOLTAGE_COMPLETE), received);
    }

    /** What SavableGraph saves (SettingsData and bands through Gson) restores the same settings. */
    @Test
    public void settingsSurviveSaveAndRestore() {
        AndroidSettingsManager saved = startSettingsManager();
        SaveGraphComponent savedModel = new SaveGraphComponent();
        savedModel.init(saved, null);
        saved.setCenter(2400);
        saved.setSpan(20);
        saved.setFrequencyOffset(10);
        saved.setMarkerType(MarkerTypeEnum.DELTA_FREQUENCY_TYPE);
        saved.setShowMarkers(!saved.getShowMarkers());
        saved.setFrequencyMergesSplitView(!saved.getFrequencyMergesSplitView());
        saved.setShowLeftPanelOnSplitView(!saved.getShowLeftPanelOnSplitView());
        saved.setShowBottomPanelOnSplitView(!saved.getShowBottomPanelOnSplitView());
        saved.setRBWLongValue(saved.getRBWLongValue() * 2);
        // Both texts are what the save writes; comparing them again after load checks every field
        // Gson emits.
        String settingsJson = new Gson().toJson(savedModel.getSettingsData());
        String bandsJson = new Gson().toJson(saved.getFrequencyBands());

        AndroidSettingsManager restored = startSettingsManager();
        SaveGraphComponent restoredModel = new SaveGraphComponent();
        restoredModel.init(restored, null);
        restoredModel.load(settingsJson, bandsJson);

        assertEquals(settingsJson, new Gson().toJson(restoredModel.getSettingsData()));
        assertEquals(bandsJson, new Gson().toJson(restored.getFrequencyBands()));
        // The centre reads 2410, the 2400 that was set plus the offset of 10, while the span stays
        // 20.
        assertEquals(2410, restored.getCenter(), EPS);
        assertEquals(20, restored.getSpan(), EPS);
    }
}
