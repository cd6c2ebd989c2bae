package com.talnelia.ssa.menu.fragments.inputsFragments;

/**
 * Fragment used to remove an existing region.
 */
public class RegionRemoveFragment extends RemoveFragment {
}
