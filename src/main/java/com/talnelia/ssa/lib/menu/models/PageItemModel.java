/*
 * Mutable data holder for one menu page item: its id, type, titles for run, stop, single, auto and
 * staged states, click action, and the flags and bounds that control visibility.
 */
package com.talnelia.ssa.lib.menu.models;

import com.talnelia.ssa.lib.data.Version;

public class PageItemModel {
    public String id;
    public int type;
    public String title;
    public boolean hidden=false;
    public String onClick;
    /**
     * Starts at -1; the version bounds below start null and visibleFormula starts as an empty
     * string.
     */
    public double openKey=-1;
    public String runTitle;
    public String stopTitle;
    public String singleTitle;
    public String autoTitle;
    public String titleStages0;
    public String titleStages1;
    public String titleStages2;
    public boolean closeAfterAutoSet;
    public boolean closeAfterSingleSet;
    public Version minDeviceVersion=null;
    public Version maxDeviceVersion=null;
    public String visibleFormula="";
}
