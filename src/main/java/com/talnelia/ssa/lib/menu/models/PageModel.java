/*
 * Holds a page's id, title and root, plus its ordered list of items.
 */
package com.talnelia.ssa.lib.menu.models;

import java.util.ArrayList;

public class PageModel {
    public String id = "";
    public String title = "";
    public String root = "";
    public ArrayList<PageItemModel> items = new ArrayList<PageItemModel>();
}
