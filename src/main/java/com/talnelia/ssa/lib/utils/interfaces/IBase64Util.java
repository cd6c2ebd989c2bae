/*
 * Contract for turning Base64 text into its raw bytes.
 */
package com.talnelia.ssa.lib.utils.interfaces;

public interface IBase64Util {
    byte[] decode(String content);
}
