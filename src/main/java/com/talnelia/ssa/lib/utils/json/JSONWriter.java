package com.talnelia.ssa.lib.utils.json;

import java.io.Writer;

/**
 * Base of JSONStringer: holds the writer the JSON text goes to and the state of the text.
 */
public class JSONWriter {
    /**
     * The state of the text: 'i' while nothing is written, 'd' once the text is complete.
     */
    protected char mode;

    /**
     * Where the JSON text goes.
     */
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
