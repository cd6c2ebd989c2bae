/*
 * Key-based string lookup, with the language selected by an integer code.
 */
package com.talnelia.ssa.lib.managers.interfaces;

public interface IStringManagerProvider {
    void setLanguage(int language);
    String getString(String key);
}
