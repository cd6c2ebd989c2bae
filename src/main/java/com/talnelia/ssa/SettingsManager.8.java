package com.talnelia.ssa;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.talnelia.ssa.data.Version;
import com.talnelia.ssa.dataManager.DataManager;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import com.talnelia.ssa.entries.CalibrationData;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps settings that define how to render data and operation modes.
 * </br>Also keeps values received from the device.
 * </br>
 * @see DataManager
 */
public class SettingsManager implements Serializable {

	/// Update attenuation from the current vertical maximum
	public void updateAttenuation(boolean forced) {
		long max = getMax(OrientationEnum.VERTICAL);
		long newAttenuation;

		// The threshold is _attenuationStart plus the reference offset. A maximum at or below it
		// gives zero attenuation, and a maximum above it gives the negative excess. Example: start
		// 10, offset 0 and max 25 give 10 - 25 = -15.
		if (max <= _attenuationStart + getRefOffsetLongValue())
			newAttenuation = 0;
		else
			newAttenuation = _attenuationStart + getRefOffsetLongValue() - max;
		// The result is clamped so it never falls below _attenuationMin. With a min of -10, the
		// -15 above becomes -10.
		if (newAttenuation < _attenuationMin)
			newAttenuation = _attenuationMin;

		// Ask data manager to change
		if ((newAttenuation  != _attenuation) || forced) {
			Version deviceSoftWareVersion = getVersion();

			// Old scan algorithm sets attenuation directly, the new one restarts the stream
			boolean old =  (!deviceSoftWareVersion.supportsNewScanAlgorithm()) || getUseOldScanAlgorithm();


			// The field is assigned before the device call and before the messages, so both see
			// the new value.
			_attenuation = newAttenuation;
			// The device is told only when forced and a data manager is attached. An unforced
			// change updates the field and notifies listeners, but nothing reaches the device.
			if (forced && (_dataManager != null)) {
				if (old)
					_dataManager.setAttenuation(_attenuation);
				else
					sendUpdateStreamEventMessage();
			}
			// These messages go out whenever the value changed or the call was forced, even when
			// no device call was made.
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
			sendViewInfoChangeMessage("att");
		}
	}

	public void initUpdateVoltageHandler(Handler handler) {
		// Any previously registered handler is replaced, so only one handler receives voltage
		// messages.
		_getVoltageHandler = handler;
	}

	public void sendUpdateVoltageMessage() {
		// When no handler is registered, the request is dropped without notice.
		if (_getVoltageHandler != null)
			_getVoltageHandler.sendEmptyMessage(5);
	}

	void initUpdateBatVoltageHandler(Handler handler) {
		_getBatVoltageHandler = handler;
	}

	private void sendBatVoltageChangedMessage() {
		// When no handler is registered, the notification is dropped without notice.
		if (_getBatVoltageHandler != null)
			_getBatVoltageHandler.sendEmptyMessage(9);
	}

	/**
	 ************************************************************************************************
	 * ADC Temperature
	 ************************************************************************************************
	 */
	@SuppressLint("ReflectionCall")
	public void setCalibrationMeteringNumber(int value) {
		// This setter does no range check; only inc and dec stop at the min and max bounds.
		if (value != _calibrationMeteringNumber) {
			_calibrationMeteringNumber = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public int getCalibrationMeteringNumber() {
		return _calibrationMeteringNumber;
	}

	@SuppressLint("ReflectionCall")
	public void incCalibrationMeteringNumber() {
		// Nothing happens at the max, so repeated calls at the bound send no messages.
		if (_calibrationMeteringNumber < _calibrationMeteringNumberMax) {
			_calibrationMeteringNumber++;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public void decCalibrationMeteringNumber() {
		// Nothing happens at the min, so repeated calls at the bound send no messages.
		if (_calibrationMeteringNumber > _calibrationMeteringNumberMin) {
			_calibrationMeteringNumber--;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public int getCalibrationMeteringNumberMin() {

		return _calibrationMeteringNumberMin;
	}

	@SuppressLint("ReflectionCall")
	public int getCalibrationMeteringNumberMax() {
		return _calibrationMeteringNumberMax;
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration span
	 ************************************************************************************************
	 */
	@SuppressLint("ReflectionCall")
	public long getCalibrationSpanLongValue() {
		return _calibrationSpan;
	}


	@SuppressLint("ReflectionCall")
	public void setCalibrationSpanLongValue(long value) {
		if (value != _calibrationSpan) {
			_calibrationSpan = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			// Span changes also send the stream-update message, as do changes to metering step and
			// ADC calibration frequency. The attenuation setters in this class do not.
			sendUpdateStreamEventMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public double getCalibrationSpan() {
		// The value is stored as a long scaled by the horizontal divider, and the double accessors
		// divide it back out. Example: 2500 stored with divider 1000 reads as 2.5.
		return _calibrationSpan/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public void setCalibrationSpan(double value) {
		// The comparison is made after rounding, so a new double that rounds to the stored long
		// sends no messages. Example: with divider 10, the value 0.25 becomes 2.5 and rounds to 3.
		long val = Math.round(value * getDivider(OrientationEnum.HORIZONTAL));
		if (val != _calibrationSpan) {
			_calibrationSpan = val;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();


			sendUpdateStreamEventMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public double getMinCalibrationSpan() {
		return _calibrationSpanMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxCalibrationSpan() {
		return _calibrationSpanMax/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration metering step
	 ************************************************************************************************
	 */
	@SuppressLint("ReflectionCall")
	public long getCalibrationMeteringStepLongValue() {
		return _calibrationMeteringStep;
	}

	@SuppressLint("ReflectionCall")
	public void setCalibrationMeteringStepLongValue(long value) {
		if (value != _calibrationMeteringStep) {
			_calibrationMeteringStep = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			sendUpdateStreamEventMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public double getCalibrationMeteringStep() {
		return _calibrationMeteringStep/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public void setCalibrationMeteringStep(double value) {
		// This delegates to the long setter, so the change check and the messages live in one
		// place.
		setCalibrationMeteringStepLongValue(Math.round(value * getDivider(OrientationEnum.HORIZONTAL)));
	}


	@SuppressLint("ReflectionCall")
	public double getMinCalibrationMeteringStep() {
		return _calibrationMeteringStepMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxCalibrationMeteringStep() {
		return _calibrationMeteringStepMax / (double) getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public ArrayList<Long> getGeneratorCalibrationFrequencyList() {
		// A new list is requested when none is held or it has fewer than 10 entries. The field is
		// returned as it stands either way, so callers must allow for null or a short list.
		if ((_generatorCalibrationFrequencyList == null) || (_generatorCalibrationFrequencyList.size() < 10))
			_dataManager.getGeneratorCalibrationFrequencyList(_getGeneratorCalibrationFrequencyListHandler);

		return _generatorCalibrationFrequencyList;
	}

	@SuppressLint("ReflectionCall")
	public ArrayList<CalibrationData> getGeneratorCalibrationList() {
		// Unlike the frequency list, this one is requested only while it is null. A list that is
		// held, even an empty one, is never fetched again here.
		if (_generatorCalibrationList == null)
			_dataManager.getGeneratorCalibrationList(_getGeneratorCalibrationListHandler);

		return _generatorCalibrationList;
	}

	@SuppressLint("ReflectionCall")
	public ArrayList<Long> getGeneratorCalibrationAmplitudeList() {
		return _generatorCalibrationAmplitudeList;
	}

	@SuppressLint("ReflectionCall")
	public long getGeneratorFrequencyLongValue() {
		return _generatorFrequency;
	}

	@SuppressLint("ReflectionCall")
	public void setGeneratorFrequencyLongValue(long value) {
		setGeneratorFrequencyLongValue(value, null);
	}

	@SuppressLint("ReflectionCall")
	public void setGeneratorFrequencyLongValue(long value, Handler handler) {
		// There is no change check, so every call stores the value and sends it to the device. The
		// clear variant is used when no-calibration mode is on. No settings-change or save message
		// is sent from here, unlike most setters.
		_generatorFrequency = value;
		if (getNoCalibrationMode())
			_dataManager.setGeneratorFrequencyClear(_generatorFrequency, handler);
		else
			_dataManager.setGeneratorFrequency(_generatorFrequency, handler);
	}

	@SuppressLint("ReflectionCall")
	public double getGeneratorFrequency() {
		return _generatorFrequency/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public void setGeneratorFrequency(double value) {
		setGeneratorFrequencyLongValue(Math.round(value * getDivider(OrientationEnum.HORIZONTAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinGeneratorFrequency() {
		return _generatorFrequencyMin/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxGeneratorFrequency() {
		return _generatorFrequencyMax/ (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	/**
	 ************************************************************************************************
	 * Control setters/getters for calibration current attenuation
	 ************************************************************************************************
	 */
	@SuppressLint("ReflectionCall")
	public long getCalibrationCurrentAttenuationLongValue() {
		return _calibrationCurrentAttenuation;
	}

	/// Current attenuation
	@SuppressLint("ReflectionCall")
	public double getCalibrationCurrentAttenuation() {
		// Attenuation values are scaled by the vertical divider, while frequency, span and step
		// values use the horizontal one.
		return _calibrationCurrentAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/// Current attenuation
	@SuppressLint("ReflectionCall")
	public void setCalibrationCurrentAttenuationLongValue(long value) {
		if ((_calibrationCurrentAttenuation != value) ) {
			_calibrationCurrentAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();
		}
	}

	/// Current attenuation
	@SuppressLint("ReflectionCall")
	public void setCalibrationCurrentAttenuation(double value) {
		// Math.round rounds halves toward positive infinity, so with divider 10 the value -0.25
		// becomes -2.5 and rounds to -2, not -3.
		setCalibrationCurrentAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	/// Current attenuation
	@SuppressLint("ReflectionCall")
	public double getMinCalibrationCurrentAttenuation() {
		return _calibrationCurrentAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/// Current attenuation
	@SuppressLint("ReflectionCall")
	public double getMaxCalibrationCurrentAttenuation() {
		return _calibrationCurrentAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public long getGeneratorAttenuationLongValue() {
		return _generatorAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getGeneratorAttenuation() {
		return _generatorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public void setGeneratorAttenuationLongValue(long value) {
		// There is no change check, so every call sends the attenuation to the data manager and
		// emits change and save messages, even when the value is unchanged.
		_generatorAttenuation = value;

		_dataManager.setGeneratorAttenuation( _generatorAttenuation);

		sendSettingsChangeMessage();
		sendNeedSaveMessage();
	}

	@SuppressLint("ReflectionCall")
	public void setGeneratorAttenuation(double value) {
		setGeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinGeneratorAttenuation() {
		return _generatorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxGeneratorAttenuation() {
		return _generatorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	/**
	 ************************************************************************************************
	 * ADC Calibration
	 ************************************************************************************************
	 */
	@SuppressLint("ReflectionCall")
	public long getADCCalibrationFrequencyLongValue() {
		return _adcCalibrationFrequency;
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationFrequencyLongValue(long value) {
		if ((_adcCalibrationFrequency != value) ) {
			_adcCalibrationFrequency = value;
			sendSettingsChangeMessage();
			sendNeedSaveMessage();

			sendUpdateStreamEventMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationFrequency() {
		return _adcCalibrationFrequency / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationFrequency(double value) {
		setADCCalibrationFrequencyLongValue(Math.round(value * (double)getDivider(OrientationEnum.HORIZONTAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinADCCalibrationFrequency() {
		return _adcCalibrationFrequencyMin / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxADCCalibrationFrequency() {
		return _adcCalibrationFrequencyMax / (double)getDivider(OrientationEnum.HORIZONTAL);
	}

	@SuppressLint("ReflectionCall")
	public long getADCCalibrationMechanicalAttenuationLongValue() {
		return _adcCalibrationMechanicalAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationMechanicalAttenuationLongValue(long value) {
		if ((_adcCalibrationMechanicalAttenuation != value) ) {
			_adcCalibrationMechanicalAttenuation = value;
			sendSettingsChangeMessage();
			// The ADC calibration attenuation setters also request a menu update in addition to
			// the settings and save messages.
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationMechanicalAttenuation(double value) {
		setADCCalibrationMechanicalAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxADCCalibrationMechanicalAttenuation() {
		return _adcCalibrationMechanicalAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	@SuppressLint("ReflectionCall")
	public long getADCCalibrationPoint1GeneratorAttenuationLongValue() {
		return _adcCalibrationPoint1GeneratorAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint1GeneratorAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint1GeneratorAttenuation != value) ) {
			_adcCalibrationPoint1GeneratorAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint1GeneratorAttenuation(double value) {
		setADCCalibrationPoint1GeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxADCCalibrationPoint1GeneratorAttenuation() {
		return _adcCalibrationPoint1GeneratorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	@SuppressLint("ReflectionCall")
	public long getADCCalibrationPoint1AnalyzerAttenuationLongValue() {
		return _adcCalibrationPoint1AnalyzerAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint1AnalyzerAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint1AnalyzerAttenuation != value) ) {
			_adcCalibrationPoint1AnalyzerAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint1AnalyzerAttenuation(double value) {
		setADCCalibrationPoint1AnalyzerAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxADCCalibrationPoint1AnalyzerAttenuation() {
		return _adcCalibrationPoint1AnalyzerAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}


	@SuppressLint("ReflectionCall")
	public long getADCCalibrationPoint2GeneratorAttenuationLongValue() {
		return _adcCalibrationPoint2GeneratorAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint2GeneratorAttenuationLongValue(long value) {
		if ((_adcCalibrationPoint2GeneratorAttenuation != value) ) {
			_adcCalibrationPoint2GeneratorAttenuation = value;
			sendSettingsChangeMessage();
			sendNeedUpdateMenuMessage();
			sendNeedSaveMessage();
		}
	}

	@SuppressLint("ReflectionCall")
	public void setADCCalibrationPoint2GeneratorAttenuation(double value) {
		setADCCalibrationPoint2GeneratorAttenuationLongValue(Math.round(value * (double)getDivider(OrientationEnum.VERTICAL)));
	}

	@SuppressLint("ReflectionCall")
	public double getMinADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuationMin / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public double getMaxADCCalibrationPoint2GeneratorAttenuation() {
		return _adcCalibrationPoint2GeneratorAttenuationMax / (double)getDivider(OrientationEnum.VERTICAL);
	}

	@SuppressLint("ReflectionCall")
	public long getADCCalibrationPoint2AnalyzerAttenuationLongValue() {
		return _adcCalibrationPoint2AnalyzerAttenuation;
	}

	@SuppressLint("ReflectionCall")
	public double getADCCalibrationPoint2AnalyzerAttenuation() {
		return _adcCalibrationPoint2AnalyzerAttenuation / (double)getDivider(OrientationEnum.VERTICAL);
	}

	private long _calibrationSpan                               = 0;
	private long _calibrationSpanMin                            = 0;
	private long _calibrationSpanMax                            = 0;

	private long _calibrationCurrentAttenuation         		= 0;
	private long _calibrationCurrentAttenuationMin              = 0;
	private long _calibrationCurrentAttenuationMax              = 0;

	private long _generatorFrequency                            = 0;
	private long _generatorFrequencyMin                         = 0;
	private long _generatorFrequencyMax                         = 0;

	private long _generatorAttenuation                          = 0;
	private long _generatorAttenuationMin                       = 0;
	private long _generatorAttenuationMax                       = 0;

	//Manual ADC Calibration settings
	private long _adcCalibrationFrequency                            = 0;
	private long _adcCalibrationFrequencyMin                         = 0;
	private long _adcCalibrationFrequencyMax                         = 0;

	private long _adcCalibrationMechanicalAttenuation                = 0;
	private long _adcCalibrationMechanicalAttenuationMin             = 0;
	private long _adcCalibrationMechanicalAttenuationMax             = 0;

	private long _adcCalibrationPoint1GeneratorAttenuation           = 0;
	private long _adcCalibrationPoint1GeneratorAttenuationMin        = 0;
	private long _adcCalibrationPoint1GeneratorAttenuationMax        = 0;

	private long _adcCalibrationPoint1AnalyzerAttenuation            = 0;
	private long _adcCalibrationPoint1AnalyzerAttenuationMin         = 0;
	private long _adcCalibrationPoint1AnalyzerAttenuationMax         = 0;

	private long _adcCalibrationPoint2GeneratorAttenuation           = 0;
	private long _adcCalibrationPoint2GeneratorAttenuationMin        = 0;
	private long _adcCalibrationPoint2GeneratorAttenuationMax        = 0;

	private long _adcCalibrationPoint2AnalyzerAttenuation            = 0;

	//Manual ADC Temperature settings
	private int _calibrationMeteringNumber                      = 0;
	private int _calibrationMeteringNumberMax                   = 0;
	private int _calibrationMeteringNumberMin                   = 0;

	private long _calibrationMeteringStep                       = 0;
	private long _calibrationMeteringStepMin                    = 0;
	private long _calibrationMeteringStepMax                    = 0;

	private ArrayList<Long> _generatorCalibrationFrequencyList	= null;
	private ArrayList<CalibrationData> _generatorCalibrationList = null;
	private ArrayList<Long> _generatorCalibrationAmplitudeList	= null;

	private Handler 									_getVoltageHandler 					= null;
	private Handler 									_getBatVoltageHandler 				= null;

	private DataManager 								_dataManager 						= null;

	private long										_attenuation				= 0;
	private long										_attenuationMin				= 0;
	private long										_attenuationStart			= 0;
}
