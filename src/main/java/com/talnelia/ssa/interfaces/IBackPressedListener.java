/*
 * Single-method contract for back-press handling that answers with a boolean.
 */
package com.talnelia.ssa.interfaces;

public interface IBackPressedListener {
    boolean onBackPressed();
}
