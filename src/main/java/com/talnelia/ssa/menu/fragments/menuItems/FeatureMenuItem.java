/*
 * A label/value menu item that shows a feature's title and uses bold text to mark whether the
 * feature is usable. setFeatureModel must supply the model before updateValue runs, because the
 * UI-thread block reads _featureModel without a null check.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.talnelia.ssa.lib.entries.FeatureModel;

public class FeatureMenuItem extends LabelValueMenuItem
{
    //===== FIELDS =====

    private FeatureModel _featureModel;

    //===== CONSTRUCTORS =====

    public FeatureMenuItem(Context context)
    {
        super(context);
    }

    //===== METHODS =====

    public void setFeatureModel(FeatureModel featureModel)
    {
        _featureModel = featureModel;
    }

    @Override
    protected void updateValue()
    {
        if (_settingsManager == null)
        {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The title label is emptied, so the feature title is shown only in the value
                    // label.
                    if (_titleLabel != null)
                        _titleLabel.setText("");
                    if (_valueLabel != null)
                    {
                        _valueLabel.setText(_featureModel.getTitle());
                        if (_featureModel.featureEnabled)
                        {
                            _valueLabel.setTypeface(null, Typeface.BOLD);
                        }
                        else if (_featureModel.featureTrial && _featureModel.featureTrialMax - _featureModel.featureTrialLeft > 0)
                        {
                            _valueLabel.setTypeface(null, Typeface.BOLD);
                        }
                        else
                        {
                            _valueLabel.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }
            });
        }
    }
}
