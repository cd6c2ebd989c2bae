/*
 * Holds the name, data, date, path and image strings of one file browser entry, fixed at
 * construction, and orders entries by name without regard to case.
 */
package com.talnelia.ssa.entries;

import android.support.annotation.NonNull;

public class FileBrowserItem implements Comparable<FileBrowserItem>{
    private String _name;
    private String _data;
    private String _date;
    private String _path;
    private String _image;
    public FileBrowserItem(String n, String d, String dt, String p,String img)
    {
        _name = n;
        _data = d;
        _date = dt;
        _path = p;
        _image = img;
    }
    public String getName()
    {
        return _name;
    }
    public String getData()
    {
        return _data;
    }
    public String getDate()
    {
        return _date;
    }
    public String getPath()
    {
        return _path;
    }
    public String getImage() {
        return _image;
    }
    @Override
    public int compareTo(@NonNull FileBrowserItem o) {
        // Only this item's name is checked: a null name here throws IllegalArgumentException,
        // while a null name in o makes its toLowerCase call throw NullPointerException. Example:
        // "beta" sorts after "Alpha" because they are compared as "beta" and "alpha".
        if(this._name != null)
            return this._name.toLowerCase().compareTo(o.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }
}
