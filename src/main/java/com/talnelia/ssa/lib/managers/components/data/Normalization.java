/*
 * Holds the state of one normalization kind for a tracking mode: whether a run should start, is
 * running or has finished, plus a step counter and its target count. The modes read and set these
 * flags as a run proceeds, and copyCalibrations moves the three flags between modes.
 */
package com.talnelia.ssa.lib.managers.components.data;

import com.talnelia.ssa.lib.managers.components.data.enums.NormalizationType;

import java.io.Serializable;

public class Normalization implements Serializable {
    private final NormalizationType _type;

    private boolean _needStartNormalization;
    private boolean _normalizationInProgress;
    private boolean _normalized;

    private int _normalizationStep;
    private int _normalizationStepMaxCount;

    /**
     * Without an argument the normalization is of S21 type.
     */
    public Normalization (){
        this._type = NormalizationType.S21Normalization;
    }

    public Normalization (NormalizationType type){
        this._type = type;
    }

    public NormalizationType getType () { return _type;}

    public void setNeedStartNormalization(boolean needStartNormalization) { _needStartNormalization = needStartNormalization; }
    public boolean isNeedStartNormalization() { return _needStartNormalization; }

    public void setNormalizationInProgress(boolean normalizationInProgress) { _normalizationInProgress = normalizationInProgress; }
    public boolean isNormalizationInProgress() { return _normalizationInProgress; }

    public void setNormalized(boolean normalized) { _normalized = normalized; }
    public boolean isNormalized() { return _normalized; }

    public void resetNormalizationStep() { _normalizationStep = 0; }
    /**
     * Unbounded; nothing here compares the step with getNormalizationStepMaxCount.
     */
    public void incNormalizationStep() {
        _normalizationStep++;
    }
    public int getNormalizationStep() {
        return _normalizationStep;
    }

    public void setNormalizationStepMaxCount(int normalizationStepMaxCount) { _normalizationStepMaxCount = normalizationStepMaxCount; }
    public int getNormalizationStepMaxCount() { return _normalizationStepMaxCount; }

    /**
     * Copies only the three flags; the step counter, maximum count and type of this object are
     * left unchanged.
     */
    void copyCalibrations(Normalization sourceNormalization){
        this.setNeedStartNormalization(sourceNormalization.isNeedStartNormalization());
        this.setNormalizationInProgress(sourceNormalization.isNormalizationInProgress());
        this.setNormalized(sourceNormalization.isNormalized());
    }
}
