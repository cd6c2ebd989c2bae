/*
 * Tree node: an id, a parent that starts null, child nodes, and this node's own list of bands.
 */
package com.talnelia.ssa.lib.managers.parser.models;

import java.util.ArrayList;

public class FrequencyBandsLocationModel {
    public String id;
    public FrequencyBandsLocationModel parent = null;
    public ArrayList<FrequencyBandsLocationModel> children = new ArrayList<>();
    public ArrayList<FrequencyBandModel> frequencyBandModels = new ArrayList<>();
}
