/*
 * Parses and compares dotted version strings. parseVersionString accepts only a whole string of
 * three or four dot-separated digit groups. It reads them in order into major, minor, patch and an
 * optional memory area; any other string leaves the object unchanged. Comparisons use major, minor
 * and patch only, and a major of -1 marks a version never parsed.
 */
package com.talnelia.ssa.lib.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {

    private static final String _serverVersionPatternString = "(\\d+\\.)(\\d+\\.)(\\d+)";
    private static final String _deviceVersionPatternString = "(\\d+\\.)(\\d+\\.)(\\d+\\.)(\\d+)";
    private static final String _patternString = "\\d+";

    private static Pattern _serverVersionPattern;
    private static Pattern _deviceVersionPattern;
    private static Pattern _pattern;

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public int getPatch() {
        return _patch;
    }

    /**
     * Maps memory area 0 to 1, and 1 or 2 to 0. The -1 default and any other value give -1.
     */
    public int getNextMemoryArea() {
        int result = -1;

        if (_memoryArea != -1) {
            if (_memoryArea == 0) {
                result = 1;
            } else if (_memoryArea == 1) {
                result = 0;
            } else if (_memoryArea == 2) {
                result = 0;
            }
        }

        return result;
    }

    public void parseVersionString(String value) {
        if (_serverVersionPattern == null) {
            _serverVersionPattern = Pattern.compile(_serverVersionPatternString);
        }

        if (_deviceVersionPattern == null) {
            _deviceVersionPattern = Pattern.compile(_deviceVersionPatternString);
        }

        Matcher serverVersionMatcher = _serverVersionPattern.matcher(value);
        Matcher deviceVersionMatcher = _deviceVersionPattern.matcher(value);

        if (serverVersionMatcher.matches() || deviceVersionMatcher.matches()) {
            if (_pattern == null) {
                _pattern = Pattern.compile(_patternString);
            }

            Matcher matcher = _pattern.matcher(value);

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

            _stringValue = value;
        }
    }

    public String getStringValue() {
        return _stringValue;
    }

    public String getStringValueShort() {
        if (_stringValue != null) {
            for (int i = _stringValue.length() - 1; i >= 0; i--) {
                if (_stringValue.charAt(i) == '.') {
                    return _stringValue.substring(0, i);
                }
            }
        }

        return "";
    }

    /**
     * True only when the device version was parsed and the server's major, minor, patch is
     * strictly higher, compared in that order. For example, server 1.3.0 against device 1.2.9
     * gives true.
     */
    public static boolean needUpdate(Version serverVersion, Version deviceVersion) {
        boolean result = false;

        if (deviceVersion.getMajor() != -1) {
            if (serverVersion.getMajor() > deviceVersion.getMajor()) {
                result = true;
            } else if (serverVersion.getMajor() == deviceVersion.getMajor()) {
                if (serverVersion.getMinor() > deviceVersion.getMinor()) {
                    result = true;
                } else if (serverVersion.getMinor() == deviceVersion.getMinor()) {
                    if (serverVersion.getPatch() > deviceVersion.getPatch()) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public boolean greater(Version value) {
        boolean result = true;

        int major = getMajor();
        int minor = getMinor();
        int patch = getPatch();

        int otherMajor = value.getMajor();
        int otherMinor = value.getMinor();
        int otherPatch = value.getPatch();

        // Starts true and clears whenever this is not strictly higher. For example, 1.2.3 against
        // 1.2.3 reaches the patch test and gives false, while 2.0.0 against 1.9.9 skips the block
        // and stays true.
        if (major <= otherMajor) {
            if (major < otherMajor) {
                result = false;
            } else {
                if (minor <= otherMinor) {
                    if (minor < otherMinor) {
                        result = false;
                    } else {
                        if (patch <= otherPatch) {
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean less(Version value) {
        boolean result = true;

        int major = getMajor();
        int minor = getMinor();
        int patch = getPatch();

        int otherMajor = value.getMajor();
        int otherMinor = value.getMinor();
        int otherPatch = value.getPatch();

        // Mirror of greater: true only when this is strictly lower, so equal versions give false
        // from both.
        if (major >= otherMajor) {
            if (major > otherMajor) {
                result = false;
            } else {
                if (minor >= otherMinor) {
                    if (minor > otherMinor) {
                        result = false;
                    } else {
                        if (patch >= otherPatch) {
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean equal(Version value) {
        return ((this.getMajor() == value.getMajor())
                && (this.getMinor() == value.getMinor())
                && (this.getPatch() == value.getPatch()));
    }

    public boolean supportsNewScanAlgorithm() {
        // True from 0.4.0 on; an unparsed version has major -1 and gives false.
        return _major > 0 || (_major == 0 && _minor >= 4);
    }

    private String _stringValue;

    private int _major = -1;
    private int _minor = 0;
    private int _patch = 0;
    private int _memoryArea = -1;
}
