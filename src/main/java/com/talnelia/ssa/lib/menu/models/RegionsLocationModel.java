/*
 * Tree node for locations, linked both to its children and to its parent; getPath builds an id
 * path from the top ancestor down to this node, joined with "/".
 */
package com.talnelia.ssa.lib.menu.models;

import java.util.ArrayList;

public class RegionsLocationModel {
    public String id;
    public String title;
    public ArrayList<RegionsLocationModel> items = new ArrayList<RegionsLocationModel>();
    public RegionsLocationModel parent;
    private String _path = "";

    /**
     * The path is computed on first call and cached, so later changes to ids or parent links are
     * not seen. For example, a node "fr" under a root "eu" gives "eu/fr".
     */
    public String getPath() {
        if (_path == null || _path.isEmpty()) {
            _path = getPath(this);
        }
        return _path;
    }

    /**
     * Recurses to the top ancestor first; an empty prefix means no "/" is added, so a root with an
     * empty id yields just the child's id.
     */
    private String getPath(RegionsLocationModel locationData) {
        String result = "";
        if (locationData == null) {
            return result;
        }
        result = getPath(locationData.parent);
        if (result.isEmpty()) {
            result = locationData.id;
        } else {
            result += "/" + locationData.id;
        }
        return result;
    }
}
