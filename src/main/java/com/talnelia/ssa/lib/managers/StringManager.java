/*
 * A lazily created singleton that forwards language changes and string lookups to a provider.
 * Until a provider is set, setLanguage does nothing and getString returns an empty string.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.managers.interfaces.IStringManagerProvider;

public class StringManager {

    private IStringManagerProvider _stringManagerProvider;

    private static StringManager _instance = null;

    public static StringManager instance() {
        if (_instance == null)
            _instance = new StringManager();

        return _instance;
    }

    private StringManager() {

    }

    /**
     * Replaces any earlier provider. A null argument brings back the no-provider behaviour.
     */
    public void initStringManagerProvider(IStringManagerProvider stringManagerProvider) {
        _stringManagerProvider = stringManagerProvider;
    }

    public void setLanguage(int language) {
        if (_stringManagerProvider != null)
            _stringManagerProvider.setLanguage(language);
    }

    public String getString(String key) {
        if (_stringManagerProvider == null)
            return "";

        return _stringManagerProvider.getString(key);
    }
}
