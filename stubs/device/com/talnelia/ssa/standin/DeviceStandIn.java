/*
 * Stand-in for the spectrum analyzer / tracking generator hardware, written for this project so
 * that the app's own code can run with no device attached. It is not the device: it speaks the
 * device protocol as the app's strings define it (src/main/res/values/protocol.xml) and answers
 * from a small simulated state.
 */
package com.talnelia.ssa.standin;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One simulated device of a given kind (a DeviceType code). serve() starts a thread that reads
 * requests "<request> <secret>" ending as command_body ends, matches each against the
 * "<stem>_command" templates of the strings it was given, and answers with CR LF lines: an echo
 * holding the request and ending with its secret, the data lines or 2-byte scan frames, then
 * "complete", or "failure" when it refuses the request. reset_command gets no answer: the device
 * reboots. Attenuations travel as 10000 + hundredths of a dB (the app's vertical long values),
 * frequencies in Hz, calibration frequencies in the list units the app scales by its divider,
 * calibration levels in hundredths of a dB, the battery reference in ten-thousandths of a volt.
 * The receiver tunes by the reference clock value it was given against its own crystal, so what
 * it receives moves with that value.
 */
public class DeviceStandIn {
    private static final double NOISE_FLOOR_DBM = -100.0;
    private static final int MAX_REQUESTS_KEPT = 1000;
    private static final int FEATURE_COUNT = 4;
    private static final long CRYSTAL = 40000000;
    private static final long[] CALIBRATION_FREQUENCIES =
            {25, 50, 100, 200, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000};

    private final List<Template> _templates = new ArrayList<>();
    private final char _lineEnd;
    private final Random _random = new Random(1);
    private final List<String> _requests = new ArrayList<>();

    private volatile int _deviceType;
    private final String[] _deviceId;
    private String _version;
    private int _memoryArea = 0;
    private int _versionUpdated = 0;
    private long _standByTimeOut = 600000;
    private int _useStandBy = 1;
    private long _referenceClock = CRYSTAL;
    private long _frequency = 0;
    private long _attenuation = 0;

    private boolean _generatorOn = false;
    private long _generatorFrequency = 0;
    private long _generatorAttenuation = 0;
    private int _generatorPower = 3;
    private int _generatorAutoPower = 0;
    private boolean _generatorReSetting = false;

    private volatile long _carrierFrequency = 1000000000L;
    private volatile double _carrierLevel = -40.0;
    private volatile double _battery = 3900;
    private volatile boolean _usbPowered = false;
    private long _batteryTime = System.currentTimeMillis();
    private int _batteryOffset = 0;

    private TreeMap<Long, double[]> _analyzerCalibration = factoryCalibration(-20.0, 2000.0);
    private TreeMap<Long, double[]> _analyzerCalibrationSaved = factoryCalibration(-20.0, 2000.0);
    private TreeMap<Long, double[]> _generatorCalibration = factoryCalibration(-10.0, 3000.0);
    private TreeMap<Long, double[]> _generatorCalibrationSaved = factoryCalibration(-10.0, 3000.0);
    private TreeMap<Long, long[]> _adcPoints = new TreeMap<>();
    private TreeMap<Long, long[]> _adcPointsSaved = new TreeMap<>();
    private Page _updaterPage;
    private Page _applicationPage;

    private InputStream _in;
    private OutputStream _out;
    private final byte[] _readBuffer = new byte[4096];
    private int _readPosition;
    private int _readCount;
    private final ByteArrayOutputStream _reply = new ByteArrayOutputStream();
    private volatile boolean _running;
    private Thread _thread;
    private volatile int _link;
    private int _replyLink;

    /**
     * A device of the given DeviceType code, with its id "a-b-c" (three numbers), its firmware
     * version "a.b.c" and the protocol strings by name: command_body and every "<stem>_command" /
     * "<stem>_command_header" pair (a stem with no _command is requested by its header text).
     */
    public DeviceStandIn(int deviceType, String deviceId, String version, Map<String, String> strings) {
        _deviceType = deviceType;
        _deviceId = deviceId.split("-");
        _version = version;
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            String name = entry.getKey();
            if (name.endsWith("_command")) {
                _templates.add(new Template(name.substring(0, name.length() - "_command".length()), entry.getValue()));
            } else if (name.endsWith("_command_header")) {
                String stem = name.substring(0, name.length() - "_command_header".length());
                if (!strings.containsKey(stem + "_command")) {
                    _templates.add(new Template(stem, entry.getValue()));
                }
            }
        }
        String body = String.format(strings.get("command_body"), "", "");
        _lineEnd = body.charAt(body.length() - 1);
    }

    /**
     * The <string> entries of a resource file such as protocol.xml, unquoted and unescaped as
     * aapt does for the texts it uses ("..." quotes, \n, \t, \\, \', \").
     */
    public static Map<String, String> readStrings(File resourceFile) throws Exception {
        Map<String, String> strings = new HashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resourceFile)
                .getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String text = element.getTextContent();
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                text = text.substring(1, text.length() - 1);
            }
            StringBuilder value = new StringBuilder();
            for (int j = 0; j < text.length(); j++) {
                char c = text.charAt(j);
                if (c == '\\' && j + 1 < text.length()) {
                    char next = text.charAt(++j);
                    value.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
                } else {
                    value.append(c);
                }
            }
            strings.put(element.getAttribute("name"), value.toString());
        }
        return strings;
    }

    //region Host side

    /**
     * The signal the analyzer sees besides its noise floor: one carrier, level in dBm at the input.
     */
    public void setCarrier(long frequency, double levelDbm) {
        _carrierFrequency = frequency;
        _carrierLevel = levelDbm;
    }

    /**
     * The battery voltage in millivolts; it then drains slowly, or charges while USB powers it.
     */
    public void setBattery(int millivolts) {
        _battery = millivolts;
    }

    public void setUsbPowered(boolean value) {
        _usbPowered = value;
    }

    /**
     * The DeviceType code the device reports now (a device waiting for its program becomes the
     * full device once a firmware update is applied).
     */
    public int getDeviceType() {
        return _deviceType;
    }

    /**
     * The requests received so far, without their secrets, oldest first (the last 1000).
     */
    public List<String> requests() {
        synchronized (_requests) {
            return new ArrayList<>(_requests);
        }
    }

    /**
     * Starts answering the requests read from the host on a thread of its own. A link already
     * served is dropped first: one host at a time.
     */
    public synchronized void serve(InputStream fromHost, OutputStream toHost) {
        stop();
        _in = fromHost;
        _out = toHost;
        _readPosition = 0;
        _readCount = 0;
        _running = true;
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readRequests();
            }
        }, "DeviceStandIn type " + _deviceType);
        _thread.setDaemon(true);
        _thread.start();
    }

    /**
     * Switches the device off: its thread ends, so a host blocked reading a pipe from it is told the
     * link is gone.
     */
    public synchronized void stop() {
        _running = false;
        if (_thread != null) {
            _thread.interrupt();
            try {
                _thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            _thread = null;
        }
    }

    //endregion

    //region Requests

    private void readRequests() {
        StringBuilder line = new StringBuilder();
        while (_running) {
            int value = readByte();
            if (value < 0) {
                break;
            }
            if (value == _lineEnd) {
                handle(line.toString());
                line.setLength(0);
            } else {
                line.append((char) value);
            }
        }
    }

    /**
     * The next byte from the host, -1 once stopped. A pipe reports the end of the host thread
     * that wrote last, yet the host writes again from another thread, so errors only delay the
     * reading; and a pipe wakes its reader only on flush or after a second while the host does not
     * flush, so the device looks for bytes every few milliseconds.
     */
    private int readByte() {
        while (_running) {
            if (_readPosition < _readCount) {
                return _readBuffer[_readPosition++] & 0xFF;
            }
            try {
                if (_in.available() == 0) {
                    pause(2);
                    continue;
                }
                int count = _in.read(_readBuffer, 0, _readBuffer.length);
                if (count < 0) {
                    return -1;
                }
                _readPosition = 0;
                _readCount = count;
            } catch (IOException e) {
                pause(20);
            }
        }
        return -1;
    }

    /**
     * One request line: its last word is the secret, the rest the request. reset_command reboots
     * without a reply; any other request gets the echo, its data and "complete" or "failure".
     */
    private void handle(String line) {
        String text = line.trim();
        int cut = text.lastIndexOf(' ');
        if (cut < 0) {
            return;
        }
        String secret = text.substring(cut + 1);
        String request = text.substring(0, cut).trim();
        synchronized (_requests) {
            _requests.add(request);
            if (_requests.size() > MAX_REQUESTS_KEPT) {
                _requests.remove(0);
            }
        }
        String stem = null;
        long[] args = null;
        for (Template template : _templates) {
            args = template.match(request);
            if (args != null) {
                stem = template.stem;
                break;
            }
        }
        if ("reset".equals(stem)) {
            reboot();
            return;
        }
        _reply.reset();
        _replyLink = _link;
        // The echo is the request with its secret; two characters ahead of it keep any echo from
        // being 9 bytes long, the size the app takes for a voltage block.
        line("> " + request + " " + secret);
        boolean accepted = stem != null && answer(stem, args);
        line(accepted ? "complete" : "failure");
        flush();
    }

    /**
     * Appends the data of one request to the reply; false refuses it.
     */
    private boolean answer(String stem, long[] a) {
        boolean receiver = hasReceiver();
        boolean generator = hasGenerator();
        switch (stem) {
            case "ping":
            case "stand_by_on":
                return true;
            case "get_device_type":
                line(String.valueOf(_deviceType));
                return true;
            case "set_device_type":
                _deviceType = (int) a[0];
                return true;
            case "get_device_id":
                for (String part : _deviceId) {
                    line(part);
                }
                return true;
            case "get_version":
                // the program version and the memory area it runs from, "a.b.c.area"
                line(_version + "." + _memoryArea);
                return true;
            case "get_version_updated":
                line(String.valueOf(_versionUpdated));
                return true;
            case "set_version_updated":
                _versionUpdated = (int) a[0];
                return true;
            case "get_stand_by_time_out":
                line(String.valueOf(_standByTimeOut));
                return true;
            case "set_stand_by_time_out":
                _standByTimeOut = a[0];
                return true;
            case "get_use_stand_by":
                line(String.valueOf(_useStandBy));
                return true;
            case "set_use_stand_by":
                _useStandBy = a[0] != 0 ? 1 : 0;
                return true;
            case "get_reference_clk_value":
                line(String.valueOf(_referenceClock));
                return true;
            case "set_reference_clk_value":
                _referenceClock = a[0];
                return true;
            case "get_voltage":
            case "get_generator_voltage":
                bytesLine(voltageBlock(9));
                return true;
            case "set_frequency":
                _frequency = a[0];
                return receiver;
            case "set_attenuation":
                _attenuation = a[0] - 10000;
                return receiver;
            case "run_scan_det":
            case "run_scan_det_calc_on_device":
            case "run_scan_2_consistently":
            case "run_scan_2_consistently_no_calibration":
            case "run_tracking_scan_2_consistently":
            case "run_tracking_scan_2_consistently_no_calibration":
                return scan(stem, a);
            case "generator_on":
            case "generator_off":
                _generatorOn = generator && stem.equals("generator_on");
                return generator;
            case "set_generator_frequency":
            case "set_generator_frequency_without_calibration":
                _generatorFrequency = a[0];
                return generator;
            case "set_generator_attenuation":
                _generatorAttenuation = a[0] - 10000;
                return generator;
            case "set_generator_output_power":
                if (!generator || a[0] < 0 || a[0] > 3) {
                    return false;
                }
                _generatorPower = (int) a[0];
                return true;
            case "set_use_generator_auto_output_power":
                _generatorAutoPower = a[0] != 0 ? 1 : 0;
                return generator;
            case "tracking_generator_frequency_re_setting_on":
            case "tracking_generator_frequency_re_setting_off":
                _generatorReSetting = stem.endsWith("_on");
                return generator;
            case "get_analyzer_calibration_frequency_list":
            case "get_generator_calibration_frequency_list":
                for (Long frequency : calibration(stem).keySet()) {
                    line(String.valueOf(frequency));
                }
                return stem.contains("analyzer") ? receiver : generator;
            case "get_analyzer_calibration_list":
            case "get_generator_calibration_list":
                for (Map.Entry<Long, double[]> entry : calibration(stem).entrySet()) {
                    line(String.format(Locale.ROOT, "%d %.1f %.1f", entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
                }
                return stem.contains("analyzer") ? receiver : generator;
            case "update_analyzer_calibration_data":
            case "update_generator_calibration_data":
                // base and current amplitude come offset by 10000; the list keeps base and their difference
                calibration(stem).put(a[0], new double[] {a[1] - 10000, (a[1] - 10000) - (a[2] - 10000)});
                return stem.contains("analyzer") ? receiver : generator;
            case "write_analyzer_calibration_data":
                _analyzerCalibrationSaved = copy(_analyzerCalibration);
                return receiver;
            case "write_generator_calibration_data":
                _generatorCalibrationSaved = copy(_generatorCalibration);
                return generator;
            case "reset_analyzer_calibration_list":
                _analyzerCalibration = factoryCalibration(-20.0, 2000.0);
                _analyzerCalibrationSaved = factoryCalibration(-20.0, 2000.0);
                return receiver;
            case "reset_generator_calibration_list":
                _generatorCalibration = factoryCalibration(-10.0, 3000.0);
                _generatorCalibrationSaved = factoryCalibration(-10.0, 3000.0);
                return generator;
            case "get_adc_point_voltage_2":
                _adcPoints.put(a[5], a.clone());
                return receiver;
            case "get_write_adc_calibration_data":
                _adcPointsSaved = new TreeMap<>(_adcPoints);
                return receiver;
            case "get_reset_adc_calibration_data":
                _adcPoints.clear();
                _adcPointsSaved.clear();
                return receiver;
            case "calibrate_battery":
                _batteryOffset = (int) (a[0] / 10) - (int) Math.round(_battery);
                return true;
            case "get_reset_battery_calibration_data":
                _batteryOffset = 0;
                return true;
            case "start_diagnostics":
                return diagnostics();
            case "start_tracking_generator_diagnostics":
                return generator && generatorDiagnostics();
            case "start_tracking_generator_lock_diagnostics":
                if (generator) {
                    for (Long frequency : _generatorCalibration.keySet()) {
                        line("pll " + frequency + " locked");
                    }
                }
                return generator;
            case "get_feature_list":
                // every feature is offered with a trial and none is enabled or in trial: nothing
                // has been paid for
                for (int id = 0; id < FEATURE_COUNT; id++) {
                    line(id + " 1010");
                }
                return true;
            case "get_feature_trial_left":
                for (int id = 0; id < FEATURE_COUNT; id++) {
                    line(id + " 0 0");
                }
                return true;
            case "set_secret":
            case "start_feature_trial":
                // activation secrets and trial keys are refused, whatever they hold
                return false;
            case "clear_new_updater_page":
                _updaterPage = new Page();
                return true;
            case "clear_new_application_page":
                _applicationPage = new Page();
                return true;
            case "write_new_updater_part":
            case "write_new_application_part":
                return storePart(stem.contains("updater") ? _updaterPage : _applicationPage, a);
            default:
                return false;
        }
    }

    //endregion

    //region Scans

    /**
     * Scan forms, arguments as the templates order them: run_scan_det (start, stop, step, timeout,
     * voltage, calibration, samples) answers in CR LF lines, each point a 2-byte line, after a
     * 10-byte voltage block when asked for; the calc form (start, stop, step, timeout, voltage, 3,
     * calibration, samples, IF, useMax, 10000+att) sweeps levels start + level * step + 2 * IF * i,
     * an "l" line between levels; the stream forms (start, stop, step, timeout, samples, IF,
     * 10000+att) send 2-byte frames start + step * i, a level frame 00 00 closing the pass and the
     * end frame FF FF. A frame is (counter5 << 3 | amp[10:8], amp[7:0]), the counter restarting at
     * 0 each level, amp the detector level in tenths of a dB below +80 dBm. Every form then sends
     * its on-device time in ms as a line of three to five digits (a point line is 2 or 6 bytes).
     * Tracking scans see the generator's own output at every point.
     */
    private boolean scan(String stem, long[] a) {
        boolean stream = !stem.startsWith("run_scan_det");
        boolean calc = stem.equals("run_scan_det_calc_on_device");
        boolean tracking = stem.startsWith("run_tracking");
        long start = a[0];
        long stop = a[1];
        long step = a[2];
        if (!hasReceiver() || tracking && !hasGenerator() || step <= 0 || stop < start) {
            return false;
        }
        long timeout = Math.min(Math.max(a[3], 0), 1000);
        long samples = stream ? a[4] : calc ? a[7] : a[6];
        long intermediate = stream ? a[5] : calc ? a[8] : 0;
        long attenuation = stream ? a[6] - 10000 : calc ? a[10] - 10000 : _attenuation;
        if (!stream && a[4] == 1) {
            bytesLine(voltageBlock(10));
        }
        long levels = 1;
        long spacing = step;
        if (calc) {
            spacing = 2 * intermediate;
            levels = spacing > 0 ? Math.max(1, (spacing + step - 1) / step) : (stop - start) / step + 1;
        }
        long waited = 0;
        long spent = 0;
        for (long level = 0; level < levels; level++) {
            int counter = 0;
            for (long f = start + level * step; f <= stop; f += spacing) {
                double detector = inputLevel(f, tracking, 2 * step, samples) + attenuation / 100.0;
                int amp = (int) Math.max(1, Math.min(2046, Math.round(10 * (80 - detector))));
                if (!stream && counter == 1 && amp == 0x50A) {
                    amp++; // 0D 0A would end the line early
                }
                byte[] frame = {(byte) ((counter << 3) | (amp >> 8)), (byte) amp};
                if (stream) {
                    _reply.write(frame, 0, 2);
                } else {
                    bytesLine(frame);
                }
                counter = (counter + 1) & 0x1F;
                waited += timeout;
                spent += timeout;
                if (!_running || _replyLink != _link) {
                    return false;
                }
                if (waited >= 20000) {
                    flush();
                    pause(waited / 1000);
                    waited = 0;
                }
                if (spacing == 0) {
                    break;
                }
            }
            if (calc && level < levels - 1) {
                line("l");
            }
        }
        if (stream) {
            _reply.write(new byte[] {0, 0, (byte) 0xFF, (byte) 0xFF}, 0, 4);
        }
        line(String.format(Locale.ROOT, "%03d", Math.max(1, Math.min(99999, spent / 1000))));
        return true;
    }

    /**
     * Power at the input in dBm: the noise floor (smoother with more samples) plus the carrier
     * and, when on, the generator tone seen through a filter of the given width; a tracking scan
     * sees the generator at every frequency it steps to. A carrier is heard where the receiver's
     * tuning, scaled by its crystal over the reference clock value, meets it; the generator tunes
     * by the same clock, so its tone stays where it was asked for.
     */
    private double inputLevel(long frequency, boolean tracking, long width, long samples) {
        double noise = NOISE_FLOOR_DBM + _random.nextGaussian() * 3.0 / Math.sqrt(Math.max(1, samples));
        double power = milliwatts(noise);
        if (tracking) {
            if (_generatorOn) {
                power += milliwatts(generatorLevel());
            }
        } else {
            power += milliwatts(_carrierLevel - filter(frequency - _carrierFrequency * _referenceClock / CRYSTAL, width));
            if (_generatorOn) {
                power += milliwatts(generatorLevel() - filter(frequency - _generatorFrequency, width));
            }
        }
        return 10 * Math.log10(power);
    }

    private static double filter(long offset, long width) {
        double x = (double) offset / width;
        return Math.min(200, 12.0 * x * x);
    }

    private static double milliwatts(double dbm) {
        return Math.pow(10, dbm / 10);
    }

    /**
     * Output power codes 0..3 are -4, -1, +2 and +5 dBm, less the generator attenuation.
     */
    private double generatorLevel() {
        return -4 + 3 * _generatorPower + _generatorAttenuation / 100.0;
    }

    //endregion

    //region Voltage, diagnostics, calibration

    /**
     * Big-endian millivolts of battery, USB (0 unless USB powers it), 3V3 and 5V0, padded to size
     * (the host reads 5V0 from a block of 9 bytes or more; the reply to a voltage request, a
     * generator-only device's too, is 9 bytes, the last a status byte, 0 here). A value is nudged
     * by 1 mV where its bytes would hold the pair 0D 0A, which ends a line.
     */
    private byte[] voltageBlock(int size) {
        int[] values = {batteryMillivolts(), _usbPowered ? 5020 + _random.nextInt(20) : 0,
                3290 + _random.nextInt(20), 4990 + _random.nextInt(20)};
        byte[] block = new byte[size];
        while (true) {
            for (int v = 0; v < 4 && 2 * v + 1 < size; v++) {
                block[2 * v] = (byte) (values[v] >> 8);
                block[2 * v + 1] = (byte) values[v];
            }
            int i = 0;
            while (i + 1 < size && !(block[i] == 0x0D && block[i + 1] == 0x0A)) {
                i++;
            }
            if (i + 1 >= size) {
                return block;
            }
            values[Math.min(i / 2, 3)]++;
        }
    }

    private int batteryMillivolts() {
        long now = System.currentTimeMillis();
        double hours = (now - _batteryTime) / 3600000.0;
        _batteryTime = now;
        _battery = Math.max(3300, Math.min(4200, _battery + (_usbPowered ? 300 : -150) * hours));
        return (int) Math.round(_battery) + _batteryOffset;
    }

    private boolean diagnostics() {
        byte[] block = voltageBlock(8);
        String[] names = {"battery", "usb", "3v3", "5v0"};
        for (int v = 0; v < 4; v++) {
            line("supply " + names[v] + " " + (((block[2 * v] & 0xFF) << 8) | (block[2 * v + 1] & 0xFF)) + " mV");
        }
        line("reference clock " + _referenceClock + " Hz");
        if (hasReceiver()) {
            line("receiver at " + _frequency + ", attenuation " + String.format(Locale.ROOT, "%.2f", _attenuation / 100.0) + " dB");
            line("analyzer calibration " + _analyzerCalibration.size() + " points, adc calibration " + _adcPoints.size() + " points");
        }
        if (hasGenerator()) {
            line("generator calibration " + _generatorCalibration.size() + " points");
        }
        line("firmware " + _version);
        line("self test passed");
        return true;
    }

    private boolean generatorDiagnostics() {
        line("generator " + (_generatorOn ? "on" : "off") + " at " + _generatorFrequency);
        line(String.format(Locale.ROOT, "output power code %d, level %.2f dBm", _generatorPower, generatorLevel()));
        line("auto output power " + (_generatorAutoPower == 1 ? "on" : "off")
                + ", frequency re-setting " + (_generatorReSetting ? "on" : "off"));
        line("tracking generator test passed");
        return true;
    }

    private TreeMap<Long, double[]> calibration(String stem) {
        return stem.contains("analyzer") ? _analyzerCalibration : _generatorCalibration;
    }

    /**
     * Factory list in hundredths of a dB, as update_*_calibration_data stores points: base level
     * (given in dB) and an amplitude correction growing with frequency.
     */
    private static TreeMap<Long, double[]> factoryCalibration(double base, double slope) {
        TreeMap<Long, double[]> list = new TreeMap<>();
        for (long frequency : CALIBRATION_FREQUENCIES) {
            list.put(frequency, new double[] {100 * base, -10 * Math.round(5 + 10 * frequency / slope)});
        }
        return list;
    }

    private static TreeMap<Long, double[]> copy(TreeMap<Long, double[]> list) {
        TreeMap<Long, double[]> result = new TreeMap<>();
        for (Map.Entry<Long, double[]> entry : list.entrySet()) {
            result.put(entry.getKey(), entry.getValue().clone());
        }
        return result;
    }

    //endregion

    //region Firmware

    /**
     * A firmware page being written: parts in order, each checked against its sum, the running
     * value (the image sum for part 0, then XORed with each part's sum) and the image length.
     */
    private static final class Page {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int parts;
        int imageSum;
        int running;
        long total;
        boolean bad;

        boolean complete() {
            return !bad && parts > 0 && data.size() == total && sum(data.toByteArray()) == imageSum;
        }
    }

    /**
     * Arguments (length, index, partSum, running, total); the part's raw bytes follow the request.
     */
    private boolean storePart(Page page, long[] a) {
        byte[] part = new byte[(int) Math.max(0, a[0])];
        for (int i = 0; i < part.length; i++) {
            int value = readByte();
            if (value < 0) {
                return false;
            }
            part[i] = (byte) value;
        }
        if (page == null) {
            return false;
        }
        int partSum = sum(part);
        boolean ok = a[1] == page.parts && a[2] == partSum && (a[1] == 0 || a[3] == (page.running ^ partSum));
        if (!ok) {
            page.bad = true;
            return false;
        }
        if (a[1] == 0) {
            page.imageSum = (int) a[3];
        }
        page.running = (int) a[3];
        page.total = a[4];
        page.parts++;
        page.data.write(part, 0, part.length);
        return true;
    }

    private static int sum(byte[] data) {
        int sum = 0;
        for (byte value : data) {
            sum = (sum + (value & 0xFF)) & 0xFF;
        }
        return sum;
    }

    /**
     * A complete application page (and updater page, when one was written) whose image starts
     * with the line "firmware <family> 1 <version>" of this device's family becomes the running
     * firmware, in the other memory area: the device reports that version, its updated flag is
     * cleared until the host reports the version to the server, and a device waiting for its
     * program becomes the full device. Unsaved calibration is lost.
     */
    private void reboot() {
        String[] header = _applicationPage == null ? new String[0]
                : new String(_applicationPage.data.toByteArray(), 0, Math.min(64, _applicationPage.data.size())).split("\n")[0].split(" ");
        if (header.length == 4 && _applicationPage.complete() && (_updaterPage == null || _updaterPage.complete())
                && header[0].equals("firmware") && header[1].equals(String.valueOf((_deviceType + 2) / 3)) && header[2].equals("1")) {
            _version = header[3];
            _memoryArea = 1 - Math.min(_memoryArea, 1);
            _versionUpdated = 0;
            if (_deviceType % 3 == 2) {
                _deviceType++;
            }
        }
        _updaterPage = null;
        _applicationPage = null;
        _generatorOn = false;
        _analyzerCalibration = copy(_analyzerCalibrationSaved);
        _generatorCalibration = copy(_generatorCalibrationSaved);
        _adcPoints = new TreeMap<>(_adcPointsSaved);
    }

    //endregion

    //region Kinds and output

    /**
     * Analyzer (1-3) and every tracking kind (7 and up) receive; all but the analyzer generate.
     */
    private boolean hasReceiver() {
        return _deviceType <= 3 || _deviceType >= 7;
    }

    private boolean hasGenerator() {
        return _deviceType >= 4;
    }

    private void line(String text) {
        bytesLine(text.getBytes());
    }

    private void bytesLine(byte[] bytes) {
        _reply.write(bytes, 0, bytes.length);
        _reply.write('\r');
        _reply.write('\n');
    }

    /**
     * Sends what the reply holds so far, unless the host opened the link anew since the reply
     * began. A host that stopped reading loses it.
     */
    private void flush() {
        synchronized (_reply) {
            try {
                if (_replyLink == _link) {
                    _out.write(_reply.toByteArray());
                    _out.flush();
                }
            } catch (IOException ignored) {
            }
        }
        _reply.reset();
    }

    /**
     * The host opened the link anew: the reply in progress ends unsent, so the first "complete"
     * the host reads after a request ends that request's answer. The caller then drops the bytes
     * already sent that the host did not read.
     */
    public void reopened() {
        synchronized (_reply) {
            _link++;
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A "<stem>_command" format turned into a pattern: %N$d takes an integer, %N$s a word; the
     * rest must match literally.
     */
    private static final class Template {
        private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+)\\$([ds])");
        final String stem;
        private final Pattern _pattern;
        private final List<Integer> _argumentOfGroup = new ArrayList<>();

        Template(String stem, String format) {
            this.stem = stem;
            StringBuilder regex = new StringBuilder();
            Matcher matcher = PLACEHOLDER.matcher(format);
            int last = 0;
            while (matcher.find()) {
                regex.append(Pattern.quote(format.substring(last, matcher.start())));
                regex.append(matcher.group(2).equals("d") ? "(-?\\d+)" : "(\\S+)");
                _argumentOfGroup.add(Integer.parseInt(matcher.group(1)) - 1);
                last = matcher.end();
            }
            regex.append(Pattern.quote(format.substring(last)));
            _pattern = Pattern.compile(regex.toString());
        }

        long[] match(String request) {
            Matcher matcher = _pattern.matcher(request);
            if (!matcher.matches()) {
                return null;
            }
            long[] args = new long[_argumentOfGroup.size()];
            for (int group = 0; group < args.length; group++) {
                args[_argumentOfGroup.get(group)] = Long.parseLong(matcher.group(group + 1));
            }
            return args;
        }
    }

    //endregion
}
