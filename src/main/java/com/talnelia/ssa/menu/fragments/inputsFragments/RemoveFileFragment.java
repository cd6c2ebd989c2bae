package com.talnelia.ssa.menu.fragments.inputsFragments;

/**
 * Fragment used to remove an existing file.
 */
public class RemoveFileFragment extends RemoveFragment {
}
