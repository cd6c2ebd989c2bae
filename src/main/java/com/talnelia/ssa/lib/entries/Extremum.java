/*
 * Plain record of one extremum point: its frequency, its amplitude and an integer kind code.
 */
package com.talnelia.ssa.lib.entries;

public class Extremum
{
    public long frequency;
    public long amplitude;
    public int extremumType;
}
