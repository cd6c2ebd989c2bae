/*
 * Turns JSON array text into a list of FrequencyBandModel, one per element, copying label, start,
 * stop and color only where each key is present. parse returns an empty list for null input and
 * never returns null; each element must be a JSON object. Any exception is logged and ends the
 * loop, keeping the models already added.
 */
package com.talnelia.ssa.lib.managers.parser;

import com.talnelia.ssa.lib.managers.parser.models.FrequencyBandModel;
import com.talnelia.ssa.lib.utils.json.JSONArray;
import com.talnelia.ssa.lib.utils.json.JSONObject;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

public class FrequencyBandsParser {
    protected final static String TAG = FrequencyBandsParser.class.getSimpleName();

    public ArrayList<FrequencyBandModel> parse(String jsonStr) {
        ArrayList<FrequencyBandModel> result = new ArrayList<>();
        if (jsonStr != null) {
            try {
                JSONArray jsonFile = new JSONArray(jsonStr);
                for (int i = 0; i < jsonFile.length(); i++) {
                    JSONObject jsonPageItem = (JSONObject) jsonFile.get(i);
                    FrequencyBandModel frequencyBandModel = parseFrequencyBandModel(jsonPageItem);
                    if (frequencyBandModel != null) {
                        result.add(frequencyBandModel);
                    }
                }
            } catch (Exception e) {
                // Example: if the third element is not an object, the cast throws and the first
                // two models are still returned.
                Log.e(TAG, e);
            }
        }
        return result;
    }

    private FrequencyBandModel parseFrequencyBandModel(JSONObject jsonPageItem) {
        // Absent keys leave their field null, so a missing start or stop stays null rather than
        // zero.
        FrequencyBandModel frequencyBandModel = new FrequencyBandModel();
        if (jsonPageItem.has("label")) {
            frequencyBandModel.label = jsonPageItem.getString("label");
        }
        if (jsonPageItem.has("start")) {
            frequencyBandModel.start = jsonPageItem.getDouble("start");
        }
        if (jsonPageItem.has("stop")) {
            frequencyBandModel.stop = jsonPageItem.getDouble("stop");
        }
        if (jsonPageItem.has("color")) {
            frequencyBandModel.color = jsonPageItem.getString("color");
        }
        return frequencyBandModel;
    }
}
