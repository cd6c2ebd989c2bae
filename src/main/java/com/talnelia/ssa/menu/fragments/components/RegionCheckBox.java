/*
 * A compat check box that carries a FrequencyBand in a public field, which callers fill in after
 * construction.
 */
package com.talnelia.ssa.menu.fragments.components;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;

import com.talnelia.ssa.lib.renderers.data.FrequencyBand;

public class RegionCheckBox extends AppCompatCheckBox {
    public RegionCheckBox(Context context) {
        super(context);
    }

    public FrequencyBand frequencyBand;
}
