package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.content.Context;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.Region;
import com.talnelia.ssa.drawing.renderers.data.enums.AmplitudeScaleEnum;
import com.talnelia.ssa.drawing.renderers.data.enums.AmplitudeStepValueEnum;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Holds display and region settings as fixed-point longs, one scale per orientation; the double
 * accessors divide or multiply by getDivider. Vertical covers amplitude, attenuation and ref
 * offset, horizontal covers frequency. Setters announce changes through the settings-change and
 * need-save messages.
 */
public class SettingsManager implements Serializable {
    protected Context _context;

    private PointL _divider = new PointL(0L, 0L);

    /**
     * The ref level marks the top of the vertical range, so its lowest value is the lower limit
     * plus the current span. This keeps the whole span above the limit. Example: min limit -12000,
     * span 10000 and divider 100 give -20.0.
     */
    @SuppressLint("ReflectionCall")
    public double getMinAmplitudeRefLevel(){
        long currentSpan = this.getMax(OrientationEnum.VERTICAL) - this.getMin(OrientationEnum.VERTICAL);
        long minPosition =  this.getMinLimit(OrientationEnum.VERTICAL) + currentSpan;

        return (double) minPosition / (double) getDivider(OrientationEnum.VERTICAL);
    }


    @SuppressLint("ReflectionCall")
    public double getMaxAmplitudeRefLevel(){
        return (double) this.getMaxLimit(OrientationEnum.VERTICAL) / (double) getDivider(OrientationEnum.VERTICAL);
    }


    private int _amplitudeScale;
    /**
     * Scale index 0 and any unknown index give a step of 10, and index 1 gives 5. The step is
     * applied only when the scale actually changes.
     */
    @SuppressLint("ReflectionCall")
    public void setAmplitudeScale(int value){
        if(value != this._amplitudeScale){
            this._amplitudeScale = value;

            if(this._amplitudeScale == 0){
                this.setAmplitudeStep(10);
            }
            else if(this._amplitudeScale == 1){
                this.setAmplitudeStep(5);
            }
            else{
                this.setAmplitudeStep(10);
            }

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getAmplitudeScale(){
        return this._amplitudeScale;
    }
    @SuppressLint("ReflectionCall")
    public HashMap<Integer,String> getAmplitudeScaleEnum(){
        return AmplitudeScaleEnum.getDictionary(this._context);
    }


    private long _attenuationMin;
    private long _attenuation;
    private long _fileAttenuation;

    private long _attenuationMax;


    private long _refOffsetMin;
    private long _refOffset;
    private long _fileRefOffset;
    private long _refOffsetMax;


    private int _amplitudeStepValue;
    @SuppressLint("ReflectionCall")
    public void setAmplitudeStepValue(int value){
        if(value != this._amplitudeStepValue){
            this._amplitudeStepValue = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }
    }
    @SuppressLint("ReflectionCall")
    public int getAmplitudeStepValue(){
        return this._amplitudeStepValue;
    }
    @SuppressLint("ReflectionCall")
    public HashMap<Integer,String> getAmplitudeStepValueEnum(){
        return AmplitudeStepValueEnum.getDictionary(this._context);
    }
    /**
     * Maps the step-value index to a step in scaled units: 1 gives 5, 2 gives 1, and every other
     * index gives 10. The result is multiplied by _divider.y. Example: index 1 with _divider.y of
     * 100 gives 500.
     */
    @SuppressLint("ReflectionCall")
    public long getAmplitudeStepValueLongValue(){
        long value = 10;
        if(this._amplitudeStepValue == 1){
            value = 5;
        }
        else if(this._amplitudeStepValue == 2){
            value = 1;
        }
        else {
            value = 10;
        }

        return value * this._divider.y;
    }

    /**
     * Doubles here are in display units. A step of 10.0 with a vertical divider of 100 is stored
     * as 1000.
     */
    @SuppressLint("ReflectionCall")
    public double getAmplitudeStep(){
        return (double) this.getStep(OrientationEnum.VERTICAL) / (double) this.getDivider(OrientationEnum.VERTICAL);
    }
    @SuppressLint("ReflectionCall")
    public void setAmplitudeStep(double doubleValue){
        long newStep = Math.round(doubleValue * (double) this.getDivider(OrientationEnum.VERTICAL));
        this.setAmplitudeStepLongValue(newStep);
    }
    /**
     * Takes the step in scaled units. The top of the vertical range stays fixed and only the
     * bottom moves, so the ref level is kept. The span is the step times the default step count,
     * and the scale factor is the default step divided by the new step.
     */
    @SuppressLint("ReflectionCall")
    public void setAmplitudeStepLongValue(long value){
        long maxLocal = this.getMax(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);
        double defaultStepLocal = this.getDefaultStep(OrientationEnum.VERTICAL);

        long minSpanLocal = this.getMinSpan(OrientationEnum.VERTICAL);
        long maxSpanLocal = this.getMaxSpan(OrientationEnum.VERTICAL);
        long minLimitLocal = this.getMinLimit(OrientationEnum.VERTICAL);

        long newStep = value;
        long newSpan = Math.round((double) newStep * defaultStepCountLocal);

        // A step that would give a span outside the min/max span is replaced by the step at that
        // bound. The span used for newMin below is not recomputed from the replaced step.
        if(newSpan < minSpanLocal){
            newStep = Math.round((double) minSpanLocal / defaultStepCountLocal);
        }
        if(newSpan > maxSpanLocal){
            newStep = Math.round((double) maxSpanLocal / defaultStepCountLocal);
        }
        // If the span would push the bottom below the lower limit, the span is cut to reach
        // exactly that limit.
        if(( maxLocal - newSpan) < minLimitLocal){
            newSpan = Math.abs(minLimitLocal - maxLocal);
        }

        long newMin = maxLocal - newSpan;

        double newScaleFactor = defaultStepLocal / (double) newStep;

        // Min, step and scale factor are all set before any message goes out, so listeners never
        // see a half-updated axis.
        this.setMin(OrientationEnum.VERTICAL, newMin);
        this.setStep(OrientationEnum.VERTICAL, newStep);
        this.setScaleFactor(OrientationEnum.VERTICAL, newScaleFactor);

        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }


    /**
     * These bounds come from the same rounding as the clamp in setAmplitudeStepLongValue, so a
     * value inside them is never replaced there.
     */
    @SuppressLint("ReflectionCall")
    public double getMinAmplitudeStep()
    {
        long minSpanLocal = this.getMinSpan(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);

        long newStep = Math.round((double) minSpanLocal / defaultStepCountLocal);

        return ((double) newStep / (double) getDivider(OrientationEnum.VERTICAL));
    }

    @SuppressLint("ReflectionCall")
    public double getMaxAmplitudeStep()
    {
        long maxSpanLocal = this.getMaxSpan(OrientationEnum.VERTICAL);
        double defaultStepCountLocal = this.getDefaultStepCount(OrientationEnum.VERTICAL);

        long newStep = Math.round((double) maxSpanLocal / defaultStepCountLocal);

        return ((double) newStep / (double) getDivider(OrientationEnum.VERTICAL));
    }


    /**
     * While a file is loaded, its stored attenuation is reported instead of the live one. The
     * setter only ever changes the live value.
     */
    @SuppressLint("ReflectionCall")
    public long getAttenuationLongValue(){
        if(this.getFileLoaded()){
            return this._fileAttenuation;
        }
        else{
            return this._attenuation;
        }
    }
    @SuppressLint("ReflectionCall")
    public double getAttenuation(){
        return (double) this.getAttenuationLongValue() / (double) getDivider(OrientationEnum.VERTICAL);
    }
    /**
     * Listeners hear about a change only when the value differs. The view-info key "att" names the
     * changed item.
     */
    @SuppressLint("ReflectionCall")
    public void setAttenuationLongValue(long value){
        if(this._attenuation != value){
            this._attenuation = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendViewInfoChangeMessage("att");
        }
    }
    @SuppressLint("ReflectionCall")
    public void setAttenuation(double doubleValue){
        this.setAttenuationLongValue(Math.round(doubleValue * (double) getDivider(OrientationEnum.VERTICAL)));
    }
    @SuppressLint("ReflectionCall")
    public double getMinAttenuation(){
        return (double) this._attenuationMin / (double) getDivider(OrientationEnum.VERTICAL);
    }
    @SuppressLint("ReflectionCall")
    public double getMaxAttenuation(){
        return (double) this._attenuationMax / (double) getDivider(OrientationEnum.VERTICAL);
    }

    /**
     * Follows the same file-versus-live rule as attenuation.
     */
    @SuppressLint("ReflectionCall")
    public long getRefOffsetLongValue(){
        if(this.getFileLoaded()){
            return this._fileRefOffset;
        }
        else{
            return this._refOffset;
        }
    }
    @SuppressLint("ReflectionCall")
    public double getRefOffset(){
        return (double) this.getRefOffsetLongValue() / (double) getDivider(OrientationEnum.VERTICAL);
    }
    @SuppressLint("ReflectionCall")
    public void setRefOffsetLongValue(long value){
        if(this._refOffset != value){
            this._refOffset = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
            this.sendViewInfoChangeMessage("refOffset");
        }
    }
    @SuppressLint("ReflectionCall")
    public void setRefOffset(double doubleValue){
        this.setRefOffsetLongValue(Math.round(doubleValue * (double) getDivider(OrientationEnum.VERTICAL)));
    }

    @SuppressLint("ReflectionCall")
    public double getMinRefOffset(){
        return (double) this._refOffsetMin / (double) getDivider(OrientationEnum.VERTICAL);
    }

    @SuppressLint("ReflectionCall")
    public double getMaxRefOffset(){
        return (double) this._refOffsetMax / (double) getDivider(OrientationEnum.VERTICAL);
    }

    private String _frequencyMergesRootDirectory;

    @SuppressLint("ReflectionCall")
    public String getFrequencyMergesRootDirectory() {
        return _frequencyMergesRootDirectory ;
    }

    /**
     * The null check lets the first assignment through without calling contentEquals on null.
     */
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergesRootDirectory(String value) {
        if(this._frequencyMergesRootDirectory == null || !this._frequencyMergesRootDirectory.contentEquals(value)){
            this._frequencyMergesRootDirectory = value;
            this.sendNeedSaveMessage();
        }
    }

    private File _editableFrequencyMergeFile;
    @SuppressLint("ReflectionCall")
    public String getFrequencyMergeTitle(){

        if(this._editableFrequencyMergeFile == null) return "";

        String title = FilenameUtils.getBaseName(this._editableFrequencyMergeFile.getName());

        return title;
    }
    /**
     * A rename is done by copying the file to "<root>/<title>.fmf" and then deleting the old one.
     * Nothing happens if no file is being edited, the title is unchanged, or the target name
     * already exists.
     */
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergeTitle(String value){
        if(this._editableFrequencyMergeFile != null){
            String _currentTitle = FilenameUtils.getBaseName(this._editableFrequencyMergeFile.getName());
            if(!_currentTitle.contentEquals(value)){
                File _file = new File(this.getFrequencyMergesRootDirectory() + "/" + value + ".fmf");
                if(!_file.exists()){
                    try{
                        StringBuilder contentStringBuilder = new StringBuilder();

                        FileInputStream fis = null;

                        fis = new FileInputStream(this._editableFrequencyMergeFile.getPath());

                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String line = null;
                        // readLine drops line endings, so every line, including the last, is
                        // written back ending in "\r\n".
                        while ((line = br.readLine()) != null) {
                            contentStringBuilder.append(line).append("\r\n");
                        }
                        br.close();


                        boolean createResult  = _file.createNewFile();

                        if(createResult){

                            FileOutputStream fOut = new FileOutputStream(_file);
                            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                            myOutWriter.append(contentStringBuilder.toString());
                            myOutWriter.close();
                            fOut.close();

                            // The field switches to the new file only after the old one is
                            // deleted. If the delete fails, it keeps pointing at the old file.
                            boolean deleteResult = this._editableFrequencyMergeFile.delete();

                            if(deleteResult) {
                                this._editableFrequencyMergeFile = _file;
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
    }



    private long _frequencyMergeRangeStartMin;
    private long _frequencyMergeRangeStartMax;
    private long _frequencyMergeRangeStart;
    @SuppressLint("ReflectionCall")
    public long getFrequencyMergeRangeStartLongValue() {
        return _frequencyMergeRangeStart ;
    }
    @SuppressLint("ReflectionCall")
    public double getFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStart / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    /**
     * Unlike most setters here, this one sends its messages even when the value is unchanged. It
     * does not clamp to the start min and max fields.
     */
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergeRangeStartLongValue(long value) {
        this._frequencyMergeRangeStart = value;

        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergeRangeStart(double doubleValue) {
        long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

        setFrequencyMergeRangeStartLongValue(value);
    }
    @SuppressLint("ReflectionCall")
    public double getMinFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStartMin / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    @SuppressLint("ReflectionCall")
    public double getMaxFrequencyMergeRangeStart(){
        return (double) this._frequencyMergeRangeStartMax / (double) getDivider(OrientationEnum.HORIZONTAL);
    }


    private long _frequencyMergeRangeStopMin;
    private long _frequencyMergeRangeStopMax;
    private long _frequencyMergeRangeStop;
    @SuppressLint("ReflectionCall")
    public long getFrequencyMergeRangeStopLongValue() {
        return _frequencyMergeRangeStop ;
    }
    @SuppressLint("ReflectionCall")
    public double getFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStop / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    /**
     * Like the range start, this always notifies and is not clamped.
     */
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergeRangeStopLongValue(long value) {
        this._frequencyMergeRangeStop = value;
        this.sendSettingsChangeMessage();
        this.sendNeedSaveMessage();
    }
    @SuppressLint("ReflectionCall")
    public void setFrequencyMergeRangeStop(double doubleValue) {
        long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));
        setFrequencyMergeRangeStopLongValue(value);
    }
    @SuppressLint("ReflectionCall")
    public double getMinFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStopMin / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
    @SuppressLint("ReflectionCall")
    public double getMaxFrequencyMergeRangeStop(){
        return (double) this._frequencyMergeRangeStopMax / (double) getDivider(OrientationEnum.HORIZONTAL);
    }


    private boolean _showRegions;
    @SuppressLint("ReflectionCall")
    public void setShowRegions(boolean value){
        if(this._showRegions != value){
            this._showRegions = value;

            this.sendSettingsChangeMessage();
            this.sendNeedSaveMessage();
        }

    }

    @SuppressLint("ReflectionCall")
    public boolean getShowRegions(){
        return this._showRegions;
    }


    /**
     * An id of -1 means no active region. The region getters then return 0 or an empty string, and
     * the region setters do nothing.
     */
    private int _activeRegionId;


    @SuppressLint("ReflectionCall")
    public String getRegionTitle(){

        String result = "";

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.title;
            }
        }

        return result;
    }
    @SuppressLint("ReflectionCall")
    public void setRegionTitle(String value){
        if(this._activeRegionId != -1) {
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                _activeRegion.title = value;
                this.sendNeedSaveMessage();
            }
        }
    }



    /**
     * The half span is rounded. Example: start 100 and stop 205 give span 105, half 52.5 rounds to
     * 53, and the center is 153.
     */
    @SuppressLint("ReflectionCall")
    public long getRegionCenterLongValue(){

        long result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);
            if(_activeRegion != null){
                long span = _activeRegion.stopFrequency - _activeRegion.startFrequency;
                result = _activeRegion.startFrequency + Math.round((double) span / (double) 2.0);
            }
        }
        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getRegionCenter(){
        long _value = this.getRegionCenterLongValue();
        return (double) _value  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Moves the region and keeps its span. The start is clamped to the lower limit first and then
     * pulled back so the stop stays within the upper limit. If the span is wider than the limits,
     * the upper check wins.
     */
    @SuppressLint("ReflectionCall")
    public void setRegionCenter(double doubleValue){
        if(this._activeRegionId != -1) {
            long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldSpan = _activeRegion.stopFrequency - _activeRegion.startFrequency;
                long _newStartFrequency = value - Math.round((double) _oldSpan / 2.0);

                if(_newStartFrequency < this.getMinLimit(OrientationEnum.HORIZONTAL)){
                    _newStartFrequency = this.getMinLimit(OrientationEnum.HORIZONTAL);
                }

                if((_newStartFrequency + _oldSpan) > this.getMaxLimit(OrientationEnum.HORIZONTAL)){
                    _newStartFrequency = this.getMaxLimit(OrientationEnum.HORIZONTAL) - _oldSpan;
                }

                _activeRegion.startFrequency = _newStartFrequency;
                _activeRegion.stopFrequency = _newStartFrequency + _oldSpan;

                // Region levels are recomputed before the messages, so listeners see levels that
                // match the new bounds.
                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();

            }
        }
    }


    /**
     * The center bounds keep the whole region inside the horizontal limits: the min is the lower
     * limit plus half the span, and the max is the upper limit minus half the span.
     */
    @SuppressLint("ReflectionCall")
    public double getMinRegionCenter(){
       double result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMinLimit(OrientationEnum.HORIZONTAL) + (double) _span / 2.0) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getMaxRegionCenter(){
        double result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMaxLimit(OrientationEnum.HORIZONTAL) - (double) _span / 2.0) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }




    @SuppressLint("ReflectionCall")
    public long getRegionSpanLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.stopFrequency - _activeRegion.startFrequency;
            }
        }

        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getRegionSpan(){
        long _value = this.getRegionSpanLongValue();
        return (double) _value  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Resizes the region around its current center. A negative span becomes 0, and a span wider
     * than the limits is cut to the full limit range.
     */
    @SuppressLint("ReflectionCall")
    public void setRegionSpan(double doubleValue){
        if(this._activeRegionId != -1) {
            long value = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

            if(value < 0){
                value = 0;
            }

            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldStart = _activeRegion.startFrequency;
                long _oldStop = _activeRegion.stopFrequency;

                long minLimit = this.getMinLimit(OrientationEnum.HORIZONTAL);
                long maxLimit = this.getMaxLimit(OrientationEnum.HORIZONTAL);

                long maxSpan = maxLimit - minLimit;

                if(value > maxSpan){
                    value = maxSpan;
                }

                long _oldCenter = _oldStart + Math.round((double) (_oldStop - _oldStart) / 2.0);
                // Despite its name, _newCenter holds the new start, which is the old center minus
                // half the new span. Example: start 100 and stop 200 give center 150, and a new
                // span of 60 gives start 120 and stop 180.
                long _newCenter = _oldCenter - Math.round((double) value / 2.0);

                long _newStart;
                long _newStop;

                if(_newCenter < minLimit){
                    _newStart = minLimit;
                }
                else {
                    _newStart = _newCenter;
                }

                // Near the upper limit the span is trimmed rather than the region shifted, so the
                // result can be narrower than requested.
                if((_newStart + value) > maxLimit){
                    value = maxLimit - _newStart;
                }

                _newStop = _newStart + value;

                _activeRegion.startFrequency = _newStart;
                _activeRegion.stopFrequency = _newStop;

                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();
            }
        }
    }

    /**
     * Always 0, which matches setRegionSpan turning negative spans into 0.
     */
    @SuppressLint("ReflectionCall")
    public double getMinRegionSpan(){
        double result = 0;

        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getMaxRegionSpan(){
        double result = 0;

        double minLimit = this.getMinLimit(OrientationEnum.HORIZONTAL);
        double maxLimit = this.getMaxLimit(OrientationEnum.HORIZONTAL);

        double maxSpan = maxLimit - minLimit;

        result = maxSpan / (double) getDivider(OrientationEnum.HORIZONTAL);

        return result;
    }


    @SuppressLint("ReflectionCall")
    public long getRegionStartLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.startFrequency;
            }
        }

        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getRegionStart(){
        long _value = this.getRegionStartLongValue();
        return (double) _value  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * Moves the region to the new start and keeps its span. The clamps work as in setRegionCenter.
     */
    @SuppressLint("ReflectionCall")
    public void setRegionStart(double doubleValue){
        if(this._activeRegionId != -1) {
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                long _oldStart = _activeRegion.startFrequency;
                long _oldStop = _activeRegion.stopFrequency;
                long _oldSpan = _oldStop - _oldStart;

                long _newStart = Math.round(doubleValue * (double) getDivider(OrientationEnum.HORIZONTAL));

                if(_newStart < this.getMinLimit(OrientationEnum.HORIZONTAL)){
                    _newStart = this.getMinLimit(OrientationEnum.HORIZONTAL);
                }

                if((_newStart + _oldSpan) > this.getMaxLimit(OrientationEnum.HORIZONTAL)){
                    _newStart = this.getMaxLimit(OrientationEnum.HORIZONTAL) - _oldSpan;
                }

                _activeRegion.startFrequency = _newStart;
                _activeRegion.stopFrequency = _newStart + _oldSpan;

                this.updateRegionsLevels();
                this.sendSettingsChangeMessage();
                this.sendNeedSaveMessage();
            }
        }
    }

    @SuppressLint("ReflectionCall")
    public double getMinRegionStart(){
        return (double) this.getMinLimit(OrientationEnum.HORIZONTAL) / (double) getDivider(OrientationEnum.HORIZONTAL);
    }

    /**
     * The largest start that still fits the current span below the upper limit.
     */
    @SuppressLint("ReflectionCall")
    public double getMaxRegionStart(){
        double result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                double _span = (double) _activeRegion.stopFrequency - (double) _activeRegion.startFrequency;
                result = ((double) this.getMaxLimit(OrientationEnum.HORIZONTAL) - (double) _span) / (double) getDivider(OrientationEnum.HORIZONTAL);
            }
        }

        return result;
    }


    @SuppressLint("ReflectionCall")
    public long getRegionStopLongValue(){
        long result = 0;

        if(this._activeRegionId != -1){
            Region _activeRegion = this.getRegionById(this._activeRegionId);

            if(_activeRegion != null){
                result = _activeRegion.stopFrequency;
            }
        }

        return result;
    }

    @SuppressLint("ReflectionCall")
    public double getRegionStop(){
        long _value = this.getRegionStopLongValue();
        return (double) _value  / (double) getDivider(OrientationEnum.HORIZONTAL);
    }
}
