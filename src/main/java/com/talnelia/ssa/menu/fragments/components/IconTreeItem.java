/*
 * Pairs an id with its display text, both set by the constructor.
 */
package com.talnelia.ssa.menu.fragments.components;

public class IconTreeItem {

    public String text;
    public String id;

    public IconTreeItem(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
