/*
 * Subclasses RemoveFragment without adding or overriding any member.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

public class FrequencyMergeRangeRemoveFragment extends RemoveFragment
{
}
