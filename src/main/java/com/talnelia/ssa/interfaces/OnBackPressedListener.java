/*
 * Declares a single back-press callback that returns a boolean to its caller.
 */
package com.talnelia.ssa.interfaces;

public interface OnBackPressedListener {

    boolean onBackPressed();
}
