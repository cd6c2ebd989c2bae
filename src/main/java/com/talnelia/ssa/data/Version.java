/*
 * Parses and compares dotted version strings of two shapes: a server release with three numbers,
 * or a device firmware with four numbers, the last naming a memory area. parseVersionString
 * accepts the string only if the whole of it matches one of the two shapes, and then fills the
 * number fields in order. needUpdate compares two parsed versions, and getNextMemoryArea picks the
 * other memory area.
 */
package com.talnelia.ssa.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    private static final String _patternString = "\\d+";
    private static final String _serverVersionPatternString = "(\\d+\\.)(\\d+\\.)(\\d+)";
    private static final String _deviceVersionPatternString = "(\\d+\\.)(\\d+\\.)(\\d+\\.)(\\d+)";
    private static Pattern _serverVersionPattern;
    private static Pattern _deviceVersionPattern;
    private static Pattern _pattern;

    private String _stringValue;
    /**
     * -1 marks a version that has not been parsed; needUpdate never asks for an update against
     * such hardware.
     */
    private int _major = -1;
    private int _minor = 0;
    private int _patch = 0;
    private int _memoryArea = -1; // -1 for server version, 0 for First area, 1 for second;

    public Version() {

    }

    public int getMajor() {
        return _major;
    }

    private int getMinor() {
        return _minor;
    }

    private int getPatch() {
        return _patch;
    }

    public int getNextMemoryArea() {
        int res = -1;
        if (_memoryArea != -1) {
            if (_memoryArea == 0)
                res = 1;
            else if (_memoryArea == 1)
                res = 0;
        }
        return res;
    }

    public boolean parseVersionString(String stringValue) {
        boolean res = false;
        if (_serverVersionPattern == null)
            _serverVersionPattern = Pattern.compile(_serverVersionPatternString);
        if (_deviceVersionPattern == null)
            _deviceVersionPattern = Pattern.compile(_deviceVersionPatternString);
        Matcher serverVersionMatcher = _serverVersionPattern.matcher(stringValue);
        Matcher deviceVersionMatcher = _deviceVersionPattern.matcher(stringValue);

        // matches() needs the full string to match, so "1.4" or "1.4.2-beta" fail and leave every
        // field untouched.
        if (!(serverVersionMatcher.matches() || deviceVersionMatcher.matches()))
            return false;
        if (_pattern == null)
            _pattern = Pattern.compile(_patternString);

        // Digit runs are read from left to right, so "1.4.2" sets major 1, minor 4 and patch 2 and
        // leaves the area at -1. A run beyond int range makes parseInt throw
        // NumberFormatException.
        Matcher matcher = _pattern.matcher(stringValue);
        if (matcher.find()) {
            _major = Integer.parseInt(matcher.group());
        }
        if (matcher.find()) {
            _minor = Integer.parseInt(matcher.group());
        }
        if (matcher.find()) {
            _patch = Integer.parseInt(matcher.group());
        }
        if (matcher.find()) {
            _memoryArea = Integer.parseInt(matcher.group());
        }

        _stringValue = stringValue;
        res = true;
        return res;
    }

    public String getStringValue() {
        return _stringValue;
    }

    /**
     * Cuts at the last dot, so "1.4.2" gives "1.4". A null value gives an empty string.
     */
    public String getStringValueShort() {
        if (_stringValue != null) {
            for (int i = _stringValue.length() - 1; i >= 0; i--) {
                if (_stringValue.charAt(i) == '.') {
                    return _stringValue.substring(0, i);
                }
            }
            return "";
        }
        return "";
    }

    public static boolean needUpdate(Version serverVersion, Version hardwareVersion) {
        boolean res = false;
        if (hardwareVersion.getMajor() == -1)
            return false;
        if (serverVersion.getMajor() > hardwareVersion.getMajor())
            res = true;
        else if (serverVersion.getMajor() == hardwareVersion.getMajor()) {
            if (serverVersion.getMinor() > hardwareVersion.getMinor())
                res = true;
            else if (serverVersion.getMinor() == hardwareVersion.getMinor()) {
                if (serverVersion.getPatch() > hardwareVersion.getPatch())
                    res = true;
            }
        }
        return res;
    }

    public boolean supportsNewScanAlgorithm() {
        // Needs a parsed version whose minor number is at least 4, for example 1.4.0.
        return _major >= 0 && _minor >= 4;
    }
}
