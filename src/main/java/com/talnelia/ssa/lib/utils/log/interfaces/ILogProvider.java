/*
 * Logging contract whose two methods each take a tag and a message.
 */
package com.talnelia.ssa.lib.utils.log.interfaces;

public interface ILogProvider {
    public void e(String pTag, String pMessage);
    public   void i(String pTag, String pMessage);
}
