package com.talnelia.ssa.lib.utils.json;

/**
 * The <code>JSONString</code> interface lets a class supply its own JSON
 * text instead of the default quoted <code>toString()</code> result.
 */
public interface JSONString {

    /**
     * The <code>toJSONString</code> method allows a class to produce its own
     * JSON serialization.
     *
     * @return A strictly syntactically correct JSON text.
     */
    String toJSONString();
}
