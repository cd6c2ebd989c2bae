/*
 * Builds a flat list of FrequencyBand objects from JSON string resources. initFrequencyBandsList
 * parses a tree of region locations, always adds the bands of the "global" node, and then, for any
 * other location code, adds the bands of that node and of each of its ancestors through parent
 * links. The two findModel overloads search the tree depth first by id. Band ids come from a
 * counter that is reset at the start of each build, so every band in one returned list has a
 * unique id.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.managers.parser.FrequencyBandsParser;
import com.talnelia.ssa.lib.managers.parser.models.FrequencyBandModel;
import com.talnelia.ssa.lib.menu.RegionsLocationMenuParser;
import com.talnelia.ssa.lib.menu.models.RegionsLocationModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;

import java.util.ArrayList;

class FrequencyBandsCreator {
    /**
     * Created once in the constructor and reused for every band JSON this instance parses.
     */
    private final FrequencyBandsParser _frequencyBandsParser;
    /**
     * Running id counter for the list being built; it is reset per build and not synchronized.
     */
    private int _frequencyBandId;

    FrequencyBandsCreator(){
        this._frequencyBandsParser = new FrequencyBandsParser();
    }

    /**
     * frequencyBandsLocationCode must be non-null, since contentEquals is called on it. dividerX
     * is passed unchanged to every FrequencyBand constructor. The result holds the global bands
     * first, then the bands of the requested node, then those of its parent, and so on up the
     * tree.
     */
    ArrayList<FrequencyBand> initFrequencyBandsList(String frequencyBandsLocationCode, long dividerX){
        RegionsLocationModel locationModel;
        ArrayList<FrequencyBand> result = new ArrayList<>();

        String jsonString = StringManager.instance().getString("region_menu_json");
        RegionsLocationMenuParser parser = new RegionsLocationMenuParser();
        ArrayList<RegionsLocationModel> pages = parser.parse(jsonString);

        // Reset here so ids run 0, 1, 2 and so on across the returned list, not across every call
        // made on this object.
        _frequencyBandId = 0;

        // If no "global" node is found this is null, and createFrequencyBands then returns an
        // empty list.
        locationModel = findModel(pages, "global");

        ArrayList<FrequencyBand> globalFrequencyBands = createFrequencyBands(locationModel, dividerX);

        result.addAll(globalFrequencyBands);

        // When the code is not found, findModel returns null and only the global bands are
        // returned.
        if(!frequencyBandsLocationCode.contentEquals("global")) {
            locationModel = findModel(pages, frequencyBandsLocationCode);

            while(locationModel != null) {
                ArrayList<FrequencyBand> frequencyBands = createFrequencyBands(locationModel, dividerX);
                result.addAll(frequencyBands);

                // Climbing parent links adds the bands of each enclosing region; the loop ends at
                // the first node whose parent is null.
                locationModel = locationModel.parent;
            }
        }

        return result;
    }

    /**
     * Returns an empty list for a null model, and in that case leaves the id counter unchanged.
     */
    private ArrayList<FrequencyBand> createFrequencyBands(RegionsLocationModel locationModel, long dividerX){
        ArrayList<FrequencyBand> result = new ArrayList<>();
        ArrayList<FrequencyBandModel> frequencyBandModels;
        FrequencyBand frequencyBand;
        String jsonString;

        if(locationModel != null) {
            // The resource key is built from the node id; for example, id "eu" reads
            // "frequency_band_eu_json".
            jsonString = StringManager.instance().getString("frequency_band_" + locationModel.id + "_json");

            frequencyBandModels = _frequencyBandsParser.parse(jsonString);

            for(int i = 0; i < frequencyBandModels.size(); i++){
                FrequencyBandModel frequencyBandModel = frequencyBandModels.get(i);

                frequencyBand = new FrequencyBand(frequencyBandModel, dividerX);
                // Post-increment: if the counter is 5, this band gets id 5 and the next band gets
                // 6.
                frequencyBand.id = _frequencyBandId++;
                result.add(frequencyBand);
            }
        }

        return result;
    }

    /**
     * Searches the subtree of each top-level node in list order and returns the first match. It
     * returns null for a null list or when no node matches.
     */
    private RegionsLocationModel findModel(ArrayList<RegionsLocationModel> nodes, String locationCode){
        RegionsLocationModel model;

        if(nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                model = nodes.get(i);
                model = findModel(model, locationCode);

                if (model != null) {
                    return model;
                }
            }

            return null;
        }else{
            return null;
        }
    }

    /**
     * Pre-order depth-first search: the root is checked before its children, and break keeps the
     * first match, so earlier subtrees win. A non-null node must have non-null id and items,
     * because both are dereferenced.
     */
    private RegionsLocationModel findModel(RegionsLocationModel root, String locationCode){
        RegionsLocationModel node;
        RegionsLocationModel result = null;

        if(root != null){
            if(root.id.contentEquals(locationCode)){
                return root;
            }

            for(int i = 0; i < root.items.size(); i++){
                node = root.items.get(i);

                result = findModel(node,locationCode);

                if(result != null){
                    break;
                }
            }
        }

        return result;
    }
}
