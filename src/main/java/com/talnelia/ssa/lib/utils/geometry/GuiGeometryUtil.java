/*
 * Process-wide converter from density-independent units to pixels that delegates to a pluggable
 * provider. getInstance lazily creates the single instance and setProvider installs the converter.
 * Until a provider is set, dpToPx returns its input unchanged, so 10 stays 10.
 */
package com.talnelia.ssa.lib.utils.geometry;

import com.talnelia.ssa.lib.utils.geometry.interfaces.IGuiGeometryUtilProvider;

public class GuiGeometryUtil {
    private static GuiGeometryUtil _instance;

    private IGuiGeometryUtilProvider _provider;

    public static GuiGeometryUtil getInstance() {
        if (_instance == null) {
            _instance = new GuiGeometryUtil();
        }

        return _instance;
    }

    public void setProvider(IGuiGeometryUtilProvider pProvider) {
        _provider = pProvider;
    }

    public int dpToPx(int dxValue) {
        int result;

        if (_provider != null){
            result = _provider.dpToPx(dxValue);
        } else {
            result = dxValue;
        }

        return result;
    }
}
