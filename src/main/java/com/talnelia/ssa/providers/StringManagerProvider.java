/*
 * Builds an in-memory table that maps string keys to text loaded from the app's Android string
 * resources, and answers lookups by key through getString. initContext keeps the Resources of the
 * given Context and calls initDictionary. initDictionary creates or empties the table and then,
 * only when Resources is present, fetches each listed resource once and stores it under a key that
 * repeats the resource name. getString reads only from that table, builds an empty one on first
 * use if initContext was never called, and returns the empty string for any key that is absent.
 * The text follows whatever configuration, such as locale, the Resources from the last initContext
 * call resolved against, and nothing is reloaded until initContext runs again.
 */
package com.talnelia.ssa.providers;

import android.content.Context;
import android.content.res.Resources;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.managers.interfaces.IStringManagerProvider;

import java.util.Hashtable;

/**
 * Implements the IStringManagerProvider contract by serving pre-loaded text, so a lookup after
 * initialization is a hash-table read with no further resource access. An instance holds two
 * pieces of state, the Resources source and the key table, and both change only inside initContext
 * and initDictionary.
 */
public class StringManagerProvider implements IStringManagerProvider {

    /**
     * Resources taken from the last Context passed to initContext, or null if that Context was
     * null or initContext has not run yet. initDictionary fills the table only while this is
     * non-null.
     */
    private Resources _resources;
    /**
     * Key-to-text table, created lazily by initDictionary and then reused rather than replaced. A
     * Hashtable rejects null keys and values, which fits here because Resources.getString returns
     * text or throws and never returns null.
     */
    private Hashtable<String, String> _dictionary;

    /**
     * Binds the provider to a Context and reloads every entry at once, so after it returns all
     * listed keys hold text from that Context's resources. Calling it again, for example with a
     * Context whose locale differs, is the only way in this class to get updated text, because
     * nothing else rereads resources.
     */
    public void initContext(Context context){
        // A null Context is accepted rather than rejected: it produces an emptied table, not an
        // exception.
        if(context != null){
            _resources = context.getResources();
        }else{
            // Resetting to null matters on a second call. Without it, a null Context would leave
            // the previous Resources in place, and initDictionary would reload the old text
            // instead of emptying the table.
            _resources = null;
        }
        // Must come after _resources is assigned, because initDictionary reads that field to
        // decide whether to fill the table.
        initDictionary();
    }

    /**
     * Puts the table into a fresh state and loads it, in this order: make sure the table exists,
     * drop all old entries, then add one entry per resource. A Resources.NotFoundException from
     * any lookup escapes to whoever called initContext or getString. The entries after the failing
     * one are then never added, so the table is left partly filled.
     */
    private void initDictionary(){
        // First call: there is no table yet, so one is created here. getString relies on this so
        // that it never dereferences a null table.
        if(_dictionary == null){
            _dictionary = new Hashtable<String, String>();
        }else{
            // Later calls clear instead of allocating, so keys from an earlier load never survive.
            // With a null Resources the result is an empty table, and every getString returns the
            // empty string.
            _dictionary.clear();
        }
        // Guards the never-initialized and null-Context cases. Each put below calls
        // _resources.getString, which would throw a NullPointerException on a null field.
        if(_resources != null){
            // Each entry stores a resource under a key spelled the same as its R.string field.
            // Adding a string therefore means adding both the resource and a put here, and a
            // resource without a put cannot be reached through getString. Because put replaces any
            // existing value, writing the same key twice keeps only the later text.
            _dictionary.put("app_name", _resources.getString(R.string.app_name));
            _dictionary.put("analyzer_device_name", _resources.getString(R.string.analyzer_device_name));
            _dictionary.put("generator_device_name", _resources.getString(R.string.generator_device_name));
            _dictionary.put("tracking_generator_device_name", _resources.getString(R.string.tracking_generator_device_name));
            _dictionary.put("tracking_generator_bp_device_name", _resources.getString(R.string.tracking_generator_bp_device_name));
            _dictionary.put("tracking_generator_calibrator_device_name", _resources.getString(R.string.tracking_generator_calibrator_device_name));
            _dictionary.put("tracking_generator_without_amplifier_device_name", _resources.getString(R.string.tracking_generator_without_amplifier_device_name));
            _dictionary.put("universal_device_name", _resources.getString(R.string.universal_device_name));
            _dictionary.put("universal_calibrator_device_name", _resources.getString(R.string.universal_calibrator_device_name));
            // Version values such as this one are kept as unparsed text. getString returns them
            // verbatim, so any numeric comparison has to parse them first.
            _dictionary.put("current_version", _resources.getString(R.string.current_version));
            _dictionary.put("command_body", _resources.getString(R.string.command_body));
            // Marker type labels are four keys sharing the prefix markerTypeEnum. Keys are
            // case-sensitive, so getString("markertypeenumnormal") misses and returns the empty
            // string.
            _dictionary.put("markerTypeEnumNormal", _resources.getString(R.string.markerTypeEnumNormal));
            _dictionary.put("markerTypeEnumDeltaAmp", _resources.getString(R.string.markerTypeEnumDeltaAmp));
            _dictionary.put("markerTypeEnumDeltaFreq", _resources.getString(R.string.markerTypeEnumDeltaFreq));
            _dictionary.put("markerTypeEnumDeltaAmpFreq", _resources.getString(R.string.markerTypeEnumDeltaAmpFreq));
            // Tracing, rendering and marker-view labels follow the same enum-name-plus-value
            // pattern. Each of these three sets has exactly two members, so any other suffix under
            // these prefixes returns the empty string.
            _dictionary.put("tracingTypeEnumNormal", _resources.getString(R.string.tracingTypeEnumNormal));
            _dictionary.put("tracingTypeEnumSliding", _resources.getString(R.string.tracingTypeEnumSliding));
            _dictionary.put("renderingTypeEnumPolygon", _resources.getString(R.string.renderingTypeEnumPolygon));
            _dictionary.put("renderingTypeEnumDoted", _resources.getString(R.string.renderingTypeEnumDoted));
            _dictionary.put("markerViewStyleEnumLabel", _resources.getString(R.string.markerViewStyleEnumLabel));
            _dictionary.put("markerViewStyleEnumTable", _resources.getString(R.string.markerViewStyleEnumTable));
            // The numeric suffixes are part of the key and are not parsed at lookup.
            // amplitudeStepValueEnum has 10, 5 and 1, and amplitudeScaleEnum has 10 and 5, so
            // getString("amplitudeScaleEnum1") returns the empty string.
            _dictionary.put("amplitudeStepValueEnum10", _resources.getString(R.string.amplitudeStepValueEnum10));
            _dictionary.put("amplitudeStepValueEnum5", _resources.getString(R.string.amplitudeStepValueEnum5));
            _dictionary.put("amplitudeStepValueEnum1", _resources.getString(R.string.amplitudeStepValueEnum1));
            _dictionary.put("amplitudeScaleEnum10", _resources.getString(R.string.amplitudeScaleEnum10));
            _dictionary.put("amplitudeScaleEnum5", _resources.getString(R.string.amplitudeScaleEnum5));
            // Four output-power labels whose suffixes spell sign and magnitude in words: Minus4,
            // Minus1, Plus2 and Plus5. A caller that builds the key from a number has to produce
            // exactly that spelling, for example Minus4 and not -4.
            _dictionary.put("generatorOutputPowerEnumMinus4", _resources.getString(R.string.generatorOutputPowerEnumMinus4));
            _dictionary.put("generatorOutputPowerEnumMinus1", _resources.getString(R.string.generatorOutputPowerEnumMinus1));
            _dictionary.put("generatorOutputPowerEnumPlus2", _resources.getString(R.string.generatorOutputPowerEnumPlus2));
            _dictionary.put("generatorOutputPowerEnumPlus5", _resources.getString(R.string.generatorOutputPowerEnumPlus5));
            _dictionary.put("generator_frequency_label", _resources.getString(R.string.generator_frequency_label));
            _dictionary.put("generator_level_label", _resources.getString(R.string.generator_level_label));
            // Thirty-one attenuation labels with suffixes 0 through 30 and no gaps. A key built by
            // appending an index finds an entry for 0 to 30, while 31 or a negative index such as
            // analyzerAttenuationForNormalizedTrackingEnum-1 returns the empty string.
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum0", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum0));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum1", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum1));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum2", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum2));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum3", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum3));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum4", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum4));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum5", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum5));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum6", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum6));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum7", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum7));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum8", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum8));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum9", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum9));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum10", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum10));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum11", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum11));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum12", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum12));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum13", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum13));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum14", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum14));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum15", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum15));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum16", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum16));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum17", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum17));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum18", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum18));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum19", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum19));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum20", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum20));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum21", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum21));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum22", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum22));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum23", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum23));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum24", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum24));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum25", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum25));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum26", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum26));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum27", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum27));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum28", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum28));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum29", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum29));
            _dictionary.put("analyzerAttenuationForNormalizedTrackingEnum30", _resources.getString(R.string.analyzerAttenuationForNormalizedTrackingEnum30));
            // Amplitude labels start at suffix 15 and end at 25, eleven keys in all. An index
            // below 15, for example amplitudeEnum14, is not stored and returns the empty string
            // rather than raising an error.
            _dictionary.put("amplitudeEnum15", _resources.getString(R.string.amplitudeEnum15));
            _dictionary.put("amplitudeEnum16", _resources.getString(R.string.amplitudeEnum16));
            _dictionary.put("amplitudeEnum17", _resources.getString(R.string.amplitudeEnum17));
            _dictionary.put("amplitudeEnum18", _resources.getString(R.string.amplitudeEnum18));
            _dictionary.put("amplitudeEnum19", _resources.getString(R.string.amplitudeEnum19));
            _dictionary.put("amplitudeEnum20", _resources.getString(R.string.amplitudeEnum20));
            _dictionary.put("amplitudeEnum21", _resources.getString(R.string.amplitudeEnum21));
            _dictionary.put("amplitudeEnum22", _resources.getString(R.string.amplitudeEnum22));
            _dictionary.put("amplitudeEnum23", _resources.getString(R.string.amplitudeEnum23));
            _dictionary.put("amplitudeEnum24", _resources.getString(R.string.amplitudeEnum24));
            _dictionary.put("amplitudeEnum25", _resources.getString(R.string.amplitudeEnum25));
            // Short uppercase keys such as S21, S11 and SWR are separate from the lowercase keys
            // like s21_measurement_info_label further down, because lookups do not fold case.
            _dictionary.put("S21", _resources.getString(R.string.S21));
            _dictionary.put("S11", _resources.getString(R.string.S11));
            _dictionary.put("SWR", _resources.getString(R.string.SWR));
            _dictionary.put("DynamicRangeExceeded", _resources.getString(R.string.DynamicRangeExceeded));
            // Save-as option labels. The preset and regions variants use their own prefixes, so
            // each file kind reads its own key, and none falls back to another when absent.
            _dictionary.put("fileSaveAsEnumSpectrumTrace", _resources.getString(R.string.fileSaveAsEnumSpectrumTrace));
            _dictionary.put("fileSaveAsEnumSpectrumTraceIncludingRegions", _resources.getString(R.string.fileSaveAsEnumSpectrumTraceIncludingRegions));
            _dictionary.put("presetFileSaveAsEnumPresetData", _resources.getString(R.string.presetFileSaveAsEnumPresetData));
            _dictionary.put("regionsFileSaveAsEnumRegionsData", _resources.getString(R.string.regionsFileSaveAsEnumRegionsData));
            _dictionary.put("trackingGeneratorPresetFileSaveAsEnumPresetData", _resources.getString(R.string.trackingGeneratorPresetFileSaveAsEnumPresetData));
            // Device commands are stored in pairs: a key ending in _command_header and a matching
            // key ending in _command. Both values come back as Java strings. This class does no
            // byte encoding and no framing, so those steps are outside the table.
            _dictionary.put("ping_command_header", _resources.getString(R.string.ping_command_header));
            _dictionary.put("ping_command", _resources.getString(R.string.ping_command));
            // Frequency setters come in three variants: analyzer, generator, and generator without
            // calibration. Each has its own header and body key, so choosing a variant comes down
            // to choosing the key prefix.
            _dictionary.put("set_frequency_command_header", _resources.getString(R.string.set_frequency_command_header));
            _dictionary.put("set_frequency_command", _resources.getString(R.string.set_frequency_command));
            _dictionary.put("set_generator_frequency_without_calibration_command_header", _resources.getString(R.string.set_generator_frequency_without_calibration_command_header));
            _dictionary.put("set_generator_frequency_without_calibration_command", _resources.getString(R.string.set_generator_frequency_without_calibration_command));
            _dictionary.put("set_generator_frequency_command_header", _resources.getString(R.string.set_generator_frequency_command_header));
            _dictionary.put("set_generator_frequency_command", _resources.getString(R.string.set_generator_frequency_command));
            // Output-power and auto-output-power command pairs. As with every pair here, a
            // misspelled key quietly yields the empty string, so a caller that needs non-empty
            // text must check the result itself.
            _dictionary.put("set_generator_output_power_command_header", _resources.getString(R.string.set_generator_output_power_command_header));
            _dictionary.put("set_generator_output_power_command", _resources.getString(R.string.set_generator_output_power_command));
            _dictionary.put("set_use_generator_auto_output_power_command_header", _resources.getString(R.string.set_use_generator_auto_output_power_command_header));
            _dictionary.put("set_use_generator_auto_output_power_command", _resources.getString(R.string.set_use_generator_auto_output_power_command));
            // Attenuation has separate analyzer and generator command pairs. The generator keys
            // differ from the analyzer keys only by the generator_ inserted after set_.
            _dictionary.put("set_attenuation_command_header", _resources.getString(R.string.set_attenuation_command_header));
            _dictionary.put("set_attenuation_command", _resources.getString(R.string.set_attenuation_command));
            _dictionary.put("set_generator_attenuation_command_header", _resources.getString(R.string.set_generator_attenuation_command_header));
            _dictionary.put("set_generator_attenuation_command", _resources.getString(R.string.set_generator_attenuation_command));
            // Stand-by commands: one pair switches stand-by on, and separate set and get pairs
            // cover the timeout and the use flag, five pairs in this run.
            _dictionary.put("stand_by_on_command_header", _resources.getString(R.string.stand_by_on_command_header));
            _dictionary.put("stand_by_on_command", _resources.getString(R.string.stand_by_on_command));
            _dictionary.put("set_stand_by_time_out_command_header", _resources.getString(R.string.set_stand_by_time_out_command_header));
            _dictionary.put("set_stand_by_time_out_command", _resources.getString(R.string.set_stand_by_time_out_command));
            _dictionary.put("get_stand_by_time_out_command_header", _resources.getString(R.string.get_stand_by_time_out_command_header));
            _dictionary.put("get_stand_by_time_out_command", _resources.getString(R.string.get_stand_by_time_out_command));
            _dictionary.put("set_use_stand_by_command_header", _resources.getString(R.string.set_use_stand_by_command_header));
            _dictionary.put("set_use_stand_by_command", _resources.getString(R.string.set_use_stand_by_command));
            _dictionary.put("get_use_stand_by_command_header", _resources.getString(R.string.get_use_stand_by_command_header));
            _dictionary.put("get_use_stand_by_command", _resources.getString(R.string.get_use_stand_by_command));
            // Calibration list queries: four get pairs covering frequency lists and calibration
            // lists, for both the analyzer and the generator.
            _dictionary.put("get_analyzer_calibration_frequency_list_command_header", _resources.getString(R.string.get_analyzer_calibration_frequency_list_command_header));
            _dictionary.put("get_analyzer_calibration_frequency_list_command", _resources.getString(R.string.get_analyzer_calibration_frequency_list_command));
            _dictionary.put("get_analyzer_calibration_list_command_header", _resources.getString(R.string.get_analyzer_calibration_list_command_header));
            _dictionary.put("get_analyzer_calibration_list_command", _resources.getString(R.string.get_analyzer_calibration_list_command));
            _dictionary.put("get_generator_calibration_frequency_list_command_header", _resources.getString(R.string.get_generator_calibration_frequency_list_command_header));
            _dictionary.put("get_generator_calibration_frequency_list_command", _resources.getString(R.string.get_generator_calibration_frequency_list_command));
            _dictionary.put("get_generator_calibration_list_command_header", _resources.getString(R.string.get_generator_calibration_list_command_header));
            _dictionary.put("get_generator_calibration_list_command", _resources.getString(R.string.get_generator_calibration_list_command));
            // Calibration data maintenance: update, write and reset pairs for the analyzer, then
            // the same three for the generator, six pairs in total.
            _dictionary.put("update_analyzer_calibration_data_command_header", _resources.getString(R.string.update_analyzer_calibration_data_command_header));
            _dictionary.put("update_analyzer_calibration_data_command", _resources.getString(R.string.update_analyzer_calibration_data_command));
            _dictionary.put("write_analyzer_calibration_data_command_header", _resources.getString(R.string.write_analyzer_calibration_data_command_header));
            _dictionary.put("write_analyzer_calibration_data_command", _resources.getString(R.string.write_analyzer_calibration_data_command));
            _dictionary.put("reset_analyzer_calibration_list_command_header", _resources.getString(R.string.reset_analyzer_calibration_list_command_header));
            _dictionary.put("reset_analyzer_calibration_list_command", _resources.getString(R.string.reset_analyzer_calibration_list_command));
            _dictionary.put("update_generator_calibration_data_command_header", _resources.getString(R.string.update_generator_calibration_data_command_header));
            _dictionary.put("update_generator_calibration_data_command", _resources.getString(R.string.update_generator_calibration_data_command));
            _dictionary.put("write_generator_calibration_data_command_header", _resources.getString(R.string.write_generator_calibration_data_command_header));
            _dictionary.put("write_generator_calibration_data_command", _resources.getString(R.string.write_generator_calibration_data_command));
            _dictionary.put("reset_generator_calibration_list_command_header", _resources.getString(R.string.reset_generator_calibration_list_command_header));
            _dictionary.put("reset_generator_calibration_list_command", _resources.getString(R.string.reset_generator_calibration_list_command));
            // ADC and battery calibration pairs. The get_write_ and get_reset_ spellings are part
            // of the keys and must be matched exactly by whoever looks them up.
            _dictionary.put("get_adc_point_voltage_2_command_header", _resources.getString(R.string.get_adc_point_voltage_2_command_header));
            _dictionary.put("get_adc_point_voltage_2_command", _resources.getString(R.string.get_adc_point_voltage_2_command));
            _dictionary.put("get_write_adc_calibration_data_command_header", _resources.getString(R.string.get_write_adc_calibration_data_command_header));
            _dictionary.put("get_write_adc_calibration_data_command", _resources.getString(R.string.get_write_adc_calibration_data_command));
            _dictionary.put("get_reset_adc_calibration_data_command_header", _resources.getString(R.string.get_reset_adc_calibration_data_command_header));
            _dictionary.put("get_reset_adc_calibration_data_command", _resources.getString(R.string.get_reset_adc_calibration_data_command));
            _dictionary.put("calibrate_battery_command_header", _resources.getString(R.string.calibrate_battery_command_header));
            _dictionary.put("calibrate_battery_command", _resources.getString(R.string.calibrate_battery_command));
            _dictionary.put("get_reset_battery_calibration_data_command_header", _resources.getString(R.string.get_reset_battery_calibration_data_command_header));
            _dictionary.put("get_reset_battery_calibration_data_command", _resources.getString(R.string.get_reset_battery_calibration_data_command));
            // Scan commands. The scan_det group has a header key and a command key, plus a third
            // key, run_scan_det_calc_on_device_command, which has no header of its own. Looking up
            // run_scan_det_calc_on_device_command_header therefore returns the empty string.
            _dictionary.put("run_scan_det_command_header", _resources.getString(R.string.run_scan_det_command_header));
            _dictionary.put("run_scan_det_command", _resources.getString(R.string.run_scan_det_command));
            _dictionary.put("run_scan_det_calc_on_device_command", _resources.getString(R.string.run_scan_det_calc_on_device_command));
            // Sequential scan pairs come in four variants, plain and tracking, each with and
            // without calibration. They differ only by the tracking_ infix and the _no_calibration
            // part of the key.
            _dictionary.put("run_scan_2_consistently_command_header", _resources.getString(R.string.run_scan_2_consistently_command_header));
            _dictionary.put("run_scan_2_consistently_command", _resources.getString(R.string.run_scan_2_consistently_command));
            _dictionary.put("run_tracking_scan_2_consistently_command_header", _resources.getString(R.string.run_tracking_scan_2_consistently_command_header));
            _dictionary.put("run_tracking_scan_2_consistently_command", _resources.getString(R.string.run_tracking_scan_2_consistently_command));
            _dictionary.put("run_scan_2_consistently_no_calibration_command_header", _resources.getString(R.string.run_scan_2_consistently_no_calibration_command_header));
            _dictionary.put("run_scan_2_consistently_no_calibration_command", _resources.getString(R.string.run_scan_2_consistently_no_calibration_command));
            _dictionary.put("run_tracking_scan_2_consistently_no_calibration_command_header", _resources.getString(R.string.run_tracking_scan_2_consistently_no_calibration_command_header));
            _dictionary.put("run_tracking_scan_2_consistently_no_calibration_command", _resources.getString(R.string.run_tracking_scan_2_consistently_no_calibration_command));
            // Voltage queries have one pair for the analyzer side and one pair with generator_ in
            // the key.
            _dictionary.put("get_voltage_command_header", _resources.getString(R.string.get_voltage_command_header));
            _dictionary.put("get_voltage_command", _resources.getString(R.string.get_voltage_command));
            _dictionary.put("get_generator_voltage_command_header", _resources.getString(R.string.get_generator_voltage_command_header));
            _dictionary.put("get_generator_voltage_command", _resources.getString(R.string.get_generator_voltage_command));
            // Version, reset and device-type pairs. Getting and setting the device type use
            // separate pairs rather than one key with a parameter.
            _dictionary.put("get_version_command_header", _resources.getString(R.string.get_version_command_header));
            _dictionary.put("get_version_command", _resources.getString(R.string.get_version_command));
            _dictionary.put("reset_command_header", _resources.getString(R.string.reset_command_header));
            _dictionary.put("reset_command", _resources.getString(R.string.reset_command));
            _dictionary.put("get_device_type_command_header", _resources.getString(R.string.get_device_type_command_header));
            _dictionary.put("get_device_type_command", _resources.getString(R.string.get_device_type_command));
            _dictionary.put("set_device_type_command_header", _resources.getString(R.string.set_device_type_command_header));
            _dictionary.put("set_device_type_command", _resources.getString(R.string.set_device_type_command));
            _dictionary.put("get_device_id_command_header", _resources.getString(R.string.get_device_id_command_header));
            _dictionary.put("get_device_id_command", _resources.getString(R.string.get_device_id_command));
            _dictionary.put("set_secret_command_header", _resources.getString(R.string.set_secret_command_header));
            _dictionary.put("set_secret_command", _resources.getString(R.string.set_secret_command));
            // The reference clock value and the version-updated flag each have a get pair and a
            // set pair, four pairs across this run.
            _dictionary.put("get_reference_clk_value_command_header", _resources.getString(R.string.get_reference_clk_value_command_header));
            _dictionary.put("get_reference_clk_value_command", _resources.getString(R.string.get_reference_clk_value_command));
            _dictionary.put("set_reference_clk_value_command_header", _resources.getString(R.string.set_reference_clk_value_command_header));
            _dictionary.put("set_reference_clk_value_command", _resources.getString(R.string.set_reference_clk_value_command));
            _dictionary.put("get_version_updated_command_header", _resources.getString(R.string.get_version_updated_command_header));
            _dictionary.put("get_version_updated_command", _resources.getString(R.string.get_version_updated_command));
            _dictionary.put("set_version_updated_command_header", _resources.getString(R.string.set_version_updated_command_header));
            _dictionary.put("set_version_updated_command", _resources.getString(R.string.set_version_updated_command));
            // On and off states are separate pairs rather than one command with an argument:
            // generator_on and generator_off here, and the tracking generator re-setting on and
            // off pairs just after.
            _dictionary.put("generator_on_command_header", _resources.getString(R.string.generator_on_command_header));
            _dictionary.put("generator_on_command", _resources.getString(R.string.generator_on_command));
            _dictionary.put("generator_off_command_header", _resources.getString(R.string.generator_off_command_header));
            _dictionary.put("generator_off_command", _resources.getString(R.string.generator_off_command));
            _dictionary.put("tracking_generator_frequency_re_setting_on_command_header", _resources.getString(R.string.tracking_generator_frequency_re_setting_on_command_header));
            _dictionary.put("tracking_generator_frequency_re_setting_on_command", _resources.getString(R.string.tracking_generator_frequency_re_setting_on_command));
            _dictionary.put("tracking_generator_frequency_re_setting_off_command_header", _resources.getString(R.string.tracking_generator_frequency_re_setting_off_command_header));
            _dictionary.put("tracking_generator_frequency_re_setting_off_command", _resources.getString(R.string.tracking_generator_frequency_re_setting_off_command));
            // Page clearing and part writing each come in an application variant and an updater
            // variant, four pairs in this run.
            _dictionary.put("clear_new_application_page_command_header", _resources.getString(R.string.clear_new_application_page_command_header));
            _dictionary.put("clear_new_application_page_command", _resources.getString(R.string.clear_new_application_page_command));
            _dictionary.put("clear_new_updater_page_command_header", _resources.getString(R.string.clear_new_updater_page_command_header));
            _dictionary.put("clear_new_updater_page_command", _resources.getString(R.string.clear_new_updater_page_command));
            _dictionary.put("write_new_application_part_command_header", _resources.getString(R.string.write_new_application_part_command_header));
            _dictionary.put("write_new_application_part_command", _resources.getString(R.string.write_new_application_part_command));
            _dictionary.put("write_new_updater_part_command_header", _resources.getString(R.string.write_new_updater_part_command_header));
            _dictionary.put("write_new_updater_part_command", _resources.getString(R.string.write_new_updater_part_command));
            // Three diagnostics pairs: general, tracking generator, and tracking generator lock.
            _dictionary.put("start_diagnostics_command_header", _resources.getString(R.string.start_diagnostics_command_header));
            _dictionary.put("start_diagnostics_command", _resources.getString(R.string.start_diagnostics_command));
            _dictionary.put("start_tracking_generator_diagnostics_command_header", _resources.getString(R.string.start_tracking_generator_diagnostics_command_header));
            _dictionary.put("start_tracking_generator_diagnostics_command", _resources.getString(R.string.start_tracking_generator_diagnostics_command));
            _dictionary.put("start_tracking_generator_lock_diagnostics_command_header", _resources.getString(R.string.start_tracking_generator_lock_diagnostics_command_header));
            _dictionary.put("start_tracking_generator_lock_diagnostics_command", _resources.getString(R.string.start_tracking_generator_lock_diagnostics_command));
            // Feature pairs for listing features, querying the trial time left and starting a
            // trial, three pairs in all.
            _dictionary.put("get_feature_list_command_header", _resources.getString(R.string.get_feature_list_command_header));
            _dictionary.put("get_feature_list_command", _resources.getString(R.string.get_feature_list_command));
            _dictionary.put("get_feature_trial_left_command_header", _resources.getString(R.string.get_feature_trial_left_command_header));
            _dictionary.put("get_feature_trial_left_command", _resources.getString(R.string.get_feature_trial_left_command));
            _dictionary.put("start_feature_trial_command_header", _resources.getString(R.string.start_feature_trial_command_header));
            _dictionary.put("start_feature_trial_command", _resources.getString(R.string.start_feature_trial_command));
            // A non-command value placed after the command pairs. Like current_version it is text
            // and must be parsed before any numeric comparison.
            _dictionary.put("min_device_version", _resources.getString(R.string.min_device_version));
            // Format strings are loaded with Resources.getString(int), which takes no format
            // arguments. Any placeholders therefore arrive unfilled, and the caller supplies the
            // values.
            _dictionary.put("graph_view_coordinate_label_short_format", _resources.getString(R.string.graph_view_coordinate_label_short_format));
            // Status labels for the graph, one key per mode. Each is fetched on its own, so a mode
            // whose key is not in the table reads as the empty string.
            _dictionary.put("frozen_info_label", _resources.getString(R.string.frozen_info_label));
            _dictionary.put("peaking_info_label", _resources.getString(R.string.peaking_info_label));
            _dictionary.put("signal_tracking_info_label", _resources.getString(R.string.signal_tracking_info_label));
            _dictionary.put("multi_peaking_info_label", _resources.getString(R.string.multi_peaking_info_label));
            _dictionary.put("average_info_label", _resources.getString(R.string.average_info_label));
            _dictionary.put("max_hold_info_label", _resources.getString(R.string.max_hold_info_label));
            _dictionary.put("min_hold_info_label", _resources.getString(R.string.min_hold_info_label));
            _dictionary.put("spreading_power_info_label", _resources.getString(R.string.spreading_power_info_label));
            _dictionary.put("current_level_info_label", _resources.getString(R.string.current_level_info_label));
            _dictionary.put("max_level_info_label", _resources.getString(R.string.max_level_info_label));
            _dictionary.put("update_level_info_label", _resources.getString(R.string.update_level_info_label));
            _dictionary.put("reboot_level_info_label", _resources.getString(R.string.reboot_level_info_label));
            _dictionary.put("feature_trial_left_label", _resources.getString(R.string.feature_trial_left_label));
            // The key global and the ru-prefixed keys are used as they stand. Several stems have
            // numbered children, such as ru_ba_0 and ru_ba_1 under ru_ba. The children are
            // separate entries, and looking up a parent key does not return them.
            _dictionary.put("global", _resources.getString(R.string.global));
            // The bare key ru is stored alongside ru_0 through ru_7, eight numbered keys in all;
            // ru_8 is not stored.
            _dictionary.put("ru", _resources.getString(R.string.ru));
            _dictionary.put("ru_0", _resources.getString(R.string.ru_0));
            _dictionary.put("ru_1", _resources.getString(R.string.ru_1));
            _dictionary.put("ru_2", _resources.getString(R.string.ru_2));
            _dictionary.put("ru_3", _resources.getString(R.string.ru_3));
            _dictionary.put("ru_4", _resources.getString(R.string.ru_4));
            _dictionary.put("ru_5", _resources.getString(R.string.ru_5));
            _dictionary.put("ru_6", _resources.getString(R.string.ru_6));
            _dictionary.put("ru_7", _resources.getString(R.string.ru_7));
            // The stems after this point are independent keys. Their order has no effect on
            // lookup, because a Hashtable keeps no insertion order.
            _dictionary.put("ru_ad", _resources.getString(R.string.ru_ad));
            _dictionary.put("ru_ba", _resources.getString(R.string.ru_ba));
            _dictionary.put("ru_ba_0", _resources.getString(R.string.ru_ba_0));
            _dictionary.put("ru_ba_1", _resources.getString(R.string.ru_ba_1));
            _dictionary.put("ru_bu", _resources.getString(R.string.ru_bu));
            _dictionary.put("ru_al", _resources.getString(R.string.ru_al));
            _dictionary.put("ru_da", _resources.getString(R.string.ru_da));
            _dictionary.put("ru_in", _resources.getString(R.string.ru_in));
            _dictionary.put("ru_kb", _resources.getString(R.string.ru_kb));
            _dictionary.put("ru_kl", _resources.getString(R.string.ru_kl));
            _dictionary.put("ru_kc", _resources.getString(R.string.ru_kc));
            _dictionary.put("ru_kr", _resources.getString(R.string.ru_kr));
            _dictionary.put("ru_ko", _resources.getString(R.string.ru_ko));
            _dictionary.put("ru_me", _resources.getString(R.string.ru_me));
            _dictionary.put("ru_mo", _resources.getString(R.string.ru_mo));
            _dictionary.put("ru_sa", _resources.getString(R.string.ru_sa));
            _dictionary.put("ru_se", _resources.getString(R.string.ru_se));
            _dictionary.put("ru_ta", _resources.getString(R.string.ru_ta));
            _dictionary.put("ru_ty", _resources.getString(R.string.ru_ty));
            _dictionary.put("ru_ud", _resources.getString(R.string.ru_ud));
            _dictionary.put("ru_kk", _resources.getString(R.string.ru_kk));
            _dictionary.put("ru_cu", _resources.getString(R.string.ru_cu));
            _dictionary.put("ru_alt", _resources.getString(R.string.ru_alt));
            _dictionary.put("ru_kda", _resources.getString(R.string.ru_kda));
            _dictionary.put("ru_kya", _resources.getString(R.string.ru_kya));
            _dictionary.put("ru_kya_0", _resources.getString(R.string.ru_kya_0));
            _dictionary.put("ru_kya_1", _resources.getString(R.string.ru_kya_1));
            _dictionary.put("ru_kya_2", _resources.getString(R.string.ru_kya_2));
            _dictionary.put("ru_pri", _resources.getString(R.string.ru_pri));
            _dictionary.put("ru_sta", _resources.getString(R.string.ru_sta));
            _dictionary.put("ru_kha", _resources.getString(R.string.ru_kha));
            _dictionary.put("ru_amu", _resources.getString(R.string.ru_amu));
            _dictionary.put("ru_ark", _resources.getString(R.string.ru_ark));
            _dictionary.put("ru_ast", _resources.getString(R.string.ru_ast));
            _dictionary.put("ru_bel", _resources.getString(R.string.ru_bel));
            _dictionary.put("ru_bry", _resources.getString(R.string.ru_bry));
            _dictionary.put("ru_vla", _resources.getString(R.string.ru_vla));
            _dictionary.put("ru_vgg", _resources.getString(R.string.ru_vgg));
            _dictionary.put("ru_vlg", _resources.getString(R.string.ru_vlg));
            _dictionary.put("ru_vor", _resources.getString(R.string.ru_vor));
            _dictionary.put("ru_iva", _resources.getString(R.string.ru_iva));
            _dictionary.put("ru_irk", _resources.getString(R.string.ru_irk));
            _dictionary.put("ru_irk_0", _resources.getString(R.string.ru_irk_0));
            _dictionary.put("ru_irk_1", _resources.getString(R.string.ru_irk_1));
            _dictionary.put("ru_kgd", _resources.getString(R.string.ru_kgd));
            _dictionary.put("ru_klu", _resources.getString(R.string.ru_klu));
            _dictionary.put("ru_kam", _resources.getString(R.string.ru_kam));
            _dictionary.put("ru_kam_0", _resources.getString(R.string.ru_kam_0));
            _dictionary.put("ru_kam_1", _resources.getString(R.string.ru_kam_1));
            _dictionary.put("ru_kem", _resources.getString(R.string.ru_kem));
            _dictionary.put("ru_kir", _resources.getString(R.string.ru_kir));
            _dictionary.put("ru_kos", _resources.getString(R.string.ru_kos));
            _dictionary.put("ru_kgn", _resources.getString(R.string.ru_kgn));
            _dictionary.put("ru_krs", _resources.getString(R.string.ru_krs));
            _dictionary.put("ru_len", _resources.getString(R.string.ru_len));
            _dictionary.put("ru_lip", _resources.getString(R.string.ru_lip));
            _dictionary.put("ru_mag", _resources.getString(R.string.ru_mag));
            _dictionary.put("ru_mos", _resources.getString(R.string.ru_mos));
            _dictionary.put("ru_mur", _resources.getString(R.string.ru_mur));
            _dictionary.put("ru_niz", _resources.getString(R.string.ru_niz));
            _dictionary.put("ru_ngr", _resources.getString(R.string.ru_ngr));
            _dictionary.put("ru_nvs", _resources.getString(R.string.ru_nvs));
            _dictionary.put("ru_oms", _resources.getString(R.string.ru_oms));
            _dictionary.put("ru_ore", _resources.getString(R.string.ru_ore));
            _dictionary.put("ru_orl", _resources.getString(R.string.ru_orl));
            _dictionary.put("ru_pnz", _resources.getString(R.string.ru_pnz));
            _dictionary.put("ru_per", _resources.getString(R.string.ru_per));
            _dictionary.put("ru_per_0", _resources.getString(R.string.ru_per_0));
            _dictionary.put("ru_per_1", _resources.getString(R.string.ru_per_1));
            _dictionary.put("ru_psk", _resources.getString(R.string.ru_psk));
            _dictionary.put("ru_ros", _resources.getString(R.string.ru_ros));
            _dictionary.put("ru_rya", _resources.getString(R.string.ru_rya));
            _dictionary.put("ru_sam", _resources.getString(R.string.ru_sam));
            _dictionary.put("ru_sar", _resources.getString(R.string.ru_sar));
            _dictionary.put("ru_sak", _resources.getString(R.string.ru_sak));
            _dictionary.put("ru_sve", _resources.getString(R.string.ru_sve));
            _dictionary.put("ru_smo", _resources.getString(R.string.ru_smo));
            _dictionary.put("ru_tam", _resources.getString(R.string.ru_tam));
            _dictionary.put("ru_tve", _resources.getString(R.string.ru_tve));
            _dictionary.put("ru_tom", _resources.getString(R.string.ru_tom));
            _dictionary.put("ru_tul", _resources.getString(R.string.ru_tul));
            _dictionary.put("ru_tyu", _resources.getString(R.string.ru_tyu));
            _dictionary.put("ru_uly", _resources.getString(R.string.ru_uly));
            _dictionary.put("ru_che", _resources.getString(R.string.ru_che));
            _dictionary.put("ru_zab", _resources.getString(R.string.ru_zab));
            _dictionary.put("ru_zab_0", _resources.getString(R.string.ru_zab_0));
            _dictionary.put("ru_zab_1", _resources.getString(R.string.ru_zab_1));
            _dictionary.put("ru_yar", _resources.getString(R.string.ru_yar));
            _dictionary.put("ru_mow", _resources.getString(R.string.ru_mow));
            _dictionary.put("ru_spe", _resources.getString(R.string.ru_spe));
            _dictionary.put("ru_yev", _resources.getString(R.string.ru_yev));
            _dictionary.put("ru_cr", _resources.getString(R.string.ru_cr));
            _dictionary.put("ru_nen", _resources.getString(R.string.ru_nen));
            _dictionary.put("ru_khm", _resources.getString(R.string.ru_khm));
            _dictionary.put("ru_chu", _resources.getString(R.string.ru_chu));
            _dictionary.put("ru_yan", _resources.getString(R.string.ru_yan));
            _dictionary.put("ru_sev", _resources.getString(R.string.ru_sev));
            _dictionary.put("ru_ce", _resources.getString(R.string.ru_ce));
            // Marker-table units and prefixes. These unit keys are separate from the general
            // MHz_label, dB_label and dBm_label further down, so changing one resource leaves the
            // other unchanged.
            _dictionary.put("marker_table_MHz_label", _resources.getString(R.string.marker_table_MHz_label));
            _dictionary.put("marker_table_dB_label", _resources.getString(R.string.marker_table_dB_label));
            _dictionary.put("marker_table_dBm_label", _resources.getString(R.string.marker_table_dBm_label));
            _dictionary.put("marker_table_short_prefix", _resources.getString(R.string.marker_table_short_prefix));
            _dictionary.put("marker_table_base_short_prefix", _resources.getString(R.string.marker_table_base_short_prefix));
            _dictionary.put("marker_table_delta_short_prefix", _resources.getString(R.string.marker_table_delta_short_prefix));
            // Value formats for frequency, amplitude and voltage. amplitude_value_format_1 and _2
            // are distinct keys, so selecting by numeric suffix works only for no suffix, 1 or 2,
            // and any other suffix returns the empty string.
            _dictionary.put("frequency_value_format", _resources.getString(R.string.frequency_value_format));
            _dictionary.put("amplitude_value_format", _resources.getString(R.string.amplitude_value_format));
            _dictionary.put("voltage_value_format", _resources.getString(R.string.voltage_value_format));
            _dictionary.put("amplitude_value_format_1", _resources.getString(R.string.amplitude_value_format_1));
            _dictionary.put("amplitude_value_format_2", _resources.getString(R.string.amplitude_value_format_2));
            // Header texts for loaded files: one for general files and, a few entries down, one
            // for frequency-merge files.
            _dictionary.put("loaded_file_app_header", _resources.getString(R.string.loaded_file_app_header));
            // Font entries are stored as text, not as Typeface objects. Turning them into fonts
            // happens wherever the result of getString is used.
            _dictionary.put("menu_button_label_font", _resources.getString(R.string.menu_button_label_font));
            _dictionary.put("graph_info_label_font", _resources.getString(R.string.graph_info_label_font));
            _dictionary.put("graph_region_label_font", _resources.getString(R.string.graph_region_label_font));
            _dictionary.put("graph_markers_label_font", _resources.getString(R.string.graph_markers_label_font));
            _dictionary.put("graph_markers_table_label_font", _resources.getString(R.string.graph_markers_table_label_font));
            _dictionary.put("graph_grid_label_font", _resources.getString(R.string.graph_grid_label_font));
            _dictionary.put("loaded_frequency_merge_file_app_header", _resources.getString(R.string.loaded_frequency_merge_file_app_header));
            // CSV templates: head lines and value-line patterns for spectrum, regions, frequency
            // merges and traces. They are returned raw, so this class leaves any placeholders and
            // separators inside them untouched.
            _dictionary.put("csv_head", _resources.getString(R.string.csv_head));
            _dictionary.put("csv_spectrum_information", _resources.getString(R.string.csv_spectrum_information));
            _dictionary.put("csv_regions_head", _resources.getString(R.string.csv_regions_head));
            _dictionary.put("csv_regions_value_line", _resources.getString(R.string.csv_regions_value_line));
            _dictionary.put("csv_frequency_merge_head", _resources.getString(R.string.csv_frequency_merge_head));
            _dictionary.put("csv_frequency_merge_value_line", _resources.getString(R.string.csv_frequency_merge_value_line));
            _dictionary.put("csv_spectrum_trace_head", _resources.getString(R.string.csv_spectrum_trace_head));
            _dictionary.put("csv_spectrum_trace_value_line", _resources.getString(R.string.csv_spectrum_trace_value_line));
            // Tracking generator preset templates, laid out like the CSV group above, with head
            // and value-line keys for frequency merges and normalization.
            _dictionary.put("tracking_generator_preset_head", _resources.getString(R.string.tracking_generator_preset_head));
            _dictionary.put("tracking_generator_preset_spectrum_information", _resources.getString(R.string.tracking_generator_preset_spectrum_information));
            _dictionary.put("tracking_generator_preset_frequency_merge_head", _resources.getString(R.string.tracking_generator_preset_frequency_merge_head));
            _dictionary.put("tracking_generator_preset_frequency_merge_value_line", _resources.getString(R.string.tracking_generator_preset_frequency_merge_value_line));
            _dictionary.put("tracking_generator_preset_normalization_head", _resources.getString(R.string.tracking_generator_preset_normalization_head));
            _dictionary.put("tracking_generator_preset_normalization_value_line", _resources.getString(R.string.tracking_generator_preset_normalization_value_line));
            // Short axis and setting labels for the graph overlay. Each is a separate key with no
            // shared prefix.
            _dictionary.put("ref_label", _resources.getString(R.string.ref_label));
            _dictionary.put("att_label", _resources.getString(R.string.att_label));
            _dictionary.put("ref_offset_label", _resources.getString(R.string.ref_offset_label));
            _dictionary.put("scale_label", _resources.getString(R.string.scale_label));
            _dictionary.put("frequency_offset_label", _resources.getString(R.string.frequency_offset_label));
            _dictionary.put("start_label", _resources.getString(R.string.start_label));
            _dictionary.put("span_label", _resources.getString(R.string.span_label));
            _dictionary.put("center_label", _resources.getString(R.string.center_label));
            _dictionary.put("rbw_label", _resources.getString(R.string.rbw_label));
            _dictionary.put("stop_label", _resources.getString(R.string.stop_label));
            _dictionary.put("swp_label", _resources.getString(R.string.swp_label));
            // Device selection and Bluetooth connection texts. The unable_to_connect variants for
            // standard and custom devices are separate keys.
            _dictionary.put("scanning", _resources.getString(R.string.scanning));
            _dictionary.put("select_device", _resources.getString(R.string.select_device));
            _dictionary.put("license_activity_label", _resources.getString(R.string.license_activity_label));
            _dictionary.put("none_paired", _resources.getString(R.string.none_paired));
            _dictionary.put("none_found", _resources.getString(R.string.none_found));
            _dictionary.put("title_known_devices", _resources.getString(R.string.title_known_devices));
            _dictionary.put("title_paired_devices", _resources.getString(R.string.title_paired_devices));
            _dictionary.put("title_other_devices", _resources.getString(R.string.title_other_devices));
            _dictionary.put("button_scan", _resources.getString(R.string.button_scan));
            _dictionary.put("bluetooth_is_not_available", _resources.getString(R.string.bluetooth_is_not_available));
            _dictionary.put("unable_to_connect_device", _resources.getString(R.string.unable_to_connect_device));
            _dictionary.put("unable_to_connect_custom_device", _resources.getString(R.string.unable_to_connect_custom_device));
            _dictionary.put("device_connection_was_lost", _resources.getString(R.string.device_connection_was_lost));
            _dictionary.put("connected_to_label", _resources.getString(R.string.connected_to_label));
            // Texts for the dialog shown when the latest version is in use: title, message and
            // button text each have their own key under a shared prefix.
            _dictionary.put("latest_version_using_dialog_title", _resources.getString(R.string.latest_version_using_dialog_title));
            _dictionary.put("latest_version_using_dialog_message", _resources.getString(R.string.latest_version_using_dialog_message));
            _dictionary.put("latest_version_using_dialog_button_text", _resources.getString(R.string.latest_version_using_dialog_button_text));
            _dictionary.put("generator_calibration_level_error", _resources.getString(R.string.generator_calibration_level_error));
            // Unit labels from Hz to GHz, plus dB, dBm, time and volt labels. These keys keep the
            // unit's usual capitals, so MHz_label matches while mhz_label misses; mhz_info_label a
            // few entries down is a different key.
            _dictionary.put("Hz_label", _resources.getString(R.string.Hz_label));
            _dictionary.put("kHz_label", _resources.getString(R.string.kHz_label));
            _dictionary.put("MHz_label", _resources.getString(R.string.MHz_label));
            _dictionary.put("GHz_label", _resources.getString(R.string.GHz_label));
            _dictionary.put("dB_label", _resources.getString(R.string.dB_label));
            _dictionary.put("dBm_label", _resources.getString(R.string.dBm_label));
            _dictionary.put("min_label", _resources.getString(R.string.min_label));
            _dictionary.put("sec_label", _resources.getString(R.string.sec_label));
            _dictionary.put("V_label", _resources.getString(R.string.V_label));
            // The _int variants are distinct keys from db_info_label, so integer and non-integer
            // displays read different text.
            _dictionary.put("db_info_label", _resources.getString(R.string.db_info_label));
            _dictionary.put("db_info_label_int", _resources.getString(R.string.db_info_label_int));
            _dictionary.put("dbm_info_label_int", _resources.getString(R.string.dbm_info_label_int));
            _dictionary.put("mhz_info_label", _resources.getString(R.string.mhz_info_label));
            _dictionary.put("swp_info_label", _resources.getString(R.string.swp_info_label));
            _dictionary.put("swp_time_info_label", _resources.getString(R.string.swp_time_info_label));
            _dictionary.put("swp_points_info_label", _resources.getString(R.string.swp_points_info_label));
            _dictionary.put("rbw_info_label", _resources.getString(R.string.rbw_info_label));
            _dictionary.put("swp_short_info_label", _resources.getString(R.string.swp_short_info_label));
            // Number format patterns for integers, signed floats and positive floats, plus a
            // concatenation pattern. All are raw pattern text, applied by whichever formatter the
            // caller uses.
            _dictionary.put("integer_format_pattern", _resources.getString(R.string.integer_format_pattern));
            _dictionary.put("float_format_pattern", _resources.getString(R.string.float_format_pattern));
            _dictionary.put("positive_float_format_pattern", _resources.getString(R.string.positive_float_format_pattern));
            _dictionary.put("string_concat_pattern", _resources.getString(R.string.string_concat_pattern));
            // Default directory name as text. This class neither checks that the directory exists
            // nor creates it.
            _dictionary.put("default_dir", _resources.getString(R.string.default_dir));
            // Menu captions with CamelCase keys start here and run through the advanced and
            // calibration menus. They differ from the snake_case keys above only in style, and
            // both styles live in the same table.
            _dictionary.put("Frequency", _resources.getString(R.string.Frequency));
            _dictionary.put("Center", _resources.getString(R.string.Center));
            _dictionary.put("Span", _resources.getString(R.string.Span));
            _dictionary.put("Start", _resources.getString(R.string.Start));
            _dictionary.put("Stop", _resources.getString(R.string.Stop));
            _dictionary.put("FrequencyOffset", _resources.getString(R.string.FrequencyOffset));
            // Region menu captions. The Region* item captions are separate keys from the
            // region_*_label keys used in the region edit form further down.
            _dictionary.put("Regions", _resources.getString(R.string.Regions));
            _dictionary.put("ShowRegions", _resources.getString(R.string.ShowRegions));
            _dictionary.put("RegionsLocation", _resources.getString(R.string.RegionsLocation));
            _dictionary.put("AddRegion", _resources.getString(R.string.AddRegion));
            _dictionary.put("RemoveAllRegions", _resources.getString(R.string.RemoveAllRegions));
            _dictionary.put("RegionSettings", _resources.getString(R.string.RegionSettings));
            _dictionary.put("RegionCopy", _resources.getString(R.string.RegionCopy));
            _dictionary.put("RegionRemove", _resources.getString(R.string.RegionRemove));
            _dictionary.put("RegionTitle", _resources.getString(R.string.RegionTitle));
            _dictionary.put("RegionCenter", _resources.getString(R.string.RegionCenter));
            _dictionary.put("RegionSpan", _resources.getString(R.string.RegionSpan));
            _dictionary.put("RegionStart", _resources.getString(R.string.RegionStart));
            _dictionary.put("RegionStop", _resources.getString(R.string.RegionStop));
            _dictionary.put("RegionColor", _resources.getString(R.string.RegionColor));
            // Frequency merge captions. Unload_FrequencyMergesFile mixes an underscore into the
            // CamelCase style and must be looked up with exactly that spelling.
            _dictionary.put("FrequencyMerges", _resources.getString(R.string.FrequencyMerges));
            _dictionary.put("FrequencyMergesRootDirectory", _resources.getString(R.string.FrequencyMergesRootDirectory));
            _dictionary.put("CreateFrequencyMergesFile", _resources.getString(R.string.CreateFrequencyMergesFile));
            _dictionary.put("Unload_FrequencyMergesFile", _resources.getString(R.string.Unload_FrequencyMergesFile));
            _dictionary.put("FrequencyMergesSplitView", _resources.getString(R.string.FrequencyMergesSplitView));
            _dictionary.put("FrequencyMergesSplitRefLevel", _resources.getString(R.string.FrequencyMergesSplitRefLevel));
            _dictionary.put("FrequencyMergeRemove", _resources.getString(R.string.FrequencyMergeRemove));
            _dictionary.put("FrequencyMergeTitle", _resources.getString(R.string.FrequencyMergeTitle));
            _dictionary.put("FrequencyMergeRegions", _resources.getString(R.string.FrequencyMergeRegions));
            _dictionary.put("FrequencyMergeAddRangeButton", _resources.getString(R.string.FrequencyMergeAddRangeButton));
            _dictionary.put("FrequencyMergeRangeStart", _resources.getString(R.string.FrequencyMergeRangeStart));
            _dictionary.put("FrequencyMergeRangeStop", _resources.getString(R.string.FrequencyMergeRangeStop));
            _dictionary.put("FrequencyMergeAddRangeShort", _resources.getString(R.string.FrequencyMergeAddRangeShort));
            _dictionary.put("FrequencyMergeAddRangeCancel", _resources.getString(R.string.FrequencyMergeAddRangeCancel));
            // Amplitude menu captions. AmplitudeStepValueForBP is a separate key from
            // AmplitudeStepValue, so the BP variant needs its own resource text.
            _dictionary.put("Amplitude", _resources.getString(R.string.Amplitude));
            _dictionary.put("AmplitudeRefLevel", _resources.getString(R.string.AmplitudeRefLevel));
            _dictionary.put("AmplitudeScale", _resources.getString(R.string.AmplitudeScale));
            _dictionary.put("AmplitudeStepValue", _resources.getString(R.string.AmplitudeStepValue));
            _dictionary.put("AmplitudeStepValueForBP", _resources.getString(R.string.AmplitudeStepValueForBP));
            _dictionary.put("AmplitudeStep", _resources.getString(R.string.AmplitudeStep));
            _dictionary.put("RefOffset", _resources.getString(R.string.RefOffset));
            // Generator and tracking generator captions, including separate keys for starting,
            // stopping and resetting normalization.
            _dictionary.put("Generator", _resources.getString(R.string.Generator));
            _dictionary.put("GeneratorIsOn", _resources.getString(R.string.GeneratorIsOn));
            _dictionary.put("TrackingGeneratorWorking", _resources.getString(R.string.TrackingGeneratorWorking));
            _dictionary.put("TrackingGenerator", _resources.getString(R.string.TrackingGenerator));
            _dictionary.put("TrackingGeneratorMeasurementType", _resources.getString(R.string.TrackingGeneratorMeasurementType));
            _dictionary.put("TrackingGeneratorByPoint", _resources.getString(R.string.TrackingGeneratorByPoint));
            _dictionary.put("TrackingGeneratorFrequency", _resources.getString(R.string.TrackingGeneratorFrequency));
            _dictionary.put("AnalyzerAttenuationForNormalizedTracking", _resources.getString(R.string.AnalyzerAttenuationForNormalizedTracking));
            _dictionary.put("AnalyzerAttenuationForTracking", _resources.getString(R.string.AnalyzerAttenuationForTracking));
            _dictionary.put("TrackingGeneratorAmplitude", _resources.getString(R.string.TrackingGeneratorAmplitude));
            _dictionary.put("NormalizeTrackingGenerator", _resources.getString(R.string.NormalizeTrackingGenerator));
            _dictionary.put("StopNormalizingTrackingGenerator", _resources.getString(R.string.StopNormalizingTrackingGenerator));
            _dictionary.put("ResetNormalizeTrackingGenerator", _resources.getString(R.string.ResetNormalizeTrackingGenerator));
            _dictionary.put("RestartTrackingGenerator", _resources.getString(R.string.RestartTrackingGenerator));
            _dictionary.put("ShowRelativePowerInMarkerTable", _resources.getString(R.string.ShowRelativePowerInMarkerTable));
            // S11 calibration captions: start, stop and reset for each of short, open and load,
            // nine keys in all, followed by one key for resetting all tracking generator
            // calibrations.
            _dictionary.put("S11StartShortCalibration", _resources.getString(R.string.S11StartShortCalibration));
            _dictionary.put("S11StopShortCalibration", _resources.getString(R.string.S11StopShortCalibration));
            _dictionary.put("S11ResetShortCalibration", _resources.getString(R.string.S11ResetShortCalibration));
            _dictionary.put("S11StartOpenCalibration", _resources.getString(R.string.S11StartOpenCalibration));
            _dictionary.put("S11StopOpenCalibration", _resources.getString(R.string.S11StopOpenCalibration));
            _dictionary.put("S11ResetOpenCalibration", _resources.getString(R.string.S11ResetOpenCalibration));
            _dictionary.put("S11StartLoadCalibration", _resources.getString(R.string.S11StartLoadCalibration));
            _dictionary.put("S11StopLoadCalibration", _resources.getString(R.string.S11StopLoadCalibration));
            _dictionary.put("S11ResetLoadCalibration", _resources.getString(R.string.S11ResetLoadCalibration));
            _dictionary.put("ResetAllTrackingGeneratorCalibrations", _resources.getString(R.string.ResetAllTrackingGeneratorCalibrations));
            // Tracking generator preset captions. Their root directory key is distinct from
            // PresetRootDirectory and RegionRootDirectory in the file menu group.
            _dictionary.put("TrackingGeneratorPresets", _resources.getString(R.string.TrackingGeneratorPresets));
            _dictionary.put("TrackingGeneratorPresetRootDirectory", _resources.getString(R.string.TrackingGeneratorPresetRootDirectory));
            _dictionary.put("SaveTrackingGeneratorPreset", _resources.getString(R.string.SaveTrackingGeneratorPreset));
            // Marker and peak captions. Peak, SignalTrack and MultiPeak each have a single title
            // and an auto title, keyed by the SingleTitle and AutoTitle suffixes.
            _dictionary.put("Markers", _resources.getString(R.string.Markers));
            _dictionary.put("ShowMarkers", _resources.getString(R.string.ShowMarkers));
            _dictionary.put("MarkerViewStyle", _resources.getString(R.string.MarkerViewStyle));
            _dictionary.put("MarkerType", _resources.getString(R.string.MarkerType));
            _dictionary.put("AddMarker", _resources.getString(R.string.AddMarker));
            _dictionary.put("RemoveAllMarkers", _resources.getString(R.string.RemoveAllMarkers));
            _dictionary.put("PeakSearch", _resources.getString(R.string.PeakSearch));
            _dictionary.put("Peak", _resources.getString(R.string.Peak));
            _dictionary.put("PeakSingleTitle", _resources.getString(R.string.PeakSingleTitle));
            _dictionary.put("PeakAutoTitle", _resources.getString(R.string.PeakAutoTitle));
            _dictionary.put("SignalTrack", _resources.getString(R.string.SignalTrack));
            _dictionary.put("SignalTrackSingleTitle", _resources.getString(R.string.SignalTrackSingleTitle));
            _dictionary.put("SignalTrackAutoTitle", _resources.getString(R.string.SignalTrackAutoTitle));
            _dictionary.put("MultiPeakNumber", _resources.getString(R.string.MultiPeakNumber));
            _dictionary.put("MultiPeak", _resources.getString(R.string.MultiPeak));
            _dictionary.put("MultiPeakSingleTitle", _resources.getString(R.string.MultiPeakSingleTitle));
            _dictionary.put("MultiPeakAutoTitle", _resources.getString(R.string.MultiPeakAutoTitle));
            // Trace captions with three numbered buttons, TraceButton0 to TraceButton2;
            // TraceButton3 is not stored and returns the empty string.
            _dictionary.put("Trace", _resources.getString(R.string.Trace));
            _dictionary.put("TraceButton0", _resources.getString(R.string.TraceButton0));
            _dictionary.put("TraceButton1", _resources.getString(R.string.TraceButton1));
            _dictionary.put("TraceButton2", _resources.getString(R.string.TraceButton2));
            _dictionary.put("TracingType", _resources.getString(R.string.TracingType));
            // Average, max hold, min hold and spreading power each have a caption plus RunTitle
            // and StopTitle keys, three keys per mode and twelve in all.
            _dictionary.put("Average", _resources.getString(R.string.Average));
            _dictionary.put("AverageRunTitle", _resources.getString(R.string.AverageRunTitle));
            _dictionary.put("AverageStopTitle", _resources.getString(R.string.AverageStopTitle));
            _dictionary.put("MaxHold", _resources.getString(R.string.MaxHold));
            _dictionary.put("MaxHoldRunTitle", _resources.getString(R.string.MaxHoldRunTitle));
            _dictionary.put("MaxHoldStopTitle", _resources.getString(R.string.MaxHoldStopTitle));
            _dictionary.put("MinHold", _resources.getString(R.string.MinHold));
            _dictionary.put("MinHoldRunTitle", _resources.getString(R.string.MinHoldRunTitle));
            _dictionary.put("MinHoldStopTitle", _resources.getString(R.string.MinHoldStopTitle));
            _dictionary.put("SpreadingPower", _resources.getString(R.string.SpreadingPower));
            _dictionary.put("SpreadingPowerRunTitle", _resources.getString(R.string.SpreadingPowerRunTitle));
            _dictionary.put("SpreadingPowerStopTitle", _resources.getString(R.string.SpreadingPowerStopTitle));
            // View settings and device stand-by captions. UseDeviceStandBy and
            // DeviceStandByTimeOut are menu captions, separate from the stand-by command pairs
            // earlier.
            _dictionary.put("ViewSettings", _resources.getString(R.string.ViewSettings));
            _dictionary.put("Language", _resources.getString(R.string.Language));
            _dictionary.put("ShowLeftPanelOnSplitView", _resources.getString(R.string.ShowLeftPanelOnSplitView));
            _dictionary.put("ShowBottomPanelOnSplitView", _resources.getString(R.string.ShowBottomPanelOnSplitView));
            _dictionary.put("ShowVerticalGridLines", _resources.getString(R.string.ShowVerticalGridLines));
            _dictionary.put("ShowHorizontalGridLines", _resources.getString(R.string.ShowHorizontalGridLines));
            _dictionary.put("RenderingType", _resources.getString(R.string.RenderingType));
            _dictionary.put("UseDeviceStandBy", _resources.getString(R.string.UseDeviceStandBy));
            _dictionary.put("DeviceStandByTimeOut", _resources.getString(R.string.DeviceStandByTimeOut));
            _dictionary.put("BluetoothAutoReconnect", _resources.getString(R.string.BluetoothAutoReconnect));
            // File menu captions for presets, regions presets and data files, each with its own
            // root directory key and its own save or reset caption.
            _dictionary.put("FileMenu", _resources.getString(R.string.FileMenu));
            _dictionary.put("Presets", _resources.getString(R.string.Presets));
            _dictionary.put("PresetRootDirectory", _resources.getString(R.string.PresetRootDirectory));
            _dictionary.put("SavePreset", _resources.getString(R.string.SavePreset));
            _dictionary.put("ResetPresetFile", _resources.getString(R.string.ResetPresetFile));
            _dictionary.put("RegionsPresets", _resources.getString(R.string.RegionsPresets));
            _dictionary.put("RegionRootDirectory", _resources.getString(R.string.RegionRootDirectory));
            _dictionary.put("SaveRegionsFile", _resources.getString(R.string.SaveRegionsFile));
            _dictionary.put("ResetRegionsFile", _resources.getString(R.string.ResetRegionsFile));
            _dictionary.put("DataFileMenu", _resources.getString(R.string.DataFileMenu));
            _dictionary.put("FileRootDirectory", _resources.getString(R.string.FileRootDirectory));
            _dictionary.put("ShowPhantomSignal", _resources.getString(R.string.ShowPhantomSignal));
            _dictionary.put("SaveFile", _resources.getString(R.string.SaveFile));
            // Messages, features store, about and advanced captions. FeaturesStoreEMail is stored
            // as text like the rest, with no validation here.
            _dictionary.put("MessagesMenu", _resources.getString(R.string.MessagesMenu));
            _dictionary.put("RefreshMessages", _resources.getString(R.string.RefreshMessages));
            _dictionary.put("FeaturesStoreMenu", _resources.getString(R.string.FeaturesStoreMenu));
            _dictionary.put("FeaturesStoreEMail", _resources.getString(R.string.FeaturesStoreEMail));
            _dictionary.put("AboutMenu", _resources.getString(R.string.AboutMenu));
            _dictionary.put("Advanced", _resources.getString(R.string.Advanced));
            // Diagnostics captions. The button keys carry suffixes 0 and 1 for each of the three
            // kinds, six button keys in all. The tracking generator keys use Diagnostic without
            // the trailing s, and that spelling must be matched exactly.
            _dictionary.put("DiagnosticsMenu", _resources.getString(R.string.DiagnosticsMenu));
            _dictionary.put("DiagnosticsConsole", _resources.getString(R.string.DiagnosticsConsole));
            _dictionary.put("ClearDiagnosticsConsoleButton", _resources.getString(R.string.ClearDiagnosticsConsoleButton));
            _dictionary.put("DiagnosticsButton0", _resources.getString(R.string.DiagnosticsButton0));
            _dictionary.put("DiagnosticsButton1", _resources.getString(R.string.DiagnosticsButton1));
            _dictionary.put("TrackingGeneratorDiagnosticButton0", _resources.getString(R.string.TrackingGeneratorDiagnosticButton0));
            _dictionary.put("TrackingGeneratorDiagnosticButton1", _resources.getString(R.string.TrackingGeneratorDiagnosticButton1));
            _dictionary.put("TrackingGeneratorLockDiagnosticButton0", _resources.getString(R.string.TrackingGeneratorLockDiagnosticButton0));
            _dictionary.put("TrackingGeneratorLockDiagnosticButton1", _resources.getString(R.string.TrackingGeneratorLockDiagnosticButton1));
            // Analyzer settings captions covering RBW, stepping, sample counts, timeouts and test
            // toggles. RBWDivider and RBW are separate keys.
            _dictionary.put("AnalyzerSettings", _resources.getString(R.string.AnalyzerSettings));
            _dictionary.put("FrequencyGenerator", _resources.getString(R.string.FrequencyGenerator));
            _dictionary.put("IntermediateFrequencyForAnalyzer", _resources.getString(R.string.IntermediateFrequencyForAnalyzer));
            _dictionary.put("RBW", _resources.getString(R.string.RBW));
            _dictionary.put("RBWDivider", _resources.getString(R.string.RBWDivider));
            _dictionary.put("MeteringStep", _resources.getString(R.string.MeteringStep));
            _dictionary.put("SamplesCountAutoMode", _resources.getString(R.string.SamplesCountAutoMode));
            _dictionary.put("SamplesCount", _resources.getString(R.string.SamplesCount));
            _dictionary.put("FrequencySetTimeOut", _resources.getString(R.string.FrequencySetTimeOut));
            _dictionary.put("AttenuationStart", _resources.getString(R.string.AttenuationStart));
            _dictionary.put("DataPrepare", _resources.getString(R.string.DataPrepare));
            _dictionary.put("UseOldScanAlgorithm", _resources.getString(R.string.UseOldScanAlgorithm));
            _dictionary.put("UseMaxValue", _resources.getString(R.string.UseMaxValue));
            _dictionary.put("TestMode", _resources.getString(R.string.TestMode));
            // Tracking generator settings captions. AttenuationStartForBP parallels
            // AttenuationStart in the analyzer group but is a separate key.
            _dictionary.put("TrackingGeneratorSettings", _resources.getString(R.string.TrackingGeneratorSettings));
            _dictionary.put("TrackingGeneratorFrequencyReSetting", _resources.getString(R.string.TrackingGeneratorFrequencyReSetting));
            _dictionary.put("IntermediateFrequencyForTrackingGenerator", _resources.getString(R.string.IntermediateFrequencyForTrackingGenerator));
            _dictionary.put("AttenuationStartForBP", _resources.getString(R.string.AttenuationStartForBP));
            _dictionary.put("UseGeneratorAutoOutputPower", _resources.getString(R.string.UseGeneratorAutoOutputPower));
            _dictionary.put("GeneratorOutputPower", _resources.getString(R.string.GeneratorOutputPower));
            // Calibration menu captions for the automatic modes, reference clock, ADC, amplitude,
            // generator and battery calibration, each area with its own start, write or reset
            // captions.
            _dictionary.put("Calibration", _resources.getString(R.string.Calibration));
            _dictionary.put("NoCalibrationMode", _resources.getString(R.string.NoCalibrationMode));
            _dictionary.put("AutoCalibration", _resources.getString(R.string.AutoCalibration));
            _dictionary.put("ShortAutoCalibration", _resources.getString(R.string.ShortAutoCalibration));
            _dictionary.put("CalibrationMeteringNumber", _resources.getString(R.string.CalibrationMeteringNumber));
            _dictionary.put("CalibrationSpan", _resources.getString(R.string.CalibrationSpan));
            _dictionary.put("CalibrationMeteringStep", _resources.getString(R.string.CalibrationMeteringStep));
            _dictionary.put("ReferenceClockCalibration", _resources.getString(R.string.ReferenceClockCalibration));
            _dictionary.put("ReferenceClockValue", _resources.getString(R.string.ReferenceClockValue));
            _dictionary.put("FrequencyForReferenceClockCalibration", _resources.getString(R.string.FrequencyForReferenceClockCalibration));
            _dictionary.put("ReferenceClockCalibrate", _resources.getString(R.string.ReferenceClockCalibrate));
            _dictionary.put("ReferenceClockCalibrationReset", _resources.getString(R.string.ReferenceClockCalibrationReset));
            // ADC calibration uses two points, each with a generator attenuation key and an
            // analyzer attenuation key, named Point1 and Point2.
            _dictionary.put("ADCCalibration", _resources.getString(R.string.ADCCalibration));
            _dictionary.put("ADCCalibrationFrequency", _resources.getString(R.string.ADCCalibrationFrequency));
            _dictionary.put("ADCCalibrationMechanicalAttenuation", _resources.getString(R.string.ADCCalibrationMechanicalAttenuation));
            _dictionary.put("ADCCalibrationPoint1GeneratorAttenuation", _resources.getString(R.string.ADCCalibrationPoint1GeneratorAttenuation));
            _dictionary.put("ADCCalibrationPoint1AnalyzerAttenuation", _resources.getString(R.string.ADCCalibrationPoint1AnalyzerAttenuation));
            _dictionary.put("ADCCalibrationPoint2GeneratorAttenuation", _resources.getString(R.string.ADCCalibrationPoint2GeneratorAttenuation));
            _dictionary.put("ADCCalibrationPoint2AnalyzerAttenuation", _resources.getString(R.string.ADCCalibrationPoint2AnalyzerAttenuation));
            _dictionary.put("CalibrateADC", _resources.getString(R.string.CalibrateADC));
            _dictionary.put("ADCCalibrationWrite", _resources.getString(R.string.ADCCalibrationWrite));
            _dictionary.put("ADCCalibrationReset", _resources.getString(R.string.ADCCalibrationReset));
            _dictionary.put("AmplitudeCalibration", _resources.getString(R.string.AmplitudeCalibration));
            _dictionary.put("Calibrate", _resources.getString(R.string.Calibrate));
            _dictionary.put("AnalyzerCalibrationAmplitudeList", _resources.getString(R.string.AnalyzerCalibrationAmplitudeList));
            _dictionary.put("CalibrationAttenuation", _resources.getString(R.string.CalibrationAttenuation));
            _dictionary.put("CalibrationWrite", _resources.getString(R.string.CalibrationWrite));
            _dictionary.put("AmplitudeAutoCalibration", _resources.getString(R.string.AmplitudeAutoCalibration));
            _dictionary.put("CalibrationReset", _resources.getString(R.string.CalibrationReset));
            _dictionary.put("GeneratorCalibrationMenu", _resources.getString(R.string.GeneratorCalibrationMenu));
            _dictionary.put("GeneratorCalibrationCurrentAttenuation", _resources.getString(R.string.GeneratorCalibrationCurrentAttenuation));
            _dictionary.put("GeneratorCalibrationAmplitudeList", _resources.getString(R.string.GeneratorCalibrationAmplitudeList));
            _dictionary.put("GeneratorCalibrationWrite", _resources.getString(R.string.GeneratorCalibrationWrite));
            _dictionary.put("GeneratorCalibrationReset", _resources.getString(R.string.GeneratorCalibrationReset));
            _dictionary.put("TrackingGeneratorGeneratorAutoCalibration", _resources.getString(R.string.TrackingGeneratorGeneratorAutoCalibration));
            _dictionary.put("BatteryVoltageCalibration", _resources.getString(R.string.BatteryVoltageCalibration));
            _dictionary.put("BatteryVoltageReferenceValue", _resources.getString(R.string.BatteryVoltageReferenceValue));
            _dictionary.put("BatteryVoltageCalibrate", _resources.getString(R.string.BatteryVoltageCalibrate));
            _dictionary.put("BatteryVoltageCalibrationReset", _resources.getString(R.string.BatteryVoltageCalibrationReset));
            // Voltage captions per device kind. The analyzer and generator have Bat, USB, 3V3 and
            // 5V0 keys. The six other kinds in this run have only Bat, USB and 3V3, so
            // TrackingGeneratorVoltage5V0, for example, returns the empty string.
            _dictionary.put("VoltageMenu", _resources.getString(R.string.VoltageMenu));
            _dictionary.put("AnalyzerVoltageBat", _resources.getString(R.string.AnalyzerVoltageBat));
            _dictionary.put("AnalyzerVoltageUSB", _resources.getString(R.string.AnalyzerVoltageUSB));
            _dictionary.put("AnalyzerVoltage3V3", _resources.getString(R.string.AnalyzerVoltage3V3));
            _dictionary.put("AnalyzerVoltage5V0", _resources.getString(R.string.AnalyzerVoltage5V0));
            _dictionary.put("GeneratorVoltageBat", _resources.getString(R.string.GeneratorVoltageBat));
            _dictionary.put("GeneratorVoltageUSB", _resources.getString(R.string.GeneratorVoltageUSB));
            _dictionary.put("GeneratorVoltage3V3", _resources.getString(R.string.GeneratorVoltage3V3));
            _dictionary.put("GeneratorVoltage5V0", _resources.getString(R.string.GeneratorVoltage5V0));
            _dictionary.put("TrackingGeneratorVoltageBat", _resources.getString(R.string.TrackingGeneratorVoltageBat));
            _dictionary.put("TrackingGeneratorVoltageUSB", _resources.getString(R.string.TrackingGeneratorVoltageUSB));
            _dictionary.put("TrackingGeneratorVoltage3V3", _resources.getString(R.string.TrackingGeneratorVoltage3V3));
            _dictionary.put("TrackingGeneratorBPVoltageBat", _resources.getString(R.string.TrackingGeneratorBPVoltageBat));
            _dictionary.put("TrackingGeneratorBPVoltageUSB", _resources.getString(R.string.TrackingGeneratorBPVoltageUSB));
            _dictionary.put("TrackingGeneratorBPVoltage3V3", _resources.getString(R.string.TrackingGeneratorBPVoltage3V3));
            _dictionary.put("TrackingGeneratorCalibratorVoltageBat", _resources.getString(R.string.TrackingGeneratorCalibratorVoltageBat));
            _dictionary.put("TrackingGeneratorCalibratorVoltageUSB", _resources.getString(R.string.TrackingGeneratorCalibratorVoltageUSB));
            _dictionary.put("TrackingGeneratorCalibratorVoltage3V3", _resources.getString(R.string.TrackingGeneratorCalibratorVoltage3V3));
            _dictionary.put("TrackingGeneratorWithoutAmplifierVoltageBat", _resources.getString(R.string.TrackingGeneratorWithoutAmplifierVoltageBat));
            _dictionary.put("TrackingGeneratorWithoutAmplifierVoltageUSB", _resources.getString(R.string.TrackingGeneratorWithoutAmplifierVoltageUSB));
            _dictionary.put("TrackingGeneratorWithoutAmplifierVoltage3V3", _resources.getString(R.string.TrackingGeneratorWithoutAmplifierVoltage3V3));
            _dictionary.put("UniversalDeviceVoltageBat", _resources.getString(R.string.UniversalDeviceVoltageBat));
            _dictionary.put("UniversalDeviceVoltageUSB", _resources.getString(R.string.UniversalDeviceVoltageUSB));
            _dictionary.put("UniversalDeviceVoltage3V3", _resources.getString(R.string.UniversalDeviceVoltage3V3));
            _dictionary.put("UniversalCalibratorDeviceVoltageBat", _resources.getString(R.string.UniversalCalibratorDeviceVoltageBat));
            _dictionary.put("UniversalCalibratorDeviceVoltageUSB", _resources.getString(R.string.UniversalCalibratorDeviceVoltageUSB));
            _dictionary.put("UniversalCalibratorDeviceVoltage3V3", _resources.getString(R.string.UniversalCalibratorDeviceVoltage3V3));
            // Manual calibration captions. The two manual ADC points use generator amplitude keys
            // where the automatic ADC captions above use attenuation keys.
            _dictionary.put("ManualCalibration", _resources.getString(R.string.ManualCalibration));
            _dictionary.put("ManualADCCalibration", _resources.getString(R.string.ManualADCCalibration));
            _dictionary.put("ADCCalibrationPoint1GeneratorAmplitude", _resources.getString(R.string.ADCCalibrationPoint1GeneratorAmplitude));
            _dictionary.put("ADCCalibrationPoint2GeneratorAmplitude", _resources.getString(R.string.ADCCalibrationPoint2GeneratorAmplitude));
            _dictionary.put("CalibrateADCPoint1", _resources.getString(R.string.CalibrateADCPoint1));
            _dictionary.put("CalibrateADCPoint2", _resources.getString(R.string.CalibrateADCPoint2));
            _dictionary.put("WriteADCCalibrationPoints", _resources.getString(R.string.WriteADCCalibrationPoints));
            _dictionary.put("ManualAmplitudeCalibration", _resources.getString(R.string.ManualAmplitudeCalibration));
            _dictionary.put("ManualGeneratorCalibration", _resources.getString(R.string.ManualGeneratorCalibration));
            _dictionary.put("ManualBatteryVoltageCalibration", _resources.getString(R.string.ManualBatteryVoltageCalibration));
            // Column titles for frequency lists: frequency, base amplitude and current amplitude.
            _dictionary.put("FrequencyListValueTitle", _resources.getString(R.string.FrequencyListValueTitle));
            _dictionary.put("FrequencyListBaseAmplitudeValueTitle", _resources.getString(R.string.FrequencyListBaseAmplitudeValueTitle));
            _dictionary.put("FrequencyListCurrentAmplitudeValueTitle", _resources.getString(R.string.FrequencyListCurrentAmplitudeValueTitle));
            // On-screen keypad labels for enter, delete and the unit keys. kHzKeyLabel and
            // kHz_label are different keys and can hold different text.
            _dictionary.put("enterKeyLabel", _resources.getString(R.string.enterKeyLabel));
            _dictionary.put("delKeyLabel", _resources.getString(R.string.delKeyLabel));
            _dictionary.put("kHzKeyLabel", _resources.getString(R.string.kHzKeyLabel));
            _dictionary.put("MHzKeyLabel", _resources.getString(R.string.MHzKeyLabel));
            _dictionary.put("GHzKeyLabel", _resources.getString(R.string.GHzKeyLabel));
            _dictionary.put("dBKeyLabel", _resources.getString(R.string.dBKeyLabel));
            _dictionary.put("dBmKeyLabel", _resources.getString(R.string.dBmKeyLabel));
            // Time formats for minutes, minutes with seconds, and seconds, returned as raw
            // patterns.
            _dictionary.put("min_time_value_format", _resources.getString(R.string.min_time_value_format));
            _dictionary.put("min_sec_time_value_format", _resources.getString(R.string.min_sec_time_value_format));
            _dictionary.put("sec_time_value_format", _resources.getString(R.string.sec_time_value_format));
            // File info panel labels. Regions have both a yes value key and a no value key, while
            // markers have only a yes value key, so file_info_including_markers_no_value returns
            // the empty string.
            _dictionary.put("file_info_file_name_label", _resources.getString(R.string.file_info_file_name_label));
            _dictionary.put("file_info_last_modify_label", _resources.getString(R.string.file_info_last_modify_label));
            _dictionary.put("file_info_frequency_range_label", _resources.getString(R.string.file_info_frequency_range_label));
            _dictionary.put("file_info_including_markers_label", _resources.getString(R.string.file_info_including_markers_label));
            _dictionary.put("file_info_including_markers_yes_value", _resources.getString(R.string.file_info_including_markers_yes_value));
            _dictionary.put("file_info_including_regions_label", _resources.getString(R.string.file_info_including_regions_label));
            _dictionary.put("file_info_including_regions_yes_value", _resources.getString(R.string.file_info_including_regions_yes_value));
            _dictionary.put("file_info_including_regions_no_value", _resources.getString(R.string.file_info_including_regions_no_value));
            _dictionary.put("file_info_normalization_yes_value", _resources.getString(R.string.file_info_normalization_yes_value));
            _dictionary.put("file_info_normalization_no_value", _resources.getString(R.string.file_info_normalization_no_value));
            _dictionary.put("file_info_trace_type_label", _resources.getString(R.string.file_info_trace_type_label));
            _dictionary.put("file_info_trace_count_label", _resources.getString(R.string.file_info_trace_count_label));
            _dictionary.put("file_info_load_button_label", _resources.getString(R.string.file_info_load_button_label));
            _dictionary.put("file_info_cancel_button_label", _resources.getString(R.string.file_info_cancel_button_label));
            // File dialog button and input labels. save_file_yes_label and save_file_no_label are
            // separate from the remove and reset yes and no keys below.
            _dictionary.put("unload_file_button_label", _resources.getString(R.string.unload_file_button_label));
            _dictionary.put("load_file_button_label", _resources.getString(R.string.load_file_button_label));
            _dictionary.put("save_file_button_label", _resources.getString(R.string.save_file_button_label));
            _dictionary.put("parent_folder_button_label", _resources.getString(R.string.parent_folder_button_label));
            _dictionary.put("root_folder_label", _resources.getString(R.string.root_folder_label));
            _dictionary.put("save_file_name_label", _resources.getString(R.string.save_file_name_label));
            _dictionary.put("input_file_name_hint_text", _resources.getString(R.string.input_file_name_hint_text));
            _dictionary.put("save_file_yes_label", _resources.getString(R.string.save_file_yes_label));
            _dictionary.put("save_file_no_label", _resources.getString(R.string.save_file_no_label));
            _dictionary.put("save_file_as_label", _resources.getString(R.string.save_file_as_label));
            _dictionary.put("save_regions_in_file_label", _resources.getString(R.string.save_regions_in_file_label));
            // The item and items labels are separate keys, so singular and plural text come from
            // different resources; the table does no pluralization itself.
            _dictionary.put("file_dialog_paten_folder_label", _resources.getString(R.string.file_dialog_paten_folder_label));
            _dictionary.put("file_dialog_item_label", _resources.getString(R.string.file_dialog_item_label));
            _dictionary.put("file_dialog_items_label", _resources.getString(R.string.file_dialog_items_label));
            _dictionary.put("file_dialog_bytes_label", _resources.getString(R.string.file_dialog_bytes_label));
            _dictionary.put("directory_input_set_label", _resources.getString(R.string.directory_input_set_label));
            _dictionary.put("directory_input_cancel_label", _resources.getString(R.string.directory_input_cancel_label));
            // Confirmation questions with their yes and no labels. The markers question has only
            // its question key and no yes or no labels of its own.
            _dictionary.put("remove_item_question", _resources.getString(R.string.remove_item_question));
            _dictionary.put("remove_item_yes_label", _resources.getString(R.string.remove_item_yes_label));
            _dictionary.put("remove_item_no_label", _resources.getString(R.string.remove_item_no_label));
            _dictionary.put("remove_markers_question", _resources.getString(R.string.remove_markers_question));
            _dictionary.put("reset_item_question", _resources.getString(R.string.reset_item_question));
            _dictionary.put("reset_item_yes_label", _resources.getString(R.string.reset_item_yes_label));
            _dictionary.put("reset_item_no_label", _resources.getString(R.string.reset_item_no_label));
            // Scan control button labels for restart, single scan, run and stop, each a separate
            // key, so a button that changes role reads a different key rather than formatting one
            // text.
            _dictionary.put("restart_button_label", _resources.getString(R.string.restart_button_label));
            _dictionary.put("single_scan_button_label", _resources.getString(R.string.single_scan_button_label));
            _dictionary.put("run_scan_button_label", _resources.getString(R.string.run_scan_button_label));
            _dictionary.put("stop_button_label", _resources.getString(R.string.stop_button_label));
            // Short battery labels for the generator and the analyzer, followed by the labels of
            // the region edit form.
            _dictionary.put("generator_battery_short_label", _resources.getString(R.string.generator_battery_short_label));
            _dictionary.put("analyzer_battery_short_label", _resources.getString(R.string.analyzer_battery_short_label));
            _dictionary.put("region_name_label", _resources.getString(R.string.region_name_label));
            _dictionary.put("region_frequency_start_label", _resources.getString(R.string.region_frequency_start_label));
            _dictionary.put("region_frequency_stop_label", _resources.getString(R.string.region_frequency_stop_label));
            _dictionary.put("region_color_label", _resources.getString(R.string.region_color_label));
            _dictionary.put("edit_region_button_label", _resources.getString(R.string.edit_region_button_label));
            _dictionary.put("edit_region_cancel_button_label", _resources.getString(R.string.edit_region_cancel_button_label));
            _dictionary.put("region_frequency_label", _resources.getString(R.string.region_frequency_label));
            _dictionary.put("trace_active_label", _resources.getString(R.string.trace_active_label));
            // Frequency merge edit form labels. The load and edit buttons have separate keys next
            // to the cancel key.
            _dictionary.put("frequency_merge_name_label", _resources.getString(R.string.frequency_merge_name_label));
            _dictionary.put("frequency_merge_content_label", _resources.getString(R.string.frequency_merge_content_label));
            _dictionary.put("edit_frequency_merge_button_label", _resources.getString(R.string.edit_frequency_merge_button_label));
            _dictionary.put("load_frequency_merge_button_label", _resources.getString(R.string.load_frequency_merge_button_label));
            _dictionary.put("edit_frequency_merge_cancel_button_label", _resources.getString(R.string.edit_frequency_merge_cancel_button_label));
            // Text input validation messages and buttons. Incorrect file name and incorrect letter
            // are distinct messages.
            _dictionary.put("text_input_file_already_exist_label", _resources.getString(R.string.text_input_file_already_exist_label));
            _dictionary.put("text_input_incorrect_file_name_label", _resources.getString(R.string.text_input_incorrect_file_name_label));
            _dictionary.put("text_input_incorrect_letter_label", _resources.getString(R.string.text_input_incorrect_letter_label));
            _dictionary.put("text_input_ok_button_label", _resources.getString(R.string.text_input_ok_button_label));
            _dictionary.put("text_input_cancel_button_label", _resources.getString(R.string.text_input_cancel_button_label));
            // Registration response header texts, ok and error, kept as separate keys.
            _dictionary.put("incorrect_email_label", _resources.getString(R.string.incorrect_email_label));
            _dictionary.put("register_ok_response_header", _resources.getString(R.string.register_ok_response_header));
            _dictionary.put("register_error_response_header", _resources.getString(R.string.register_error_response_header));
            // Server addresses are stored as text. This class makes no network calls and does not
            // check or normalize them, so getString returns exactly the resource text.
            _dictionary.put("register_url", _resources.getString(R.string.register_url));
            _dictionary.put("update_url", _resources.getString(R.string.update_url));
            _dictionary.put("user_message_url", _resources.getString(R.string.user_message_url));
            _dictionary.put("user_message_readed_url", _resources.getString(R.string.user_message_readed_url));
            _dictionary.put("update_email_url", _resources.getString(R.string.update_email_url));
            _dictionary.put("get_feature_trial_url", _resources.getString(R.string.get_feature_trial_url));
            _dictionary.put("get_check_features_trial_url", _resources.getString(R.string.get_check_features_trial_url));
            _dictionary.put("get_start_feature_trial_url", _resources.getString(R.string.get_start_feature_trial_url));
            _dictionary.put("feature_buy_url", _resources.getString(R.string.feature_buy_url));
            // Dialog texts for registering, waiting for a program, downloading, installing and
            // rebooting. Each dialog's title, message and buttons are separate keys under a shared
            // prefix.
            _dictionary.put("register_dialog_title", _resources.getString(R.string.register_dialog_title));
            _dictionary.put("register_dialog_text", _resources.getString(R.string.register_dialog_text));
            _dictionary.put("register_dialog_positive_button_text", _resources.getString(R.string.register_dialog_positive_button_text));
            _dictionary.put("register_dialog_neutral_button_text", _resources.getString(R.string.register_dialog_neutral_button_text));
            _dictionary.put("register_dialog_negative_button_text", _resources.getString(R.string.register_dialog_negative_button_text));
            _dictionary.put("register_progress_dialog_title", _resources.getString(R.string.register_progress_dialog_title));
            _dictionary.put("register_progress_dialog_message", _resources.getString(R.string.register_progress_dialog_message));
            _dictionary.put("wait_program_dialog_title", _resources.getString(R.string.wait_program_dialog_title));
            _dictionary.put("wait_program_dialog_text", _resources.getString(R.string.wait_program_dialog_text));
            _dictionary.put("wait_program_dialog_positive_button_text", _resources.getString(R.string.wait_program_dialog_positive_button_text));
            _dictionary.put("wait_program_dialog_negative_button_text", _resources.getString(R.string.wait_program_dialog_negative_button_text));
            _dictionary.put("wait_program_check_progress_dialog_title", _resources.getString(R.string.wait_program_check_progress_dialog_title));
            _dictionary.put("wait_program_check_progress_dialog_message", _resources.getString(R.string.wait_program_check_progress_dialog_message));
            _dictionary.put("register_progress_dialog_negative_button_text", _resources.getString(R.string.register_progress_dialog_negative_button_text));
            _dictionary.put("download_program_progress_dialog_title", _resources.getString(R.string.download_program_progress_dialog_title));
            _dictionary.put("download_program_progress_dialog_message", _resources.getString(R.string.download_program_progress_dialog_message));
            _dictionary.put("download_program_progress_dialog_negative_button_text", _resources.getString(R.string.download_program_progress_dialog_negative_button_text));
            _dictionary.put("install_progress_dialog_title", _resources.getString(R.string.install_progress_dialog_title));
            _dictionary.put("install_progress_dialog_message", _resources.getString(R.string.install_progress_dialog_message));
            _dictionary.put("reboot_progress_dialog_title", _resources.getString(R.string.reboot_progress_dialog_title));
            _dictionary.put("reboot_progress_dialog_message", _resources.getString(R.string.reboot_progress_dialog_message));
            _dictionary.put("finish_reboot_progress_dialog_message", _resources.getString(R.string.finish_reboot_progress_dialog_message));
            // Error dialog title and button, then an out-of-range amplitude dialog, the server
            // message dialog button and the color input buttons.
            _dictionary.put("error_dialog_title", _resources.getString(R.string.error_dialog_title));
            _dictionary.put("error_dialog_button_text", _resources.getString(R.string.error_dialog_button_text));
            _dictionary.put("generator_level_out_of_amplitude_range_dialog_title", _resources.getString(R.string.generator_level_out_of_amplitude_range_dialog_title));
            _dictionary.put("generator_level_out_of_amplitude_range_dialog_text", _resources.getString(R.string.generator_level_out_of_amplitude_range_dialog_text));
            _dictionary.put("generator_level_out_of_amplitude_range_dialog_positive_button_text", _resources.getString(R.string.generator_level_out_of_amplitude_range_dialog_positive_button_text));
            _dictionary.put("server_message_dialog_button_text", _resources.getString(R.string.server_message_dialog_button_text));
            _dictionary.put("color_input_fragment_ok_button_title", _resources.getString(R.string.color_input_fragment_ok_button_title));
            _dictionary.put("color_input_fragment_cancel_button_title", _resources.getString(R.string.color_input_fragment_cancel_button_title));
            // Error dialog texts, one key per error case. An error case with no key here reads as
            // the empty string.
            _dictionary.put("error_dialog_empty_unknown_error_text", _resources.getString(R.string.error_dialog_empty_unknown_error_text));
            _dictionary.put("error_dialog_already_registered_error_text", _resources.getString(R.string.error_dialog_already_registered_error_text));
            _dictionary.put("error_dialog_empty_data_error_text", _resources.getString(R.string.error_dialog_empty_data_error_text));
            _dictionary.put("error_dialog_empty_response_error_text", _resources.getString(R.string.error_dialog_empty_response_error_text));
            _dictionary.put("error_dialog_signature_error_text", _resources.getString(R.string.error_dialog_signature_error_text));
            _dictionary.put("error_dialog_unexpected_response_error_text", _resources.getString(R.string.error_dialog_unexpected_response_error_text));
            _dictionary.put("error_dialog_bin_not_found_error_text", _resources.getString(R.string.error_dialog_bin_not_found_error_text));
            _dictionary.put("error_dialog_get_accounts_permission_need_error_text", _resources.getString(R.string.error_dialog_get_accounts_permission_need_error_text));
            _dictionary.put("error_dialog_unknown_program_type_error_text", _resources.getString(R.string.error_dialog_unknown_program_type_error_text));
            _dictionary.put("error_dialog_need_internet_error_text", _resources.getString(R.string.error_dialog_need_internet_error_text));
            // Completion, diagnostic console, update and about dialog texts, again grouped by
            // prefix.
            _dictionary.put("wait_program_complete_dialog_title", _resources.getString(R.string.wait_program_complete_dialog_title));
            _dictionary.put("wait_program_complete_dialog_message", _resources.getString(R.string.wait_program_complete_dialog_message));
            _dictionary.put("wait_program_complete_dialog_button_text", _resources.getString(R.string.wait_program_complete_dialog_button_text));
            _dictionary.put("diagnostic_console_dialog_title", _resources.getString(R.string.diagnostic_console_dialog_title));
            _dictionary.put("diagnostic_console_dialog_positive_button_text", _resources.getString(R.string.diagnostic_console_dialog_positive_button_text));
            _dictionary.put("update_dialog_title", _resources.getString(R.string.update_dialog_title));
            _dictionary.put("update_dialog_message", _resources.getString(R.string.update_dialog_message));
            _dictionary.put("connect_and_update_dialog_message", _resources.getString(R.string.connect_and_update_dialog_message));
            _dictionary.put("update_dialog_go", _resources.getString(R.string.update_dialog_go));
            _dictionary.put("update_dialog_later", _resources.getString(R.string.update_dialog_later));
            _dictionary.put("about_menu_item_title", _resources.getString(R.string.about_menu_item_title));
            _dictionary.put("about_menu_item_version_text", _resources.getString(R.string.about_menu_item_version_text));
            _dictionary.put("about_menu_item_website_text", _resources.getString(R.string.about_menu_item_website_text));
            _dictionary.put("about_menu_item_copyright_text", _resources.getString(R.string.about_menu_item_copyright_text));
            // Update screen captions and status words, followed by the no-device and device-number
            // captions.
            _dictionary.put("UpdateTitle", _resources.getString(R.string.UpdateTitle));
            _dictionary.put("Version", _resources.getString(R.string.Version));
            _dictionary.put("NewVersion", _resources.getString(R.string.NewVersion));
            _dictionary.put("AutoUpdate", _resources.getString(R.string.AutoUpdate));
            _dictionary.put("Status", _resources.getString(R.string.Status));
            _dictionary.put("CheckUpdate", _resources.getString(R.string.CheckUpdate));
            _dictionary.put("DownloadUpdate", _resources.getString(R.string.DownloadUpdate));
            _dictionary.put("Update", _resources.getString(R.string.Update));
            _dictionary.put("Checking", _resources.getString(R.string.Checking));
            _dictionary.put("Downloading", _resources.getString(R.string.Downloading));
            _dictionary.put("Installing", _resources.getString(R.string.Installing));
            _dictionary.put("Rebooting", _resources.getString(R.string.Rebooting));
            _dictionary.put("NoDevice", _resources.getString(R.string.NoDevice));
            _dictionary.put("DeviceNumberFragment", _resources.getString(R.string.DeviceNumberFragment));
            // Reset menu item labels and the server message info panel labels.
            _dictionary.put("ResetEnumMenuItemResetButtonLabel", _resources.getString(R.string.ResetEnumMenuItemResetButtonLabel));
            _dictionary.put("ResetEnumMenuItemResetLabel", _resources.getString(R.string.ResetEnumMenuItemResetLabel));
            _dictionary.put("server_message_info_title_label", _resources.getString(R.string.server_message_info_title_label));
            _dictionary.put("server_message_info_content_label", _resources.getString(R.string.server_message_info_content_label));
            _dictionary.put("server_message_info_sended_label", _resources.getString(R.string.server_message_info_sended_label));
            _dictionary.put("server_message_info_readed_label", _resources.getString(R.string.server_message_info_readed_label));
            _dictionary.put("server_message_info_close_button_label", _resources.getString(R.string.server_message_info_close_button_label));
            // Measurement status labels in plain and _normalized forms for s21, s11 and swr, plus
            // a label for the normalization process itself.
            _dictionary.put("s21_measurement_info_label", _resources.getString(R.string.s21_measurement_info_label));
            _dictionary.put("s11_measurement_info_label", _resources.getString(R.string.s11_measurement_info_label));
            _dictionary.put("swr_measurement_info_label", _resources.getString(R.string.swr_measurement_info_label));
            _dictionary.put("normalization_process_info_label", _resources.getString(R.string.normalization_process_info_label));
            _dictionary.put("s21_measurement_normalized_info_label", _resources.getString(R.string.s21_measurement_normalized_info_label));
            _dictionary.put("s11_measurement_normalized_info_label", _resources.getString(R.string.s11_measurement_normalized_info_label));
            _dictionary.put("swr_measurement_normalized_info_label", _resources.getString(R.string.swr_measurement_normalized_info_label));
            // Tracking status words and tracking generator state captions, then three captions for
            // short, open and load calibration in progress.
            _dictionary.put("tracking_in_normalization_process", _resources.getString(R.string.tracking_in_normalization_process));
            _dictionary.put("tracking", _resources.getString(R.string.tracking));
            _dictionary.put("tracking_normalized", _resources.getString(R.string.tracking_normalized));
            _dictionary.put("TrackingGeneratorOff", _resources.getString(R.string.TrackingGeneratorOff));
            _dictionary.put("NormalizingTrackingGenerator", _resources.getString(R.string.NormalizingTrackingGenerator));
            _dictionary.put("NormalizedTrackingGenerator", _resources.getString(R.string.NormalizedTrackingGenerator));
            _dictionary.put("ShortCalibrationInProgress", _resources.getString(R.string.ShortCalibrationInProgress));
            _dictionary.put("OpenCalibrationInProgress", _resources.getString(R.string.OpenCalibrationInProgress));
            _dictionary.put("LoadCalibrationInProgress", _resources.getString(R.string.LoadCalibrationInProgress));
            // Feature panel button labels and the trial time title label.
            _dictionary.put("feature_available_button_label", _resources.getString(R.string.feature_available_button_label));
            _dictionary.put("feature_buy_button_label", _resources.getString(R.string.feature_buy_button_label));
            _dictionary.put("feature_get_trial_button_label", _resources.getString(R.string.feature_get_trial_button_label));
            _dictionary.put("feature_trial_left_title_text_view_label", _resources.getString(R.string.feature_trial_left_title_text_view_label));
            _dictionary.put("feature_info_close_button_label", _resources.getString(R.string.feature_info_close_button_label));
            // Sixteen feature titles with suffixes 0 to 15. A key built as features_ + n + _title
            // finds an entry only for n from 0 to 15.
            _dictionary.put("features_0_title", _resources.getString(R.string.features_0_title));
            _dictionary.put("features_1_title", _resources.getString(R.string.features_1_title));
            _dictionary.put("features_2_title", _resources.getString(R.string.features_2_title));
            _dictionary.put("features_3_title", _resources.getString(R.string.features_3_title));
            _dictionary.put("features_4_title", _resources.getString(R.string.features_4_title));
            _dictionary.put("features_5_title", _resources.getString(R.string.features_5_title));
            _dictionary.put("features_6_title", _resources.getString(R.string.features_6_title));
            _dictionary.put("features_7_title", _resources.getString(R.string.features_7_title));
            _dictionary.put("features_8_title", _resources.getString(R.string.features_8_title));
            _dictionary.put("features_9_title", _resources.getString(R.string.features_9_title));
            _dictionary.put("features_10_title", _resources.getString(R.string.features_10_title));
            _dictionary.put("features_11_title", _resources.getString(R.string.features_11_title));
            _dictionary.put("features_12_title", _resources.getString(R.string.features_12_title));
            _dictionary.put("features_13_title", _resources.getString(R.string.features_13_title));
            _dictionary.put("features_14_title", _resources.getString(R.string.features_14_title));
            _dictionary.put("features_15_title", _resources.getString(R.string.features_15_title));
            // Sixteen descriptions over the same 0 to 15 range, so each title index has a
            // description with the same number.
            _dictionary.put("features_0_description", _resources.getString(R.string.features_0_description));
            _dictionary.put("features_1_description", _resources.getString(R.string.features_1_description));
            _dictionary.put("features_2_description", _resources.getString(R.string.features_2_description));
            _dictionary.put("features_3_description", _resources.getString(R.string.features_3_description));
            _dictionary.put("features_4_description", _resources.getString(R.string.features_4_description));
            _dictionary.put("features_5_description", _resources.getString(R.string.features_5_description));
            _dictionary.put("features_6_description", _resources.getString(R.string.features_6_description));
            _dictionary.put("features_7_description", _resources.getString(R.string.features_7_description));
            _dictionary.put("features_8_description", _resources.getString(R.string.features_8_description));
            _dictionary.put("features_9_description", _resources.getString(R.string.features_9_description));
            _dictionary.put("features_10_description", _resources.getString(R.string.features_10_description));
            _dictionary.put("features_11_description", _resources.getString(R.string.features_11_description));
            _dictionary.put("features_12_description", _resources.getString(R.string.features_12_description));
            _dictionary.put("features_13_description", _resources.getString(R.string.features_13_description));
            _dictionary.put("features_14_description", _resources.getString(R.string.features_14_description));
            _dictionary.put("features_15_description", _resources.getString(R.string.features_15_description));
            // Frequency band region names. The numbers in each key are part of the name, and this
            // class derives no frequency values from them.
            _dictionary.put("fm_radio_region_100_108", _resources.getString(R.string.fm_radio_region_100_108));
            _dictionary.put("lpd_stations_region_433_434", _resources.getString(R.string.lpd_stations_region_433_434));
            _dictionary.put("cdma_450_uplink_region_453_457", _resources.getString(R.string.cdma_450_uplink_region_453_457));
            _dictionary.put("cdma_450_downlink_region_463_467", _resources.getString(R.string.cdma_450_downlink_region_463_467));
            _dictionary.put("lte_800_uplink_region_791_821", _resources.getString(R.string.lte_800_uplink_region_791_821));
            _dictionary.put("lte_800_downlink_region_832_862", _resources.getString(R.string.lte_800_downlink_region_832_862));
            _dictionary.put("analog_wireless_phone_region_864_868", _resources.getString(R.string.analog_wireless_phone_region_864_868));
            _dictionary.put("egsm_uplink_region_880_890", _resources.getString(R.string.egsm_uplink_region_880_890));
            _dictionary.put("egsm_downlink_region_925_935", _resources.getString(R.string.egsm_downlink_region_925_935));
            _dictionary.put("gsm_uplink_region_890_915", _resources.getString(R.string.gsm_uplink_region_890_915));
            _dictionary.put("gsm_downlink_region_935_960", _resources.getString(R.string.gsm_downlink_region_935_960));
            _dictionary.put("ism_region_902_928", _resources.getString(R.string.ism_region_902_928));
            _dictionary.put("dcs_uplink_region_1710_1785", _resources.getString(R.string.dcs_uplink_region_1710_1785));
            _dictionary.put("dcs_downlink_region_1805_1880", _resources.getString(R.string.dcs_downlink_region_1805_1880));
            _dictionary.put("dect_region_1880_1900", _resources.getString(R.string.dect_region_1880_1900));
            _dictionary.put("umts_tdd_region_2010_2025", _resources.getString(R.string.umts_tdd_region_2010_2025));
            _dictionary.put("umts_fdd_uplink_region_1920_1980", _resources.getString(R.string.umts_fdd_uplink_region_1920_1980));
            _dictionary.put("umts_fdd_downlink_region_2100_2170", _resources.getString(R.string.umts_fdd_downlink_region_2100_2170));
            // One entry spans the whole band, wifi_region_2401_2483, and is followed by thirteen
            // channel entries, ch1 to ch13.
            _dictionary.put("wifi_region_2401_2483", _resources.getString(R.string.wifi_region_2401_2483));
            _dictionary.put("wifi_ch1_region_2401_2423", _resources.getString(R.string.wifi_ch1_region_2401_2423));
            _dictionary.put("wifi_ch2_region_2406_2428", _resources.getString(R.string.wifi_ch2_region_2406_2428));
            _dictionary.put("wifi_ch3_region_2411_2433", _resources.getString(R.string.wifi_ch3_region_2411_2433));
            _dictionary.put("wifi_ch4_region_2416_2438", _resources.getString(R.string.wifi_ch4_region_2416_2438));
            _dictionary.put("wifi_ch5_region_2421_2443", _resources.getString(R.string.wifi_ch5_region_2421_2443));
            _dictionary.put("wifi_ch6_region_2426_2448", _resources.getString(R.string.wifi_ch6_region_2426_2448));
            _dictionary.put("wifi_ch7_region_2431_2453", _resources.getString(R.string.wifi_ch7_region_2431_2453));
            _dictionary.put("wifi_ch8_region_2436_2458", _resources.getString(R.string.wifi_ch8_region_2436_2458));
            _dictionary.put("wifi_ch9_region_2441_2463", _resources.getString(R.string.wifi_ch9_region_2441_2463));
            _dictionary.put("wifi_ch10_region_2446_2468", _resources.getString(R.string.wifi_ch10_region_2446_2468));
            _dictionary.put("wifi_ch11_region_2451_2473", _resources.getString(R.string.wifi_ch11_region_2451_2473));
            _dictionary.put("wifi_ch12_region_2456_2478", _resources.getString(R.string.wifi_ch12_region_2456_2478));
            _dictionary.put("wifi_ch13_region_2461_2483", _resources.getString(R.string.wifi_ch13_region_2461_2483));
            _dictionary.put("lte_tdd_region_2570_2620", _resources.getString(R.string.lte_tdd_region_2570_2620));
            _dictionary.put("lte_uplink_region_2500_2570", _resources.getString(R.string.lte_uplink_region_2500_2570));
            _dictionary.put("lte_downlink_region_2620_2690", _resources.getString(R.string.lte_downlink_region_2620_2690));
            // Region names with no frequency range in the key, nine entries. Each has a matching
            // _color key in the color block below.
            _dictionary.put("rostelecom_region", _resources.getString(R.string.rostelecom_region));
            _dictionary.put("megafon_region", _resources.getString(R.string.megafon_region));
            _dictionary.put("mtc_region", _resources.getString(R.string.mtc_region));
            _dictionary.put("beeline_region", _resources.getString(R.string.beeline_region));
            _dictionary.put("yota_region", _resources.getString(R.string.yota_region));
            _dictionary.put("tele2_region", _resources.getString(R.string.tele2_region));
            _dictionary.put("yaroslavl_gsm_region", _resources.getString(R.string.yaroslavl_gsm_region));
            _dictionary.put("tmt_region", _resources.getString(R.string.tmt_region));
            _dictionary.put("mobicom_volga_region", _resources.getString(R.string.mobicom_volga_region));
            // Color values are stored as text and not parsed into color integers. Generic uplink,
            // downlink and two wifi colors come first.
            _dictionary.put("uplink_color", _resources.getString(R.string.uplink_color));
            _dictionary.put("downlink_color", _resources.getString(R.string.downlink_color));
            _dictionary.put("wifi_0_color", _resources.getString(R.string.wifi_0_color));
            _dictionary.put("wifi_1_color", _resources.getString(R.string.wifi_1_color));
            // Per-region colors. The first three keys drop the range, as fm_radio_region_color
            // does for fm_radio_region_100_108, while later keys keep it, as in
            // cdma_450_downlink_region_463_467_color. So appending _color to the name key does not
            // always give the color key.
            _dictionary.put("fm_radio_region_color", _resources.getString(R.string.fm_radio_region_color));
            _dictionary.put("lpd_stations_region_color", _resources.getString(R.string.lpd_stations_region_color));
            _dictionary.put("cdma_450_uplink_region_color", _resources.getString(R.string.cdma_450_uplink_region_color));
            _dictionary.put("cdma_450_downlink_region_463_467_color", _resources.getString(R.string.cdma_450_downlink_region_463_467_color));
            _dictionary.put("lte_800_uplink_region_791_821_color", _resources.getString(R.string.lte_800_uplink_region_791_821_color));
            _dictionary.put("lte_800_downlink_region_832_862_color", _resources.getString(R.string.lte_800_downlink_region_832_862_color));
            _dictionary.put("analog_wireless_phone_region_864_868_color", _resources.getString(R.string.analog_wireless_phone_region_864_868_color));
            _dictionary.put("egsm_uplink_region_880_890_color", _resources.getString(R.string.egsm_uplink_region_880_890_color));
            _dictionary.put("egsm_downlink_region_925_935_color", _resources.getString(R.string.egsm_downlink_region_925_935_color));
            _dictionary.put("gsm_uplink_region_890_915_color", _resources.getString(R.string.gsm_uplink_region_890_915_color));
            _dictionary.put("gsm_downlink_region_935_960_color", _resources.getString(R.string.gsm_downlink_region_935_960_color));
            _dictionary.put("ism_region_902_928_color", _resources.getString(R.string.ism_region_902_928_color));
            _dictionary.put("dcs_uplink_region_1710_1785_color", _resources.getString(R.string.dcs_uplink_region_1710_1785_color));
            _dictionary.put("dcs_downlink_region_1805_1880_color", _resources.getString(R.string.dcs_downlink_region_1805_1880_color));
            _dictionary.put("dect_region_1880_1900_color", _resources.getString(R.string.dect_region_1880_1900_color));
            _dictionary.put("umts_tdd_region_2010_2025_color", _resources.getString(R.string.umts_tdd_region_2010_2025_color));
            _dictionary.put("umts_fdd_uplink_region_1920_1980_color", _resources.getString(R.string.umts_fdd_uplink_region_1920_1980_color));
            _dictionary.put("umts_fdd_downlink_region_2100_2170_color", _resources.getString(R.string.umts_fdd_downlink_region_2100_2170_color));
            _dictionary.put("wifi_region_2401_2483_color", _resources.getString(R.string.wifi_region_2401_2483_color));
            _dictionary.put("wifi_ch1_region_2401_2423_color", _resources.getString(R.string.wifi_ch1_region_2401_2423_color));
            _dictionary.put("wifi_ch2_region_2406_2428_color", _resources.getString(R.string.wifi_ch2_region_2406_2428_color));
            _dictionary.put("wifi_ch3_region_2411_2433_color", _resources.getString(R.string.wifi_ch3_region_2411_2433_color));
            _dictionary.put("wifi_ch4_region_2416_2438_color", _resources.getString(R.string.wifi_ch4_region_2416_2438_color));
            _dictionary.put("wifi_ch5_region_2421_2443_color", _resources.getString(R.string.wifi_ch5_region_2421_2443_color));
            _dictionary.put("wifi_ch6_region_2426_2448_color", _resources.getString(R.string.wifi_ch6_region_2426_2448_color));
            _dictionary.put("wifi_ch7_region_2431_2453_color", _resources.getString(R.string.wifi_ch7_region_2431_2453_color));
            _dictionary.put("wifi_ch8_region_2436_2458_color", _resources.getString(R.string.wifi_ch8_region_2436_2458_color));
            _dictionary.put("wifi_ch9_region_2441_2463_color", _resources.getString(R.string.wifi_ch9_region_2441_2463_color));
            _dictionary.put("wifi_ch10_region_2446_2468_color", _resources.getString(R.string.wifi_ch10_region_2446_2468_color));
            _dictionary.put("wifi_ch11_region_2451_2473_color", _resources.getString(R.string.wifi_ch11_region_2451_2473_color));
            _dictionary.put("wifi_ch12_region_2456_2478_color", _resources.getString(R.string.wifi_ch12_region_2456_2478_color));
            _dictionary.put("wifi_ch13_region_2461_2483_color", _resources.getString(R.string.wifi_ch13_region_2461_2483_color));
            _dictionary.put("lte_tdd_region_2570_2620_color", _resources.getString(R.string.lte_tdd_region_2570_2620_color));
            _dictionary.put("lte_uplink_region_2500_2570_color", _resources.getString(R.string.lte_uplink_region_2500_2570_color));
            _dictionary.put("lte_downlink_region_2620_2690_color", _resources.getString(R.string.lte_downlink_region_2620_2690_color));
            // The two entries at the end of this color run have no text entry with the same stem
            // among the region names above. Looking up their stem without _color returns the empty
            // string.
            _dictionary.put("rostelecom_region_color", _resources.getString(R.string.rostelecom_region_color));
            _dictionary.put("megafon_region_color", _resources.getString(R.string.megafon_region_color));
            _dictionary.put("mtc_region_color", _resources.getString(R.string.mtc_region_color));
            _dictionary.put("beeline_region_color", _resources.getString(R.string.beeline_region_color));
            _dictionary.put("yota_region_color", _resources.getString(R.string.yota_region_color));
            _dictionary.put("tele2_region_color", _resources.getString(R.string.tele2_region_color));
            _dictionary.put("yaroslavl_gsm_region_color", _resources.getString(R.string.yaroslavl_gsm_region_color));
            _dictionary.put("tmt_region_color", _resources.getString(R.string.tmt_region_color));
            _dictionary.put("mobicom_volga_region_color", _resources.getString(R.string.mobicom_volga_region_color));
            _dictionary.put("motiv_region_color", _resources.getString(R.string.motiv_region_color));
            _dictionary.put("sibintertelekom_region_color", _resources.getString(R.string.sibintertelekom_region_color));
            // JSON documents stored as raw strings. This class neither parses nor validates them,
            // so malformed content shows up only where a caller parses the value.
            _dictionary.put("region_menu_json", _resources.getString(R.string.region_menu_json));
            // Band JSON keys take the form frequency_band_ + region key + _json, for example
            // ru_mow and frequency_band_ru_mow_json, or global and frequency_band_global_json. No
            // JSON key exists for ru_0 through ru_7, so frequency_band_ru_0_json returns the empty
            // string.
            _dictionary.put("frequency_band_global_json", _resources.getString(R.string.frequency_band_global_json));
            _dictionary.put("frequency_band_ru_json", _resources.getString(R.string.frequency_band_ru_json));
            _dictionary.put("frequency_band_ru_ad_json", _resources.getString(R.string.frequency_band_ru_ad_json));
            _dictionary.put("frequency_band_ru_al_json", _resources.getString(R.string.frequency_band_ru_al_json));
            _dictionary.put("frequency_band_ru_alt_json", _resources.getString(R.string.frequency_band_ru_alt_json));
            _dictionary.put("frequency_band_ru_amu_json", _resources.getString(R.string.frequency_band_ru_amu_json));
            _dictionary.put("frequency_band_ru_ark_json", _resources.getString(R.string.frequency_band_ru_ark_json));
            _dictionary.put("frequency_band_ru_ast_json", _resources.getString(R.string.frequency_band_ru_ast_json));
            _dictionary.put("frequency_band_ru_ba_json", _resources.getString(R.string.frequency_band_ru_ba_json));
            _dictionary.put("frequency_band_ru_ba_0_json", _resources.getString(R.string.frequency_band_ru_ba_0_json));
            _dictionary.put("frequency_band_ru_ba_1_json", _resources.getString(R.string.frequency_band_ru_ba_1_json));
            _dictionary.put("frequency_band_ru_bel_json", _resources.getString(R.string.frequency_band_ru_bel_json));
            _dictionary.put("frequency_band_ru_bry_json", _resources.getString(R.string.frequency_band_ru_bry_json));
            _dictionary.put("frequency_band_ru_bu_json", _resources.getString(R.string.frequency_band_ru_bu_json));
            _dictionary.put("frequency_band_ru_ce_json", _resources.getString(R.string.frequency_band_ru_ce_json));
            _dictionary.put("frequency_band_ru_che_json", _resources.getString(R.string.frequency_band_ru_che_json));
            _dictionary.put("frequency_band_ru_chu_json", _resources.getString(R.string.frequency_band_ru_chu_json));
            _dictionary.put("frequency_band_ru_cr_json", _resources.getString(R.string.frequency_band_ru_cr_json));
            _dictionary.put("frequency_band_ru_cu_json", _resources.getString(R.string.frequency_band_ru_cu_json));
            _dictionary.put("frequency_band_ru_da_json", _resources.getString(R.string.frequency_band_ru_da_json));
            _dictionary.put("frequency_band_ru_in_json", _resources.getString(R.string.frequency_band_ru_in_json));
            _dictionary.put("frequency_band_ru_irk_json", _resources.getString(R.string.frequency_band_ru_irk_json));
            _dictionary.put("frequency_band_ru_irk_0_json", _resources.getString(R.string.frequency_band_ru_irk_0_json));
            _dictionary.put("frequency_band_ru_irk_1_json", _resources.getString(R.string.frequency_band_ru_irk_1_json));
            _dictionary.put("frequency_band_ru_iva_json", _resources.getString(R.string.frequency_band_ru_iva_json));
            _dictionary.put("frequency_band_ru_kam_json", _resources.getString(R.string.frequency_band_ru_kam_json));
            _dictionary.put("frequency_band_ru_kam_0_json", _resources.getString(R.string.frequency_band_ru_kam_0_json));
            _dictionary.put("frequency_band_ru_kam_1_json", _resources.getString(R.string.frequency_band_ru_kam_1_json));
            _dictionary.put("frequency_band_ru_kb_json", _resources.getString(R.string.frequency_band_ru_kb_json));
            _dictionary.put("frequency_band_ru_kc_json", _resources.getString(R.string.frequency_band_ru_kc_json));
            _dictionary.put("frequency_band_ru_kda_json", _resources.getString(R.string.frequency_band_ru_kda_json));
            _dictionary.put("frequency_band_ru_kem_json", _resources.getString(R.string.frequency_band_ru_kem_json));
            _dictionary.put("frequency_band_ru_kgd_json", _resources.getString(R.string.frequency_band_ru_kgd_json));
            _dictionary.put("frequency_band_ru_kgn_json", _resources.getString(R.string.frequency_band_ru_kgn_json));
            _dictionary.put("frequency_band_ru_kha_json", _resources.getString(R.string.frequency_band_ru_kha_json));
            _dictionary.put("frequency_band_ru_khm_json", _resources.getString(R.string.frequency_band_ru_khm_json));
            _dictionary.put("frequency_band_ru_kir_json", _resources.getString(R.string.frequency_band_ru_kir_json));
            _dictionary.put("frequency_band_ru_kk_json", _resources.getString(R.string.frequency_band_ru_kk_json));
            _dictionary.put("frequency_band_ru_kl_json", _resources.getString(R.string.frequency_band_ru_kl_json));
            _dictionary.put("frequency_band_ru_klu_json", _resources.getString(R.string.frequency_band_ru_klu_json));
            _dictionary.put("frequency_band_ru_ko_json", _resources.getString(R.string.frequency_band_ru_ko_json));
            _dictionary.put("frequency_band_ru_kos_json", _resources.getString(R.string.frequency_band_ru_kos_json));
            _dictionary.put("frequency_band_ru_kr_json", _resources.getString(R.string.frequency_band_ru_kr_json));
            _dictionary.put("frequency_band_ru_krs_json", _resources.getString(R.string.frequency_band_ru_krs_json));
            _dictionary.put("frequency_band_ru_kya_json", _resources.getString(R.string.frequency_band_ru_kya_json));
            _dictionary.put("frequency_band_ru_kya_0_json", _resources.getString(R.string.frequency_band_ru_kya_0_json));
            _dictionary.put("frequency_band_ru_kya_1_json", _resources.getString(R.string.frequency_band_ru_kya_1_json));
            _dictionary.put("frequency_band_ru_kya_2_json", _resources.getString(R.string.frequency_band_ru_kya_2_json));
            _dictionary.put("frequency_band_ru_len_json", _resources.getString(R.string.frequency_band_ru_len_json));
            _dictionary.put("frequency_band_ru_lip_json", _resources.getString(R.string.frequency_band_ru_lip_json));
            _dictionary.put("frequency_band_ru_mag_json", _resources.getString(R.string.frequency_band_ru_mag_json));
            _dictionary.put("frequency_band_ru_me_json", _resources.getString(R.string.frequency_band_ru_me_json));
            _dictionary.put("frequency_band_ru_mo_json", _resources.getString(R.string.frequency_band_ru_mo_json));
            _dictionary.put("frequency_band_ru_mos_json", _resources.getString(R.string.frequency_band_ru_mos_json));
            _dictionary.put("frequency_band_ru_mow_json", _resources.getString(R.string.frequency_band_ru_mow_json));
            _dictionary.put("frequency_band_ru_mur_json", _resources.getString(R.string.frequency_band_ru_mur_json));
            _dictionary.put("frequency_band_ru_nen_json", _resources.getString(R.string.frequency_band_ru_nen_json));
            _dictionary.put("frequency_band_ru_ngr_json", _resources.getString(R.string.frequency_band_ru_ngr_json));
            _dictionary.put("frequency_band_ru_niz_json", _resources.getString(R.string.frequency_band_ru_niz_json));
            _dictionary.put("frequency_band_ru_nvs_json", _resources.getString(R.string.frequency_band_ru_nvs_json));
            _dictionary.put("frequency_band_ru_oms_json", _resources.getString(R.string.frequency_band_ru_oms_json));
            _dictionary.put("frequency_band_ru_ore_json", _resources.getString(R.string.frequency_band_ru_ore_json));
            _dictionary.put("frequency_band_ru_orl_json", _resources.getString(R.string.frequency_band_ru_orl_json));
            _dictionary.put("frequency_band_ru_per_json", _resources.getString(R.string.frequency_band_ru_per_json));
            _dictionary.put("frequency_band_ru_per_0_json", _resources.getString(R.string.frequency_band_ru_per_0_json));
            _dictionary.put("frequency_band_ru_per_1_json", _resources.getString(R.string.frequency_band_ru_per_1_json));
            _dictionary.put("frequency_band_ru_pnz_json", _resources.getString(R.string.frequency_band_ru_pnz_json));
            _dictionary.put("frequency_band_ru_pri_json", _resources.getString(R.string.frequency_band_ru_pri_json));
            _dictionary.put("frequency_band_ru_psk_json", _resources.getString(R.string.frequency_band_ru_psk_json));
            _dictionary.put("frequency_band_ru_ros_json", _resources.getString(R.string.frequency_band_ru_ros_json));
            _dictionary.put("frequency_band_ru_rya_json", _resources.getString(R.string.frequency_band_ru_rya_json));
            _dictionary.put("frequency_band_ru_sa_json", _resources.getString(R.string.frequency_band_ru_sa_json));
            _dictionary.put("frequency_band_ru_sak_json", _resources.getString(R.string.frequency_band_ru_sak_json));
            _dictionary.put("frequency_band_ru_sam_json", _resources.getString(R.string.frequency_band_ru_sam_json));
            _dictionary.put("frequency_band_ru_sar_json", _resources.getString(R.string.frequency_band_ru_sar_json));
            _dictionary.put("frequency_band_ru_se_json", _resources.getString(R.string.frequency_band_ru_se_json));
            _dictionary.put("frequency_band_ru_sev_json", _resources.getString(R.string.frequency_band_ru_sev_json));
            _dictionary.put("frequency_band_ru_smo_json", _resources.getString(R.string.frequency_band_ru_smo_json));
            _dictionary.put("frequency_band_ru_spe_json", _resources.getString(R.string.frequency_band_ru_spe_json));
            _dictionary.put("frequency_band_ru_sta_json", _resources.getString(R.string.frequency_band_ru_sta_json));
            _dictionary.put("frequency_band_ru_sve_json", _resources.getString(R.string.frequency_band_ru_sve_json));
            _dictionary.put("frequency_band_ru_ta_json", _resources.getString(R.string.frequency_band_ru_ta_json));
            _dictionary.put("frequency_band_ru_tam_json", _resources.getString(R.string.frequency_band_ru_tam_json));
            _dictionary.put("frequency_band_ru_tom_json", _resources.getString(R.string.frequency_band_ru_tom_json));
            _dictionary.put("frequency_band_ru_tul_json", _resources.getString(R.string.frequency_band_ru_tul_json));
            _dictionary.put("frequency_band_ru_tve_json", _resources.getString(R.string.frequency_band_ru_tve_json));
            _dictionary.put("frequency_band_ru_ty_json", _resources.getString(R.string.frequency_band_ru_ty_json));
            _dictionary.put("frequency_band_ru_tyu_json", _resources.getString(R.string.frequency_band_ru_tyu_json));
            _dictionary.put("frequency_band_ru_ud_json", _resources.getString(R.string.frequency_band_ru_ud_json));
            _dictionary.put("frequency_band_ru_uly_json", _resources.getString(R.string.frequency_band_ru_uly_json));
            _dictionary.put("frequency_band_ru_vgg_json", _resources.getString(R.string.frequency_band_ru_vgg_json));
            _dictionary.put("frequency_band_ru_vla_json", _resources.getString(R.string.frequency_band_ru_vla_json));
            _dictionary.put("frequency_band_ru_vlg_json", _resources.getString(R.string.frequency_band_ru_vlg_json));
            _dictionary.put("frequency_band_ru_vor_json", _resources.getString(R.string.frequency_band_ru_vor_json));
            _dictionary.put("frequency_band_ru_yan_json", _resources.getString(R.string.frequency_band_ru_yan_json));
            _dictionary.put("frequency_band_ru_yar_json", _resources.getString(R.string.frequency_band_ru_yar_json));
            _dictionary.put("frequency_band_ru_yev_json", _resources.getString(R.string.frequency_band_ru_yev_json));
            _dictionary.put("frequency_band_ru_zab_json", _resources.getString(R.string.frequency_band_ru_zab_json));
            _dictionary.put("frequency_band_ru_zab_0_json", _resources.getString(R.string.frequency_band_ru_zab_0_json));
            _dictionary.put("frequency_band_ru_zab_1_json", _resources.getString(R.string.frequency_band_ru_zab_1_json));

        }
    }

    public void setLanguage(int language) {

    }

    /**
     * Returns the text stored for stringId, or the empty string when the key is absent, so a
     * caller cannot tell a missing key from a resource whose text is empty. A null stringId throws
     * NullPointerException, because Hashtable rejects null keys.
     */
    public String getString(String stringId) {
        // Covers use before initContext. With _resources still null, the table created here stays
        // empty.
        if(_dictionary == null){
            // Example: on a fresh instance, getString("app_name") finds no table and builds an
            // empty one here, because no Resources is set. containsKey then misses, and the empty
            // string is returned. After initContext with a non-null Context, the same call returns
            // the app_name text.
            initDictionary();
        }
        // Lookup is exact and case-sensitive. After a successful load, getString("Frequency")
        // returns a value, while getString("frequency") matches no key and returns the empty
        // string.
        return _dictionary.containsKey(stringId)? _dictionary.get(stringId) : "";
    }
}
