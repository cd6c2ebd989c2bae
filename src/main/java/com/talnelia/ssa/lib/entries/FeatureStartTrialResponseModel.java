/*
 * Reads a feature id and a code from a JSON response. Each field is set only when its key is
 * present, otherwise id stays 0 and code stays null.
 */
package com.talnelia.ssa.lib.entries;

import com.talnelia.ssa.lib.utils.json.JSONObject;

public class FeatureStartTrialResponseModel
{
    public int id;
    public String code;

    public FeatureStartTrialResponseModel(JSONObject jsonObject)
    {
        if  (jsonObject.has("feature_id"))
        {
            id = jsonObject.getInt("feature_id");
        }

        if  (jsonObject.has("key_xor"))
        {
            code = jsonObject.getString("key_xor");
        }
    }
}
