/*
 * Wraps a single integer index in a mutable object.
 */
package com.talnelia.ssa.lib.menu.models;

public class StringIndexModel {
    public int index;
}
