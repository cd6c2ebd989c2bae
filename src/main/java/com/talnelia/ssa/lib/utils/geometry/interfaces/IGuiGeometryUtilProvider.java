/*
 * Contract for the platform dp-to-pixel conversion that GuiGeometryUtil delegates to.
 */
package com.talnelia.ssa.lib.utils.geometry.interfaces;

public interface IGuiGeometryUtilProvider {
    int dpToPx(int dxValue);
}
