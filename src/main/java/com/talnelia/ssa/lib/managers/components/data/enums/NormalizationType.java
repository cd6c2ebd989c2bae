/*
 * Declares four normalization kinds as plain constants with no behavior.
 */
package com.talnelia.ssa.lib.managers.components.data.enums;

public enum NormalizationType
{
    S21Normalization,
    ShortNormalization,
    OpenNormalization,
    LoadNormalization
}
