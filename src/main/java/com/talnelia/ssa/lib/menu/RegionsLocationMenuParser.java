/*
 * Builds a tree of RegionsLocationModel nodes from JSON. parse reads the top-level "items" array,
 * and parseJSONObject turns each entry into a node, recursing into that node's own "items" and
 * linking each child back through its parent field. Titles come from StringManager, keyed by id.
 * An exception anywhere ends parsing, and the root nodes completed so far are returned.
 */
package com.talnelia.ssa.lib.menu;

import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.menu.models.RegionsLocationModel;
import com.talnelia.ssa.lib.utils.json.JSONArray;
import com.talnelia.ssa.lib.utils.json.JSONObject;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

public class RegionsLocationMenuParser {
    private static final String TAG = RegionsLocationMenuParser.class.getSimpleName();

    public ArrayList<RegionsLocationModel> parse(String jsonString) {
        ArrayList<RegionsLocationModel> pages = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray jsonArray = (JSONArray) jsonObject.get("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPage = (JSONObject) jsonArray.get(i);
                RegionsLocationModel regionsLocationModel =  parseJSONObject(jsonPage);
                if (regionsLocationModel != null) {
                    pages.add(regionsLocationModel);
                }
            }

        } catch (Exception ignored) {
            Log.i(TAG, ignored.toString());
        }

        return pages;
    }

    /**
     * Recursion depth equals the JSON nesting depth. A node without "items" is a leaf, and a node
     * without "id" keeps the model's default id and title.
     */
    private RegionsLocationModel parseJSONObject(JSONObject jsonObject) {
        RegionsLocationModel regionsLocationModel = new RegionsLocationModel();
        if (jsonObject.has("id")) {
            regionsLocationModel.id = jsonObject.getString("id");
            regionsLocationModel.title = StringManager.instance().getString(regionsLocationModel.id);
        }
        if (jsonObject.has("items")) {
            JSONArray jsonPageItemsArray = (JSONArray) jsonObject.get("items");
            for (int i = 0; i < jsonPageItemsArray.length(); i++) {
                JSONObject jsonPageItem = (JSONObject) jsonPageItemsArray.get(i);
                RegionsLocationModel itemModel = parseJSONObject(jsonPageItem);
                if(itemModel != null) {
                    // Children get their parent reference before being added, so code walking the
                    // tree can move from any node back up to its root.
                    itemModel.parent = regionsLocationModel;
                    regionsLocationModel.items.add(itemModel);
                }
            }
        }
        return regionsLocationModel;
    }
}
