/*
 * Plain data holder for one menu page entry: its title variants, click action, type, and flags for
 * closing and visibility, most flags defaulting to false.
 */
package com.talnelia.ssa.menu.models;

public class PageItemModel {
    public String id;
    public String title;
    public String autoTitle;
    public String singleTitle;
    public String runTitle;
    public String stopTitle;

    public String titleStages0;
    public String titleStages1;
    public String titleStages2;

    public String onClick;
    public int type;
    public boolean hidden = false;
    public boolean needRootMode = false;
    public boolean closeAfterAutoSet;
    public boolean closeAfterSingleSet;
    public boolean hiddenOnFileLoaded = false;
    public boolean hiddenOnFrequencyMergeLoaded = false;
}
