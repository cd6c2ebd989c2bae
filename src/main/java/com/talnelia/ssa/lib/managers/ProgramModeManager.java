/*
 * Keeps an int bit mask of connected device kinds, plus bits for a loaded file and a loaded
 * frequency merge, and sends message 0 to each registered handler whenever a bit actually changes.
 * onDeviceConnect and onDeviceDisconnect map a device type code to one bit from 2 to 256 and set
 * or clear it. Unmapped codes leave the mask alone. The static predicates classify any mask by its
 * device bits 2 to 0x100 only, ignoring bits 1, 1024 and 2048. A mask with two device bits set,
 * other than the 2-and-4 pair, matches none of them.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.events.Handler;

import java.util.ArrayList;

public class ProgramModeManager {

    /**
     * Created lazily by getInstance(). The private constructor leaves getInstance() as the only
     * way to get an object.
     */
    private static ProgramModeManager _instance = null;

    public static ProgramModeManager getInstance() {
        if (_instance == null)
            _instance = new ProgramModeManager();

        return _instance;
    }

    private ProgramModeManager() {
    }

    /**
     * Starts as 1. The code here never sets or clears bit 1, because the value 1 in the connect
     * and disconnect methods marks an unmapped type.
     */
    private int _programMode = 1;
    /**
     * Handlers are kept in registration order. ArrayList allows duplicates, so a handler added
     * twice gets two messages per change.
     */
    private final ArrayList<Handler> _programModeChangeHandlers = new ArrayList<>();


    /**
     * Codes pair up three apart: 1 and 3 give bit 2, 4 and 6 give 4, and so on up to 22 and 24,
     * which give 256. Example: type 7 sets bit 8. Codes such as 2, 5 or 25 match no case and
     * change nothing.
     */
    public void onDeviceConnect(int type) {
        int programMode = 1;

        switch (type) {

            case 1:
            case 3:
                programMode = 2;
                break;
            case 4:
            case 6:
                programMode = 4;
                break;
            case 7:
            case 9:
                programMode = 8;
                break;
            case 10:
            case 12:
                programMode = 16;
                break;
            case 13:
            case 15:
                programMode = 32;
                break;
            case 16:
            case 18:
                programMode = 64;
                break;
            case 19:
            case 21:
                programMode = 128;
                break;
            case 22:
            case 24:
                programMode = 256;
                break;
        }

        // 1 means no case matched, so the mask stays as it is.
        if (programMode != 1)
            setBit(programMode);
    }

    /**
     * Uses the same code-to-bit table as onDeviceConnect. The two tables must stay identical, or a
     * disconnect would clear a different bit than the connect set.
     */
    public void onDeviceDisconnect(int type) {
        int programMode = 1;

        switch (type) {

            case 1:
            case 3:
                programMode = 2;
                break;
            case 4:
            case 6:
                programMode = 4;
                break;
            case 7:
            case 9:
                programMode = 8;
                break;
            case 10:
            case 12:
                programMode = 16;
                break;
            case 13:
            case 15:
                programMode = 32;
                break;
            case 16:
            case 18:
                programMode = 64;
                break;
            case 19:
            case 21:
                programMode = 128;
                break;
            case 22:
            case 24:
                programMode = 256;
                break;
        }

        if (programMode != 1) {
            resetBit(programMode);
        }
    }

    private void setBit(int programMode) {
        // Handlers are notified only when the bit was clear. Repeated connects of the same kind
        // give one event. Example: mask 1 with bit 8 becomes 9.
        if ((_programMode & programMode) == 0) {
            _programMode |= programMode;
            // The mask is updated before notifying, so a handler that reads getProgramMode sees
            // the new value.
            sendProgramModeChangedEventMessage();
        }
    }

    private void resetBit(int programMode) {
        // Example: mask 9 with bit 8 becomes 9 & ~8 = 1. Clearing a bit that is already clear
        // sends nothing.
        if ((_programMode & programMode) != 0) {
            _programMode &= ~programMode;
            sendProgramModeChangedEventMessage();
        }
    }

    /**
     * Bit 1024 is package-private state, outside the device bits the predicates look at.
     */
    void onFileLoaded() {
        setBit(1024);
    }

    void onFileUnloaded() {
        resetBit(1024);
    }

    /**
     * Bit 2048, likewise ignored by all the static predicates.
     */
    void onFrequencyMergeLoaded() {
        setBit(2048);
    }

    void onFrequencyMergeUnloaded() {
        resetBit(2048);
    }

    /**
     * Returns the whole mask, including bits 1, 1024 and 2048. Pass it to the static predicates to
     * classify it.
     */
    public int getProgramMode() {
        return _programMode;
    }

    public void addProgramModeChangedHandler(Handler handler) {
        _programModeChangeHandlers.add(handler);
    }

    /**
     * Removes the first matching entry. A handler registered twice still gets one message per
     * change afterwards.
     */
    public void removeProgramModeChangedHandler(Handler handler) {
        _programModeChangeHandlers.remove(handler);
    }

    /**
     * Every handler gets message 0.
     */
    private void sendProgramModeChangedEventMessage() {
        for (int i = 0; i < _programModeChangeHandlers.size(); i++)
            _programModeChangeHandlers.get(i).sendEmptyMessage(0);
    }

    /**
     * True when none of device bits 2 to 0x100 is set. Example: 1025 (bits 1 and 1024) counts as
     * disconnected.
     */
    public static boolean isDisconnected(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 2 alone among the device bits. Example: 3 is true, but 7 (bits 2 and 4) is
     * false.
     */
    public static boolean isAnalyzer(int programMode) {
        return (programMode & 2) != 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 4 alone among the device bits.
     */
    public static boolean isGenerator(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) != 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * The only predicate that accepts two device bits: 2 and 4 together and nothing else. Example:
     * 7 is true.
     */
    public static boolean isAnalyzerAndGenerator(int programMode) {
        return (programMode & 2) != 0 &&
                (programMode & 4) != 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 8 alone among the device bits.
     */
    public static boolean isTrackingGenerator(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) != 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 0x10 alone among the device bits.
     */
    public static boolean isTrackingGeneratorBP(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) != 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 0x20 alone among the device bits.
     */
    public static boolean isTrackingGeneratorCalibrator(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) != 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 0x40 alone among the device bits.
     */
    public static boolean isTrackingGeneratorWithoutAmplifier(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) != 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 0x80 alone among the device bits.
     */
    public static boolean isUniversalDevice(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) != 0 &&
                (programMode & 0x100) == 0;
    }

    /**
     * Requires bit 0x100 alone among the device bits.
     */
    public static boolean isUniversalCalibratorDevice(int programMode) {
        return (programMode & 2) == 0 &&
                (programMode & 4) == 0 &&
                (programMode & 8) == 0 &&
                (programMode & 0x10) == 0 &&
                (programMode & 0x20) == 0 &&
                (programMode & 0x40) == 0 &&
                (programMode & 0x80) == 0 &&
                (programMode & 0x100) != 0;
    }
}
