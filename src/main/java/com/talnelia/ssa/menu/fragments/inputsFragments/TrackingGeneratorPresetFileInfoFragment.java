/*
 * Shows a summary of a tracking-generator preset file in the file-info panel. The overridden
 * updateAdditionalInformation runs the base summary first. It then scans the file's lines for a
 * measurement type, and for four normalization flags in the first data row after a "Frequency"
 * line, and shows them in the preset section. The overrides suppress the base section's preset,
 * data-item and region rows. Parsing can run before onCreateView binds the views, so a pending
 * flag makes onCreateView repeat the update once the layouts exist.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.managers.StringManager;

import java.util.ArrayList;

public class TrackingGeneratorPresetFileInfoFragment extends FileInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views come from the base class's inflated layout; if that is null nothing is bound
        // and any pending update stays pending.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            _trackingGeneratorPresetInformationLinearLayout = (LinearLayout) rootView.findViewById(R.id.trackingGeneratorPresetInformationLinearLayout);
            _trackingGeneratorMeasurementTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.trackingGeneratorMeasurementTypeLinearLayout);
            _s21NormalizationLinearLayout = (LinearLayout) rootView.findViewById(R.id.s21NormalizationLinearLayout);
            _shortNormalizationLinearLayout = (LinearLayout) rootView.findViewById(R.id.shortNormalizationLinearLayout);
            _openNormalizationLinearLayout = (LinearLayout) rootView.findViewById(R.id.openNormalizationLinearLayout);
            _loadNormalizationLinearLayout = (LinearLayout) rootView.findViewById(R.id.loadNormalizationLinearLayout);

            _trackingGeneratorMeasurementTypeTextView = (TextView) rootView.findViewById(R.id.trackingGeneratorMeasurementTypeTextView);
            _s21NormalizationTextView = (TextView) rootView.findViewById(R.id.s21NormalizationTextView);
            _shortNormalizationTextView = (TextView) rootView.findViewById(R.id.shortNormalizationTextView);
            _openNormalizationTextView = (TextView) rootView.findViewById(R.id.openNormalizationTextView);
            _loadNormalizationTextView = (TextView) rootView.findViewById(R.id.loadNormalizationTextView);

            // Set when an earlier update ran before these views existed; running it again now
            // fills the freshly bound rows.
            if (_needUpdateAdditionalInformation) {
                updateAdditionalInformation();
            }
        }

        return rootView;
    }

    @Override
    protected String getRootDirectory() {
        // Preset files are listed from the tracking-generator preset directory held by the
        // settings manager.
        return _settingsManager.getTrackingGeneratorPresetRootDirectory();
    }

    @Override
    void updateAdditionalInformation() {
        // The base summary runs first and, through the five-argument override below, already has
        // its preset and data-item rows turned off before the preset section is filled.
        super.updateAdditionalInformation();
        updateTrackingGeneratorPresetAdditionalInformation();
    }

    private void updateTrackingGeneratorPresetAdditionalInformation() {
        ArrayList<String> fileContent = getFileContent();

        // Defaults used when the file lacks the matching lines: measurement type 0, shown as S21,
        // and every normalization flag false.
        int measurementType = 0;
        boolean s21Normalization = false;
        boolean shortNormalization = false;
        boolean openNormalization = false;
        boolean loadNormalization = false;
        boolean finished = false;
        boolean frequencyPresetsStarted = false;
        // Scanning stops at the first line after a "Frequency" parameter that is neither
        // "Measurement Type" nor another "Frequency" line. Unmatched lines before any "Frequency"
        // parameter are ignored, and a "Measurement Type" line after that data row is never read.
        for (int i = 0; i < fileContent.size() && finished == false; i++) {
            String line = fileContent.get(i);
            String param = getParamName(line);

            if (param.contentEquals("Measurement Type")) {
                // The cast truncates, so a value of 1.9 gives type 1.
                measurementType = (int) getFloatFromString(line);
            } else if (param.startsWith("Frequency")) {
                frequencyPresetsStarted = true;
            } else {
                if (frequencyPresetsStarted) {
                    // Columns 1 to 4 of the comma-separated row are the S21, short, open and load
                    // flags, and any non-zero number counts as set. For a row "100,1,0,1,0" this
                    // gives S21 true, short false, open true and load false.
                    s21Normalization = (getFloatFromString(line, 1) != 0) ? true : false;
                    shortNormalization = (getFloatFromString(line, 2) != 0) ? true : false;
                    openNormalization = (getFloatFromString(line, 3) != 0) ? true : false;
                    loadNormalization = (getFloatFromString(line, 4) != 0) ? true : false;
                    finished = true;
                }
            }
        }

        updateAdditionalInformation(measurementType, s21Normalization, shortNormalization, openNormalization, loadNormalization);
    }

    private float getFloatFromString(String string, int id) {
        // Returns 0 when the column does not exist or its text does not parse, so a short or
        // malformed row reads as flags off rather than failing.
        float result = 0;

        // For "a,2.5", id 1 gives 2.5, id 2 gives 0 because only two items exist, and id 0 gives 0
        // because "a" does not parse.
        String[] dataItems = string.split(",");
        if (id >= 0 && id < dataItems.length) {
            try {
                result = Float.parseFloat(dataItems[id]);
            } catch (Exception e) { }
        }

        return result;
    }

    @Override
    void updateAdditionalInformation(boolean trackingGeneratorPresets, boolean markers, boolean trackingGeneratorDataItems, int startId, int stopId) {
        // Only the markers flag passes through; preset and data-item information are forced off
        // and the start and stop ids set to 0, since this panel shows its own preset section
        // instead.
        super.updateAdditionalInformation(false, markers, false, 0, 0);
    }

    @Override
    void updateIncludingRegionsInformation(boolean regions) {
        // The flag is ignored, so the including-regions row is always hidden for preset files.
        if (_includingRegionsLinearLayout != null) {
            _includingRegionsLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    void hideAdditionalInformationLinearLayout() {
        if (_additionalInformationLinearLayout != null) {
            _additionalInformationLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If the preset section is not bound yet, the values are dropped and the pending flag is set
     * so onCreateView parses the file again later; clearing the flag on success stops that repeat.
     */
    private void updateAdditionalInformation(int measurementType, boolean s21Normalization, boolean shortNormalization, boolean openNormalization, boolean loadNormalization) {
        if (_trackingGeneratorPresetInformationLinearLayout != null) {
            _trackingGeneratorPresetInformationLinearLayout.setVisibility(View.VISIBLE);

            _needUpdateAdditionalInformation = false;

            updateMeasurementTypeInformation(measurementType);
            updateNormalizationInformation(measurementType, s21Normalization, shortNormalization, openNormalization, loadNormalization);
        } else {
            _needUpdateAdditionalInformation = true;
        }
    }

    /**
     * A type other than 0, 1 or 2 still makes the row visible but leaves its previous text.
     */
    private void updateMeasurementTypeInformation(int measurementType) {
        if ((_trackingGeneratorMeasurementTypeLinearLayout != null) && (_trackingGeneratorMeasurementTypeTextView != null)) {
            _trackingGeneratorMeasurementTypeLinearLayout.setVisibility(View.VISIBLE);

            if (measurementType == 0) {
                _trackingGeneratorMeasurementTypeTextView.setText(StringManager.instance().getString("S21"));
            } else if (measurementType == 1) {
                _trackingGeneratorMeasurementTypeTextView.setText(StringManager.instance().getString("S11"));
            } else if (measurementType == 2) {
                _trackingGeneratorMeasurementTypeTextView.setText(StringManager.instance().getString("SWR"));
            }
        }
    }

    private void updateNormalizationInformation(int measurementType, boolean s21Normalization, boolean shortNormalization, boolean openNormalization, boolean loadNormalization) {
        // Nothing changes unless all four rows are bound, and a type outside 0 to 2 leaves their
        // visibility as it was.
        if ((_s21NormalizationLinearLayout != null) && (_shortNormalizationLinearLayout != null) && (_openNormalizationLinearLayout != null) && (_loadNormalizationLinearLayout != null)) {
            // Type 0 (S21) shows only the S21 normalization row; types 1 and 2 (S11, SWR) show the
            // short, open and load rows instead.
            if (measurementType == 0) {
                _s21NormalizationLinearLayout.setVisibility(View.VISIBLE);
                _shortNormalizationLinearLayout.setVisibility(View.GONE);
                _openNormalizationLinearLayout.setVisibility(View.GONE);
                _loadNormalizationLinearLayout.setVisibility(View.GONE);

                if (_s21NormalizationTextView != null) {
                    if (s21Normalization) {
                        _s21NormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_yes_value"));
                    } else {
                        _s21NormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_no_value"));
                    }
                }
            } else if ((measurementType == 1) || (measurementType == 2)) {
                _s21NormalizationLinearLayout.setVisibility(View.GONE);
                _shortNormalizationLinearLayout.setVisibility(View.VISIBLE);
                _openNormalizationLinearLayout.setVisibility(View.VISIBLE);
                _loadNormalizationLinearLayout.setVisibility(View.VISIBLE);

                if (_shortNormalizationTextView != null) {
                    if (shortNormalization) {
                        _shortNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_yes_value"));
                    } else {
                        _shortNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_no_value"));
                    }
                }

                if (_openNormalizationTextView != null) {
                    if (openNormalization) {
                        _openNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_yes_value"));
                    } else {
                        _openNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_no_value"));
                    }
                }

                if (_loadNormalizationTextView != null) {
                    if (loadNormalization) {
                        _loadNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_yes_value"));
                    } else {
                        _loadNormalizationTextView.setText(StringManager.instance().getString("file_info_normalization_no_value"));
                    }
                }
            }
        }
    }

    /**
     * True while a parsed update is waiting for the views; read by onCreateView and written only
     * by the private updateAdditionalInformation.
     */
    private boolean _needUpdateAdditionalInformation;
    /**
     * These views stay null until onCreateView binds them, which is why every update method checks
     * them before use.
     */
    private LinearLayout _trackingGeneratorPresetInformationLinearLayout;
    private LinearLayout _trackingGeneratorMeasurementTypeLinearLayout;
    private TextView _trackingGeneratorMeasurementTypeTextView;
    private LinearLayout _s21NormalizationLinearLayout;
    private TextView _s21NormalizationTextView;
    private LinearLayout _shortNormalizationLinearLayout;
    private TextView _shortNormalizationTextView;
    private LinearLayout _openNormalizationLinearLayout;
    private TextView _openNormalizationTextView;
    private LinearLayout _loadNormalizationLinearLayout;
    private TextView _loadNormalizationTextView;
}
