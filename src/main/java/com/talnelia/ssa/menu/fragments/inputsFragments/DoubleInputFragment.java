/*
 * Adds no behaviour to KeyBoardInputFragment; all input handling is inherited.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

public class DoubleInputFragment extends KeyBoardInputFragment {

}
