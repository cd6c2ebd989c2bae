/*
 * Robolectric tests drive DataManager's command queue against FakeDevice, which records each
 * request DataManager writes and feeds scripted reply lines back through a StreamDataReceiver.
 * setUp rebuilds the shared singletons around a fresh settings manager, marks every device type
 * disconnected, parks the stream and empties the queue, then connects the analyzer; tearDown
 * disconnects both devices and restores the stream flags. Each request carries a secret, read back
 * with sentSecret, that the reply header must echo as "> request secret", followed by data lines
 * and a closing "complete" or "failure". Assertions right after reply expect the handler messages
 * already delivered, while the send of the next queued command is awaited with waitFor.
 */
package com.talnelia.ssa.lib.managers.dataManager;

import com.talnelia.ssa.lib.entries.CalibrationData;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.ServerRequestManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dataManager.receiver.StreamDataReceiver;
import com.talnelia.ssa.lib.managers.interfaces.IBluetoothDataProvider;
import com.talnelia.ssa.lib.managers.interfaces.IStreamDataManager;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.AndroidSettingsManager;
import com.talnelia.ssa.providers.LogProvider;
import com.talnelia.ssa.providers.StringManagerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommandsDataManagerTest {
    private static final String ANALYZER = "TALNELIA_SSA_24";
    private static final String GENERATOR = "TALNELIA_CLB_24";

    private AndroidSettingsManager _settingsManager;
    private DataManager _dataManager;
    private FakeDevice _device;
    private boolean _wasStarted, _wasPaused;
    /**
     * Thread-safe lists, as the queue resends and moves on to the next command while the test
     * thread sleeps in waitFor.
     */
    private final List<Message> _messages = new CopyOnWriteArrayList<>();
    private final Handler _handler = new Handler(_messages::add);

    @Before
    public void setUp() {
        _settingsManager = new AndroidSettingsManager();
        _dataManager = DataManager.getInstance();
        _dataManager.init(_settingsManager);
        _settingsManager.initDataManager(_dataManager);
        StringManagerProvider stringManagerProvider = new StringManagerProvider();
        stringManagerProvider.initContext(RuntimeEnvironment.getApplication());
        StringManager.instance().initStringManagerProvider(stringManagerProvider);
        Log.initLogProvider(new LogProvider());
        _settingsManager.init(RuntimeEnvironment.getApplication());
        ServerRequestManager.instance().initSettingsManager(_settingsManager);
        ServerRequestManager.instance().onPause();
        // Types 3, 6, up to 24, eight in all, are each marked disconnected in the shared
        // ProgramModeManager instance.
        for (int type = 3; type <= 24; type += 3) {
            ProgramModeManager.getInstance().onDeviceDisconnect(type);
        }
        // The DataManager singleton's stream flags are saved for tearDown, then the stream is
        // paused and the queue and active command emptied so only the connection's and the test's
        // commands go out.
        _wasStarted = _dataManager._streamStarted;
        _wasPaused = _dataManager.getStreamInPause();
        _dataManager.pauseStreamTack();
        _dataManager.clearCommandList();
        _dataManager._activeCommand = null;

        _device = new FakeDevice();
        _dataManager.setBluetoothDataProvider(_device);
        connect(ANALYZER);
    }

    @After
    public void tearDown() {
        _dataManager.disconnectBluetooth(ANALYZER);
        _dataManager.disconnectBluetooth(GENERATOR);
        ServerRequestManager.instance().onResume();
        _dataManager._streamStarted = _wasStarted;
        _dataManager.setStreamInPause(_wasPaused);
    }

    /** A query goes out as "<request> <secret>", and only the echo with that secret completes it with its parsed reply. */
    @Test
    public void repliesReachTheHandlersParsed() {
        // A reply whose header carries the secret plus one is ignored; only the matching one
        // completes the query, its three data lines joined with dashes.
        _dataManager.getDeviceId(_handler);
        String secret = sentSecret("devid\\?");
        _device.reply("> devid? " + (Integer.parseInt(secret) + 1), "9", "9", "9", "complete");
        assertTrue(_messages.isEmpty());
        _device.reply("> devid? " + secret, "a", "b", "c", "complete");
        assertEquals("a-b-c", _messages.get(0).obj);

        _dataManager.getCalibrationList(_handler);
        // Each line is a frequency in MHz and two amplitudes; 1500 becomes 1500000000, and the
        // current amplitude comes out as the first minus the second, -10 - 2 = -12 for the 2400
        // line.
        _device.reply("> acallist? " + sentSecret("acallist\\?"), "1500 -20.4 -3.6", "2400 -10 2", "complete");
        @SuppressWarnings("unchecked")
        ArrayList<CalibrationData> list = (ArrayList<CalibrationData>) _messages.get(1).obj;
        assertEquals(2, list.size());
        assertEquals(1500000000L, list.get(0).getFrequency());
        assertEquals(-20, list.get(0).getBaseAmplitude());
        assertEquals(-16, list.get(0).getCurrentAmplitude());
        assertEquals(-12, list.get(1).getCurrentAmplitude());
    }

    /** The voltage poll asks each connected device and lands each block in that device's voltages. */
    @Test
    public void voltageBlocksReachEachDevice() {
        connect(GENERATOR);

        _dataManager.getVoltage();
        // Binary blocks pass as raw bytes, each ending in CR LF like the text lines.
        _device.reply("> voltage? " + sentSecret("voltage\\?"),
                new byte[]{0x0F, (byte) 0xA0, 0x13, (byte) 0x9C, 0x0C, (byte) 0xE4, 0, 0, 0}, "complete");
        _device.reply("> genvoltage? " + sentSecret("genvoltage\\?"),
                new byte[]{0x0E, 0x74, 0, 0, 0x0C, (byte) 0xEE, 0, 0, 0}, "complete");

        // voltage? went out with type 3 and genvoltage? with type 6, and each block lands in the
        // matching device's fields.
        assertEquals(3, (int) _device.types.get(0));
        assertEquals(6, (int) _device.types.get(1));
        assertEquals(4.0, _settingsManager.getAnalyzerVoltageBat(), 1e-9);
        assertEquals(5.02, _settingsManager.getAnalyzerVoltageUSB(), 1e-9);
        assertEquals(3.3, _settingsManager.getAnalyzerVoltage3V3(), 1e-9);
        assertEquals(3.7, _settingsManager.getGeneratorVoltageBat(), 1e-9);
        assertEquals(3.31, _settingsManager.getGeneratorVoltage3V3(), 1e-9);
    }

    /** A refused diagnostics run reports -1 to the console and the queue moves on to the next command. */
    @Test
    public void failureCancelsAndTheNextCommandProceeds() throws Exception {
        // Diagnostics and a version query are queued; the selftest reply has one data line and
        // ends in failure.
        _dataManager.initDiagnosticsHandler(_handler);
        _dataManager.startDiagnostics();
        _dataManager.getVersion(_handler);
        _device.reply("> selftest! " + sentSecret("selftest!"), "adc ok", "failure");

        // Three messages: what 0, then 2 with the data line, then -1 for the failure; the queued
        // version query is then sent without the test's help, so it is awaited.
        assertEquals(3, _messages.size());
        assertEquals(0, _messages.get(0).what);
        assertEquals(2, _messages.get(1).what);
        assertEquals("adc ok", _messages.get(1).obj);
        assertEquals(-1, _messages.get(2).what);
        waitFor(() -> _device.sent("version\\?") != null, 2000);
        _device.reply("> version? " + sentSecret("version\\?"), "1.2.3", "complete");
        assertEquals("1.2.3", _messages.get(3).obj);
    }

    /** A command the device never answers is resent with its secret until ten tries, then dropped for the next. */
    @Test
    public void silentCommandIsRetriedThenCancelled() throws Exception {
        // The ping is never answered; its exact text, with the secret and the trailing space and
        // newline, is kept to count resends.
        _dataManager.ping(_handler);
        String request = "hello! " + sentSecret("hello!") + " \n";
        _dataManager.getVersion(_handler);

        // The wait allows up to 17 seconds for the queue to give up on the ping and send version?;
        // by then the same text went out ten times.
        waitFor(() -> _device.sent("version\\?") != null, 17000);
        assertEquals(10, _device.requests.stream().filter(request::equals).count());
        _device.reply("> version? " + sentSecret("version\\?"), "1.2.3", "complete");
        // Only the version reply reaches the handler; the dropped ping delivers nothing to it.
        assertEquals(1, _messages.size());
        assertEquals("1.2.3", _messages.get(0).obj);
    }

    /** Connects as the device list does; the queries a connection sets off are answered without data. */
    private void connect(String name) {
        _dataManager.connectBluetooth(name);
        for (int i = 0; i < _device.requests.size(); i++) {
            _device.reply("> " + _device.requests.get(i).trim(), "complete");
        }
        _device.clear();
    }

    private String sentSecret(String header) {
        // Fails the test, listing all requests, when none with this header was written.
        String secret = _device.sent(header);
        assertTrue("no " + header + " in " + _device.requests, secret != null);
        return secret;
    }

    /**
     * Polls every 20 ms and returns quietly on timeout; the assertion that follows reports the
     * failure.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** The Bluetooth side as the DataManager sees it: requests written to it, replies fed through a StreamDataReceiver. */
    private static final class FakeDevice implements IBluetoothDataProvider {
        final List<String> requests = new CopyOnWriteArrayList<>();
        final List<Integer> types = new CopyOnWriteArrayList<>();
        private final List<String> _connected = new CopyOnWriteArrayList<>();
        private StreamDataReceiver _receiver;
        private Handler _statusHandler;
        private Handler _stateHandler;

        void clear() { requests.clear(); types.clear(); }

        /** The secret of the last request written with this header, or null. */
        String sent(String header) {
            String secret = null;
            for (String request : requests) {
                Matcher matcher = Pattern.compile("^" + header + " (\\d+) \n$").matcher(request);
                if (matcher.matches()) {
                    secret = matcher.group(1);
                }
            }
            return secret;
        }

        /**
         * Each line, text or raw bytes, ends with CR LF, and the whole batch reaches the receiver
         * in one receive call.
         */
        void reply(Object... lines) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (Object line : lines) {
                byte[] data = line instanceof byte[] ? (byte[]) line : line.toString().getBytes();
                bytes.write(data, 0, data.length);
                bytes.write(13);
                bytes.write(10);
            }
            _receiver.receive(bytes.toByteArray(), bytes.size());
        }

        /**
         * The receiver that reply feeds is built from the stream manager DataManager hands over.
         */
        @Override public void initStreamDataManager(IStreamDataManager streamDataManager) {
            _receiver = new StreamDataReceiver(streamDataManager);
        }
        @Override public void setConnectionStatusChangedHandler(Handler handler) { _statusHandler = handler; }
        @Override public void initConnectionStateHandler(Handler handler) { _stateHandler = handler; }
        /**
         * A null or empty address connects nothing; otherwise the state handler gets what 2 with
         * the address and the status handler what 0.
         */
        @Override public void connect(String address, Handler callback) {
            if (address != null && !address.isEmpty()) {
                _connected.add(address);
                _stateHandler.obtainMessage(2, -1, -1, address).sendToTarget();
                _statusHandler.obtainMessage(0, -1, -1, null).sendToTarget();
            }
        }
        @Override public void disconnect(String address) {
            if (_connected.remove(address)) {
                // Only an address actually connected produces the what 3 message, whose text is
                // the address twice joined by @.
                _stateHandler.obtainMessage(3, -1, -1, address + "@" + address).sendToTarget();
            }
        }
        @Override public void disconnect() { _connected.clear(); }
        @Override public boolean isBluetoothDeviceConnected(String address) { return _connected.contains(address); }
        @Override public boolean isEnabled() { return true; }
        @Override public boolean isConnected() { return !_connected.isEmpty(); }
        /**
         * The receiver is told whether a stream request went out before the write is recorded.
         */
        @Override public void write(int type, boolean isStream, byte[] data) {
            _receiver.onSendRequest(isStream);
            types.add(type);
            requests.add(new String(data));
        }
    }
}
