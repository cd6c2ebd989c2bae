/*
 * Runs the same remove and cancel flow as RemoveFragment with another layout, which must hold
 * views with the removeItemButton and cancelRemovingItemButton ids, since the inherited onClick
 * matches clicks on those ids.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talnelia.ssa.R;

/**
 * Fragment used to remove existing markers.
 */
public class RemoveMarkersFragment extends RemoveFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the layout differs; the buttons are bound exactly as the parent binds them.
        View v = inflater.inflate(R.layout.menu_remove_markers_fragment, container, false);

        _removeButton = v.findViewById(R.id.removeItemButton);
        _cancelButton = v.findViewById(R.id.cancelRemovingItemButton);

        _removeButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);

        return v;
    }
}
