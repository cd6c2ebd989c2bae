/*
 * Data holder for a menu page, with fields starting as empty strings and an empty list.
 */
package com.talnelia.ssa.menu.models;

import java.util.ArrayList;

public class PageModel {
    public String id = "";
    public String title = "";
    public String root = "";
    public ArrayList<PageItemModel> items = new ArrayList<>();
}
