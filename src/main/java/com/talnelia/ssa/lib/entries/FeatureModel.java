/*
 * Describes one feature in two parts. Its id selects localized title and description strings from
 * StringManager, and a flag string passed to the constructor sets the availability, enabled and
 * trial states. The constructor reads the first four characters of that string as separate yes/no
 * flags. The two sent flags and the trial counters start at false or zero and are public for
 * callers to update.
 */
package com.talnelia.ssa.lib.entries;

import com.talnelia.ssa.lib.managers.StringManager;

public class FeatureModel
{
    /**
     * The id picks the string keys; only ids 0 to 15 have a title and a description, and any other
     * id gives empty strings.
     */
    public int id;
    public boolean featureAvailable;
    public boolean featureEnabled;
    public boolean featureTrialAvailable;

    /**
     * The constructor only ever sets these counters to zero; callers fill them through the public
     * fields.
     */
    public int featureTrialMax;
    public int featureTrialLeft;

    public boolean featureTrial;

    public boolean featureGetTrialSended;
    public boolean featureBuySended;

    public FeatureModel(int id, String features)
    {
        this.id = id;

        featureAvailable = false;
        featureEnabled = false;
        featureTrialAvailable = false;
        featureTrial = false;

        featureGetTrialSended = false;
        featureBuySended = false;

        // A null or empty string leaves every flag false. A non-empty string must have at least
        // four characters, because charAt(3) throws otherwise. Example: "1010" makes
        // featureAvailable and featureTrialAvailable true, and featureEnabled and featureTrial
        // false.
        if (features != null && !features.contentEquals(""))
        {
            // Only the character '1' counts as true; '0' or any other character gives false.
            featureAvailable      = features.charAt(0) == '1';
            featureEnabled        = features.charAt(1) == '1';
            featureTrialAvailable = features.charAt(2) == '1';
            featureTrial          = features.charAt(3) == '1';

            featureTrialMax = 0;
            featureTrialLeft = 0;
        }
    }

    public String getTitle()
    {
        String title;
        // The key has the form features_<id>_title for ids 0 to 15, so id 3 looks up
        // features_3_title. Any other id returns an empty string without calling StringManager.
        switch(id)
        {
            case 0: title = StringManager.instance().getString("features_0_title"); break;
            case 1: title = StringManager.instance().getString("features_1_title"); break;
            case 2: title = StringManager.instance().getString("features_2_title"); break;
            case 3: title = StringManager.instance().getString("features_3_title"); break;
            case 4: title = StringManager.instance().getString("features_4_title"); break;
            case 5: title = StringManager.instance().getString("features_5_title"); break;
            case 6: title = StringManager.instance().getString("features_6_title"); break;
            case 7: title = StringManager.instance().getString("features_7_title"); break;
            case 8: title = StringManager.instance().getString("features_8_title"); break;
            case 9: title = StringManager.instance().getString("features_9_title"); break;
            case 10: title = StringManager.instance().getString("features_10_title"); break;
            case 11: title = StringManager.instance().getString("features_11_title"); break;
            case 12: title = StringManager.instance().getString("features_12_title"); break;
            case 13: title = StringManager.instance().getString("features_13_title"); break;
            case 14: title = StringManager.instance().getString("features_14_title"); break;
            case 15: title = StringManager.instance().getString("features_15_title"); break;
            default: title = ""; break;
        }

        return title;
    }

    public String getDescription()
    {
        String description;
        // Uses the same id range and empty-string fallback as getTitle, with keys ending in
        // _description.
        switch(id)
        {
            case 0: description = StringManager.instance().getString("features_0_description"); break;
            case 1: description = StringManager.instance().getString("features_1_description"); break;
            case 2: description = StringManager.instance().getString("features_2_description"); break;
            case 3: description = StringManager.instance().getString("features_3_description"); break;
            case 4: description = StringManager.instance().getString("features_4_description"); break;
            case 5: description = StringManager.instance().getString("features_5_description"); break;
            case 6: description = StringManager.instance().getString("features_6_description"); break;
            case 7: description = StringManager.instance().getString("features_7_description"); break;
            case 8: description = StringManager.instance().getString("features_8_description"); break;
            case 9: description = StringManager.instance().getString("features_9_description"); break;
            case 10: description = StringManager.instance().getString("features_10_description"); break;
            case 11: description = StringManager.instance().getString("features_11_description"); break;
            case 12: description = StringManager.instance().getString("features_12_description"); break;
            case 13: description = StringManager.instance().getString("features_13_description"); break;
            case 14: description = StringManager.instance().getString("features_14_description"); break;
            case 15: description = StringManager.instance().getString("features_15_description"); break;
            default: description = ""; break;
        }

        return description;
    }
}
