package com.talnelia.ssa;

import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talnelia.ssa.host.Phone;
import com.talnelia.ssa.lib.drawing.data.Margin;
import com.talnelia.ssa.lib.managers.MeteringDataManager;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.standin.BluetoothAttach;
import com.talnelia.ssa.standin.DeviceStandIn;
import com.talnelia.ssa.standin.UsbAttach;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The graph's jobs on the main screen with the analyzer stand-in (firmware 0.3.9, older than the new
 * scan algorithm) attached over USB: its surface, the window and level typed in the drawer, touch,
 * test mode and the old scan algorithm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothAttach.DeviceShadow.class, UsbAttach.ManagerShadow.class, UsbAttach.ConnectionShadow.class})
public class GraphJobsTest {
    private static final long CARRIER = 1815000000L;
    private final Phone _phone = new Phone();
    private DeviceStandIn _analyzer;
    private AndroidSettingsManager _settings;
    private UsbDevice _usb;

    @Before
    public void attach() throws Exception {
        _analyzer = Phone.device(3, "7-8-9", "0.3.9");
        _analyzer.setCarrier(CARRIER, -30);
        _usb = _phone.startOverUsb(_analyzer, R.string.analyzer_device_name);
        _settings = _phone.settings();
        assertTrue(_phone.run(8000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
    }

    @After
    public void close() {
        _phone.close();
    }

    /** The graph's surface builds its scale; the panels show the window typed as start and stop. */
    @Test
    public void panelsShowTheScaleAndTheTypedWindow() throws Exception {
        assertEquals("10 dB", _phone.text(R.id.scaleTextView));
        _phone.main.runOnUiThread(() -> {
            _settings.setStart(1795);
            _settings.setStop(1810);
        });
        assertTrue(_phone.run(1000, () -> _phone.text(R.id.startTextView).equals("1.795 GHz")
                && _phone.text(R.id.centerTextView).equals("1.802 GHz") && _phone.text(R.id.stopTextView).equals("1.81 GHz")));
    }

    /**
     * On firmware whose scan request carries no attenuation, a typed reference level and offset
     * move the REF panel, and the attenuation reaches the device: the carrier still reads -30 dBm.
     */
    @Test
    public void typedRefLevelReachesThePanelAndTheDevice() throws Exception {
        _phone.main.runOnUiThread(() -> _settings.setAmplitudeRefLevel(10));
        assertTrue(_phone.run(1000, () -> _phone.text(R.id.refTextView0).equals("10 dBm")));
        assertTrue(_phone.run(4000, () -> _analyzer.requests().contains("rxatt= 7000")));
        _phone.run(1000, () -> false);
        assertTrue(_phone.run(4000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        _phone.main.runOnUiThread(() -> _settings.setRefOffset(5));
        assertTrue(_phone.run(1000, () -> _phone.text(R.id.refTextView0).equals("15 dBm")));
    }

    /** A finger dragging the frequency axis pauses the scans; lifting it resumes them. */
    @Test
    public void touchPausesTheStream() throws Exception {
        View graph = ((ViewGroup) _phone.main.findViewById(R.id.graphRelativeLayout)).getChildAt(0);
        Margin axis = _settings.getGraphMargin();
        float y = (float) (graph.getHeight() - axis.getBottom() - (axis.getTop() - axis.getBottom()) / 10);
        long now = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        int scans = 0;
        for (int x = 199; x >= 160; x--) {
            graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 250 - x, MotionEvent.ACTION_MOVE, x, y, 0));
            _phone.run(50, () -> false);
            if (x == 180) scans = scans();
        }
        int paused = scans();
        assertEquals(scans, paused);
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 160, y, 0));
        assertTrue(_phone.run(3000, () -> scans() > paused + 2));
    }

    /**
     * Test mode draws its raw readings; on firmware with the new scan algorithm, switching the old
     * one on at a non-zero attenuation draws its prepared readings at the carrier's level (with no
     * intermediate frequency, each prepared reading is one reading).
     */
    @Test
    public void testModeAndOldAlgorithmDrawTheTrace() throws Exception {
        _settings.setTestMode(true);
        assertTrue(_phone.run(4000, () -> Phone.near(Phone.peak(), CARRIER, -30)));
        _settings.setTestMode(false);
        DeviceStandIn analyzer = Phone.device(3, "7-8-9", "1.4.0");
        analyzer.setCarrier(CARRIER, -30);
        _phone.replugOverUsb(_usb, analyzer, R.string.analyzer_device_name);
        _phone.main.runOnUiThread(() -> {
            _settings.setIntermediateFrequency(0);
            _settings.setAmplitudeRefLevel(0);
            _settings.setAttenuationStart(-20);
        });
        assertTrue(_phone.run(4000, () -> analyzer.requests().stream().anyMatch(request -> request.endsWith(" 8000"))));
        _settings.setUseOldScanAlgorithm(true);
        MeteringDataManager.instance().clearData();
        assertTrue(_phone.run(4000, () -> Phone.trace().size() > 150 && Phone.near(Phone.peak(), CARRIER, -30)));
    }

    private int scans() {
        return (int) _analyzer.requests().stream().filter(request -> request.startsWith("detscan=")).count();
    }
}
