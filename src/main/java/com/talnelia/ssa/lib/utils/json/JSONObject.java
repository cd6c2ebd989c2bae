/*
 * Parses JSON text by recursive descent and answers typed lookups on the result. Each nested call
 * of parse reads one value and moves the shared cursor pos[0], a one-element array, so the caller
 * continues where the callee stopped. Objects and arrays recurse into parse, while strings and
 * bare words are read in place. JSONArray's constructor uses the same parse, skipSpace and
 * syntaxError. Every getter goes through get, which rejects a missing key, and then converts the
 * stored value.
 */
package com.talnelia.ssa.lib.utils.json;

import java.util.HashMap;

/**
 * A JSON object parsed from text. Values are String, Boolean, Long or Double (numbers with a
 * fraction or exponent), JSONObject, JSONArray, or null for JSON null. Malformed text, a missing
 * key or a value of the wrong kind throws an unchecked IllegalArgumentException.
 */
public class JSONObject {
    /**
     * The whole text must be one object with only whitespace after it: for "{} x", parse stops at
     * 2, skipSpace moves to 3, and 3 differs from the length 4, so the error reads "at 3".
     */
    public JSONObject(String source) {
        int[] pos = {0};
        Object value = parse(source, pos);
        skipSpace(source, pos);
        if (!(value instanceof JSONObject) || pos[0] != source.length()) {
            throw syntaxError("A JSON object text expected", pos);
        }
        // Takes over the parsed object's map instead of copying its entries.
        _map = ((JSONObject) value)._map;
    }

    /**
     * Used only by parse, which fills _map directly.
     */
    private JSONObject() {
        _map = new HashMap<>();
    }

    /**
     * True also when the key holds JSON null.
     */
    public boolean has(String key) {
        return _map.containsKey(key);
    }

    public Object get(String key) {
        // A containsKey test is needed because JSON null is stored as a null value, so a present
        // null key returns null while an absent key throws.
        if (!_map.containsKey(key)) {
            throw new IllegalArgumentException("JSONObject[\"" + key + "\"] not found.");
        }
        return _map.get(key);
    }

    /**
     * The text of the value, so a number gives its digits, e.g. 42 gives "42".
     */
    public String getString(String key) {
        // A JSON null gives the text "null", since String.valueOf(null object) yields "null".
        return String.valueOf(get(key));
    }

    /**
     * A number or numeric string, truncated to int.
     */
    public int getInt(String key) {
        Object value = get(key);
        // The cast truncates toward zero, so "3.9" gives 3. intValue of a Long outside the int
        // range keeps its low 32 bits, so 4294967297 gives 1. A non-numeric string throws
        // NumberFormatException, which is an IllegalArgumentException.
        return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text(key, value));
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(key, value));
    }

    /**
     * true or false, also as the strings "true" and "false" in any case.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A value that is neither Boolean nor String throws from text with the "not a string or
        // number" message before the Boolean message can be reached.
        if ("true".equalsIgnoreCase(text(key, value))) {
            return true;
        }
        if ("false".equalsIgnoreCase(text(key, value))) {
            return false;
        }
        throw new IllegalArgumentException("JSONObject[\"" + key + "\"] is not a Boolean.");
    }

    private static String text(String key, Object value) {
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("JSONObject[\"" + key + "\"] is not a string or number.");
        }
        return (String) value;
    }

    /**
     * Reads one JSON value starting at pos[0] and leaves pos[0] after it.
     */
    static Object parse(String s, int[] pos) {
        // Leading whitespace is skipped before the end check, so "   " fails with "A value
        // expected at 3".
        skipSpace(s, pos);
        if (pos[0] >= s.length()) {
            throw syntaxError("A value expected", pos);
        }
        char c = s.charAt(pos[0]);
        if (c == '{') {
            JSONObject object = new JSONObject();
            pos[0]++;
            // consume skips whitespace, so "{ }" gives an empty object.
            if (!consume(s, pos, '}')) {
                do {
                    skipSpace(s, pos);
                    if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') {
                        throw syntaxError("A key string expected", pos);
                    }
                    String key = parseString(s, pos);
                    if (!consume(s, pos, ':')) {
                        throw syntaxError("':' expected", pos);
                    }
                    // A repeated key keeps only its last value, because put replaces the earlier
                    // one.
                    object._map.put(key, parse(s, pos));
                } while (consume(s, pos, ','));
                if (!consume(s, pos, '}')) {
                    throw syntaxError("',' or '}' expected", pos);
                }
            }
            return object;
        }
        if (c == '[') {
            JSONArray array = new JSONArray();
            pos[0]++;
            if (!consume(s, pos, ']')) {
                do {
                    // For "[1,]" the second parse finds ']' at once, reads the empty word, and
                    // Long.valueOf("") fails, giving "Unexpected value ''".
                    array._list.add(parse(s, pos));
                } while (consume(s, pos, ','));
                if (!consume(s, pos, ']')) {
                    throw syntaxError("',' or ']' expected", pos);
                }
            }
            return array;
        }
        if (c == '"') {
            return parseString(s, pos);
        }
        int start = pos[0];
        // A bare word runs up to a delimiter or whitespace, so in "[12,true]" it reads "12" and
        // stops at the comma.
        while (pos[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]);
        switch (word) {
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "null":
                return null;
            default:
                try {
                    // A dot or exponent selects Double, so "1e3" gives 1000.0 while "10" gives
                    // Long 10.
                    if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
                        return Double.valueOf(word);
                    }
                    return Long.valueOf(word);
                } catch (NumberFormatException e) {
                    throw syntaxError("Unexpected value '" + word + "'", pos);
                }
        }
    }

    private static String parseString(String s, int[] pos) {
        StringBuilder sb = new StringBuilder();
        // Skips the opening quote, which every caller has already checked.
        pos[0]++;
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            // A backslash as the last character fails this test, so it is appended as-is and the
            // loop ends at "Unterminated string".
            if (c == '\\' && pos[0] < s.length()) {
                c = s.charAt(pos[0]++);
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos[0] + 4 > s.length()) {
                            throw syntaxError("Bad \\u escape", pos);
                        }
                        // The four hex digits become one UTF-16 unit, so a backslash, u and 0041
                        // give 'A'. Non-hex digits throw NumberFormatException from parseInt.
                        sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                        pos[0] += 4;
                        break;
                    // Any other escaped character stands for itself, which covers the quote, the
                    // backslash and the slash.
                    default: sb.append(c); break;
                }
            } else {
                sb.append(c);
            }
        }
        throw syntaxError("Unterminated string", pos);
    }

    /**
     * Whitespace is skipped even when the character does not match, so pos[0] may still move on a
     * false return.
     */
    private static boolean consume(String s, int[] pos, char c) {
        skipSpace(s, pos);
        if (pos[0] < s.length() && s.charAt(pos[0]) == c) {
            pos[0]++;
            return true;
        }
        return false;
    }

    static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    /**
     * Returned rather than thrown so that callers write throw and the compiler sees the branch
     * end. The message ends with the character offset.
     */
    static IllegalArgumentException syntaxError(String message, int[] pos) {
        return new IllegalArgumentException(message + " at " + pos[0]);
    }

    /**
     * A HashMap, so the key order of the text is not kept.
     */
    private final HashMap<String, Object> _map;
}
