package com.talnelia.ssa.lib.utils.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {


    public JSONStringer() {
        // Writes into an in-memory StringWriter, so toString can return the whole text once
        // construction is complete.
        super(new StringWriter());
    }

    /**
     * Return the JSON text. It will return <code>null</code> if the
     * construction of the JSON text has not been completed.
     */
    @Override
    public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
