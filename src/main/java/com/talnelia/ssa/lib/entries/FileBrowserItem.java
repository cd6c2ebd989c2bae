/*
 * An immutable entry for a file list that holds name, data, date, path and image strings, and
 * sorts by name without regard to case.
 */
package com.talnelia.ssa.lib.entries;

public class FileBrowserItem implements Comparable<FileBrowserItem>
{
    private String _name;
    private String _data;
    private String _date;
    private String _path;
    private String _image;

    public FileBrowserItem(String n, String d, String dt, String p, String img)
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
    public String getImage()
    {
        return _image;
    }

    @Override
    public int compareTo(FileBrowserItem fileBrowserItem)
    {
        // Compares lowercased names, so "abc" sorts before "ABD". A null name on this item throws
        // IllegalArgumentException, and the other item's name must also be non-null.
        if(this._name != null)
            return this._name.toLowerCase().compareTo(fileBrowserItem.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }
}
