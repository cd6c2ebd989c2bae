/*
 * Shows the details of one file picked from a page list and lets the user ask for it to be loaded
 * or for loading to be cancelled. setModel turns the page item id into a File under
 * getRootDirectory(); setFile, update and onCreateView all lead to updateValues. On the UI thread,
 * updateValues fills in the name, the modification time, either one center/span frequency range or
 * a list of merged ranges, and an optional block of marker, region and trace details parsed from
 * the file's comma-separated "name,value" lines. A file can arrive before the views exist, so
 * every view write checks for null, and onCreateView runs updateValues again once the views are
 * bound. Button clicks are passed as messages to the handler set through setFileInfoHandler.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.Util;
import com.talnelia.ssa.lib.utils.comparators.FrequencyMergeRangesComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class FileInfoFragment extends InputFragment implements View.OnClickListener {

    /**
     * The file whose details are shown; null until setFile is called, and updateValues does
     * nothing while it is null.
     */
    protected File _file;

    protected ScrollView _fileInfoFragmentScrollView;
    private LinearLayout _frequencyContentLinearLayout;
    private LinearLayout _frequencyMergeContentLinearLayout;
    protected TextView _fileNameTextView;
    protected TextView _lastModifyTextView;
    private TextView _frequencyRangeTextView;
    protected TextView _startFrequencyMergeContentTextView;
    protected TextView _spacerFrequencyMergeContentTextView;
    protected TextView _stopFrequencyMergeContentTextView;

    protected LinearLayout _additionalInformationLinearLayout;

    protected LinearLayout _includingMarkersLinearLayout;
    protected LinearLayout _includingRegionsLinearLayout;
    protected LinearLayout _traceTypeLinearLayout;
    protected LinearLayout _traceCountLinearLayout;

    protected TextView _includingMarkersTextView;
    protected TextView _includingRegionsTextView;
    protected TextView _traceTypeTextView;
    protected TextView _traceCountTextView;

    protected Button _loadFileButton;
    protected Button _cancelLoadFileButton;

    /**
     * Receives LOAD_FILE_MESSAGE or CANCEL_LOAD_FILE_MESSAGE from onClick; with no handler set,
     * clicks are ignored.
     */
    protected Handler _fileInfoHandler;

    /**
     * Message codes sent to _fileInfoHandler, one for each button.
     */
    public static final int LOAD_FILE_MESSAGE = 0;
    public static final int CANCEL_LOAD_FILE_MESSAGE = 1;

    /**
     * Bundle key under which onClick sends the page item id.
     */
    public static final String FILE_NAME = "fileName";

    /**
     * Formats the modification time as day.month.year and 24-hour time, e.g. "05.03.2021
     * 14:07:09". It is only called from the runnable that updateValues posts to the UI thread.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public FileInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching, because the fragment container attaches the returned view
        // itself.
        View rootView = inflater.inflate(
                R.layout.menu_file_info_fragment, container, false);

        _fileInfoFragmentScrollView = (ScrollView) rootView.findViewById(R.id.fileInfoFragmentScrollView);

        _frequencyContentLinearLayout = (LinearLayout) rootView.findViewById(R.id.frequencyContentLinearLayout);
        _frequencyMergeContentLinearLayout = (LinearLayout) rootView.findViewById(R.id.frequencyMergeContentLinearLayout);

        _fileNameTextView = (TextView) rootView.findViewById(R.id.fileNameTextView);
        _lastModifyTextView = (TextView) rootView.findViewById(R.id.lastModifyTextView);
        _frequencyRangeTextView = (TextView) rootView.findViewById(R.id.frequencyRangeTextView);
        _startFrequencyMergeContentTextView = (TextView) rootView.findViewById(R.id.startFrequencyMergeContentTextView);
        _spacerFrequencyMergeContentTextView = (TextView) rootView.findViewById(R.id.spacerFrequencyMergeContentTextView);
        _stopFrequencyMergeContentTextView = (TextView) rootView.findViewById(R.id.stopFrequencyMergeContentTextView);

        _additionalInformationLinearLayout = (LinearLayout) rootView.findViewById(R.id.additionalInformationLinearLayout);

        _includingMarkersLinearLayout = (LinearLayout) rootView.findViewById(R.id.includingMarkersLinearLayout);
        _includingRegionsLinearLayout = (LinearLayout) rootView.findViewById(R.id.includingRegionsLinearLayout);
        _traceTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.traceTypeLinearLayout);
        _traceCountLinearLayout = (LinearLayout) rootView.findViewById(R.id.traceCountLinearLayout);

        _includingMarkersTextView = (TextView) rootView.findViewById(R.id.includingMarkersTextView);
        _includingRegionsTextView = (TextView) rootView.findViewById(R.id.includingRegionsTextView);
        _traceTypeTextView = (TextView) rootView.findViewById(R.id.traceTypeTextView);
        _traceCountTextView = (TextView) rootView.findViewById(R.id.traceCountTextView);

        _loadFileButton =(Button) rootView.findViewById(R.id.loadFileButton);
        _cancelLoadFileButton = (Button) rootView.findViewById(R.id.cancelLoadFileButton);

        // This fragment handles both buttons; onClick tells them apart by view id.
        _loadFileButton.setOnClickListener(this);
        _cancelLoadFileButton.setOnClickListener(this);

        // A model may have been set before the views existed, and the writes made then were
        // skipped by their null checks, so the values are filled in again now.
        updateValues();

        return rootView;
    }

    @Override
    public void setModel(final PageItemModel pageItemModel) {
        // Stored for onClick, which reads the id from it when it builds the message bundle.
        _pageItemModel = pageItemModel;

        if (_fileInfoFragmentScrollView != null)
        {
            // Posted rather than called directly so that the scroll to the top runs after the
            // current layout pass, once the new content has been measured.
            _fileInfoFragmentScrollView.post(new Runnable() {
                                                 public void run() {
                                                     _fileInfoFragmentScrollView.fullScroll(ScrollView.FOCUS_UP);
                                                 }
                                             }
            );
        }

        // The page item id is the file name relative to the page's root directory.
        File file = new File(getRootDirectory() + "/" + pageItemModel.id);

        setFile(file);
    }

    /**
     * The folder the page lists its files from: the data files folder here; the preset pages
     * read from their own folders.
     */
    protected String getRootDirectory() {
        return _settingsManager.getFileRootDirectory();
    }

    /**
     * Every change of file goes through here so that the views are refreshed at once.
     */
    protected void setFile(File file)
    {
        _file = file;
        updateValues();
    }

    @Override
    public void update() {
        updateValues();
    }

    /**
     * Needs _settingsManager and its context cast to an Activity; if either is null nothing is
     * refreshed. All view work runs inside runOnUiThread, so this may be called from any thread.
     */
    protected void updateValues() {

        if (_settingsManager != null) {
            final Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_file != null) {
                            // A missing file leaves the views as they are; none is created.
                            if (_file.exists()) {
                                if (_fileNameTextView != null) {
                                    _fileNameTextView.setText(FilenameUtils.getBaseName(_file.getName()));
                                }

                                if (_lastModifyTextView != null) {
                                    long lastModifyLong = _file.lastModified();
                                    Date lastModifyDate = new Date(lastModifyLong);
                                    String lastModifyString = _dateFormat.format(lastModifyDate);
                                    _lastModifyTextView.setText(lastModifyString);
                                }

                                boolean showFrequencyContent;

                                // The extension comparisons below are case-sensitive, so "MST"
                                // does not count as "mst".
                                String fileExt = FilenameUtils.getExtension(_file.getName());

                                // mst and amst files always get the merged-range view; tgp files
                                // get it only if they contain at least one merge range; any other
                                // extension shows the single center/span range.
                                showFrequencyContent = fileExt.contentEquals("mst") || fileExt.contentEquals("amst") ;

                                if (fileExt.contentEquals("tgp")) {
                                    // Parses the file once here just to test for ranges;
                                    // fillFrequencyMergeContent parses it again to build the text.
                                    FrequencyMerge frequencyMerge = new FrequencyMerge(_file);

                                    showFrequencyContent = !frequencyMerge.ranges.isEmpty();
                                }


                                if (showFrequencyContent) {

                                    if (_frequencyContentLinearLayout != null) {
                                        _frequencyContentLinearLayout.setVisibility(View.GONE);
                                    }

                                    if (_frequencyMergeContentLinearLayout != null) {
                                        _frequencyMergeContentLinearLayout.setVisibility(View.VISIBLE);
                                    }

                                    // Called from the UI thread, so runOnUiThread inside it runs
                                    // its runnable at once rather than queueing it.
                                    fillFrequencyMergeContent();
                                } else
                                {
                                    if (_frequencyContentLinearLayout != null) {
                                        _frequencyContentLinearLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (_frequencyMergeContentLinearLayout != null) {
                                        _frequencyMergeContentLinearLayout.setVisibility(View.GONE);
                                    }

                                    if (_frequencyRangeTextView != null) {
                                        // An empty string is shown when the file has no Center or
                                        // Span line.
                                        _frequencyRangeTextView.setText(getFrequencyRange());
                                    }
                                }

                                // Any exception while reading or parsing the extra details is
                                // dropped, and the marker, region and trace views keep whatever
                                // they showed before.
                                try {
                                    updateAdditionalInformation();
                                } catch (Exception ex) {
                                    ;
                                }

                                if (_loadFileButton != null) {
                                    // Only names are compared, so a loaded file with the same name
                                    // in another folder also switches the label to "unload".
                                    File loadedFile = _settingsManager.getLoadedFile();

                                    if ((loadedFile != null) && (loadedFile.getName().contentEquals(_file.getName()))) {
                                        _loadFileButton.setText(R.string.unload_file_button_label);
                                    }
                                    else {
                                        _loadFileButton.setText(R.string.load_file_button_label);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the whole file and derives the flags for the additional block. Only the first
     * "Markers" line is checked. For "Trace type" and "Trace count" every line is scanned and the
     * last one wins. Trace rows appear only when both values are nonzero.
     */
    void updateAdditionalInformation() {
        String paramName;

        ArrayList<String> fileContent = getFileContent();
        String fileExt = FilenameUtils.getExtension(_file.getName());

        // The regions row is answered "yes" only for aspt and amst files. Nothing in the file
        // content is checked for it.
        boolean showIncludingRegions = fileExt.contentEquals("aspt") || fileExt.contentEquals("amst") ;

        boolean includingMarker = false;

        int traceType = 0;
        int traceCount = 0;

        boolean trackLineFinded = false;

        // The loop ends at the first line whose first field is exactly "Markers".
        for (int i = 0 ; ((i < fileContent.size()) && (!trackLineFinded)) ; i++) {
            String contentLine = fileContent.get(i);

            paramName = getParamName(contentLine);

            if (paramName.contentEquals("Markers")) {
                trackLineFinded = true;

                ArrayList<String> markers = getMarkersStringFromLine((contentLine));

                // Markers count as present unless the list is empty or holds a single empty
                // string. For example, "Markers,,x" gives [""] and so counts as none, while
                // "Markers,a,b,c" gives [a, b] and counts as present.
                if ((markers.size() > 0) && ((markers.size() != 1) || (!markers.get(0).contentEquals("")))) {
                    includingMarker = true;
                }
            }
        }

        for (int i = 0 ; i < fileContent.size() ; i++) {
            String contentLine = fileContent.get(i);

            paramName = getParamName(contentLine);

            if (paramName.contentEquals("Trace type")) {
                // The value is parsed as a double and cast to int, which truncates: "Trace
                // count,3.7" gives 3, and an unparseable value gives 0, which hides the trace
                // rows.
                traceType = (int) getDoubleFromString(contentLine);
            } else if (paramName.contentEquals("Trace count")) {
                traceCount = (int) getDoubleFromString(contentLine);
            }
        }

        updateAdditionalInformation(showIncludingRegions, includingMarker, (traceType != 0) && (traceCount != 0), traceType, traceCount);
    }

    /**
     * When at least one flag is set, the container is shown and each row decides its own
     * visibility. The regions row is always visible then, reading either yes or no.
     */
    void updateAdditionalInformation(boolean showRegions, boolean includingMarkers, boolean includingTraceData, int traceType, int traceCount) {
        if (_additionalInformationLinearLayout != null) {

            if ((!includingMarkers) && (!showRegions) && (!includingTraceData)) {
                hideAdditionalInformationLinearLayout();
            } else {
                _additionalInformationLinearLayout.setVisibility(View.VISIBLE);

                updateIncludingMarkersInformation(includingMarkers);
                updateIncludingRegionsInformation(showRegions);
                updateTraceTypeInformation(includingTraceData, traceType);
                updateTraceCountInformation(includingTraceData, traceCount);
            }
        }
    }

    void updateIncludingMarkersInformation(boolean includingMarker) {
        if ((_includingMarkersLinearLayout != null) && (_includingMarkersTextView != null)) {
            if (includingMarker) {
                _includingMarkersLinearLayout.setVisibility(View.VISIBLE);
                _includingMarkersTextView.setText(R.string.file_info_including_markers_yes_value);
            } else {
                _includingMarkersLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    void updateIncludingRegionsInformation(boolean includingRegions) {
        if ((_includingRegionsLinearLayout != null) && (_includingRegionsTextView != null)) {
            _includingRegionsLinearLayout.setVisibility(View.VISIBLE);

            if (includingRegions) {
                _includingRegionsTextView.setText(R.string.file_info_including_regions_yes_value);
            } else {
                _includingRegionsTextView.setText(R.string.file_info_including_regions_no_value);
            }
        }
    }

    void updateTraceTypeInformation(boolean includingTraceData, int traceType) {
        if ((_traceTypeLinearLayout != null) && (_traceTypeTextView != null)) {
            if (includingTraceData) {
                _traceTypeLinearLayout.setVisibility(View.VISIBLE);

                // Codes 1 to 4 choose the label; any other nonzero code leaves the previous text
                // in the view.
                if (traceType == 1) {
                    _traceTypeTextView.setText(getString(R.string.Average));
                } else if (traceType == 2) {
                    _traceTypeTextView.setText(getString(R.string.MinHold));
                } else if (traceType == 3) {
                    _traceTypeTextView.setText(getString(R.string.MaxHold));
                } else if (traceType == 4) {
                    _traceTypeTextView.setText(getString(R.string.SpreadingPower));
                }
            } else {
                _traceTypeLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    void updateTraceCountInformation(boolean includingTraceData, int traceCount) {
        if ((_traceCountLinearLayout != null) && (_traceCountTextView != null)) {
            if (includingTraceData) {
                _traceCountLinearLayout.setVisibility(View.VISIBLE);
                _traceCountTextView.setText(Integer.toString(traceCount));
            } else {
                _traceCountLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the marker and trace rows and resets the regions text to "no". The container itself
     * is hidden as well.
     */
    void hideAdditionalInformationLinearLayout() {
        if (_additionalInformationLinearLayout != null) {
            _additionalInformationLinearLayout.setVisibility(View.GONE);
        }

        if (_includingMarkersLinearLayout != null) {
            _includingMarkersLinearLayout.setVisibility(View.GONE);
        }

        if (_includingRegionsTextView != null) {
            _includingRegionsTextView.setText(R.string.file_info_including_regions_no_value);
        }

        if (_traceTypeLinearLayout != null) {
            _traceTypeLinearLayout.setVisibility(View.GONE);
        }

        if (_traceCountLinearLayout != null) {
            _traceCountLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns every line of _file. If an IOException occurs, it returns the lines read before the
     * failure, which may be none. The finally block closes the reader even when reading throws.
     */
    ArrayList<String> getFileContent() {
        ArrayList<String> result = new ArrayList<String>();

        BufferedReader br = null;
        String line;

        try {

            br = new BufferedReader(new FileReader(_file));

            while ((line = br.readLine()) != null) {
                result.add(line);
            }

            br.close();
        } catch (IOException e) {
            ;
        } finally {
            closeQuietly(br);
        }

        return result;
    }

    /**
     * Returns the text before the first comma, or the whole line when it has no comma. A line made
     * only of commas splits into an empty array and yields "".
     */
    String getParamName(String line) {
        String result = "";

        String[] splitStringArray = line.split(",");

        if (splitStringArray.length != 0) {
            try {
                result = splitStringArray[0];
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Returns the second comma-separated field as a double. If there is no second field or it does
     * not parse, it returns 0, so callers cannot tell a missing value from a real zero.
     */
    double getDoubleFromString(String line) {
        double result = 0;

        String[] splitStringArray = line.split(",");

        if (splitStringArray.length >= 2) {
            try {
                result = Double.parseDouble(splitStringArray[1]);
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Keeps the fields between the first (the parameter name) and the last. split drops trailing
     * empty fields, so "Markers,a,b," splits into three fields and yields [a]. A line without a
     * comma gives invalid sublist bounds; the exception is caught and an empty list is returned.
     */
    private ArrayList<String> getMarkersStringFromLine(String line) {
        ArrayList<String> result = new ArrayList<String>();

        String[] splitStringArray = line.split(",");

        if (splitStringArray.length != 0) {
            try {
                result.addAll(Arrays.asList(splitStringArray).subList(1, splitStringArray.length - 1));
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Builds three parallel multi-line texts (starts, " .. " separators, stops) so that the
     * columns line up row by row. The ranges are sorted first with FrequencyMergeRangesComparator.
     * The views are updated even if parsing fails part way, showing the rows built up to that
     * point.
     */
    protected void fillFrequencyMergeContent() {
        if (_settingsManager != null) {
            final Activity activity = (Activity) _settingsManager.getContext();

            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((_startFrequencyMergeContentTextView != null) || (_spacerFrequencyMergeContentTextView != null) || (_stopFrequencyMergeContentTextView != null)) {
                            StringBuilder start = new StringBuilder();
                            StringBuilder spacer = new StringBuilder();
                            StringBuilder stop = new StringBuilder();

                            try {
                                FrequencyMerge frequencyMerge = new FrequencyMerge(_file);

                                Collections.sort(frequencyMerge.ranges, new FrequencyMergeRangesComparator());

                                for (int i = 0; i < frequencyMerge.ranges.size(); i++) {
                                    FrequencyMergeRange frequencyMergeRange = frequencyMerge.ranges.get(i);

                                    // The line breaks go before every row except the first, so two
                                    // ranges give "a\r\nb" with no trailing break.
                                    if (start.length() > 0) {
                                        start.append("\r\n");
                                        spacer.append("\r\n");
                                        stop.append("\r\n");
                                    }

                                    // Each bound has the range's frequency offset taken away
                                    // before it is formatted.
                                    start.append(longToHzValue(frequencyMergeRange.getStart() - frequencyMergeRange.getFrequencyOffset()));
                                    spacer.append(" .. ");
                                    stop.append(longToHzValue(frequencyMergeRange.getStop() - frequencyMergeRange.getFrequencyOffset()));
                                }
                            } catch (Exception ex) {

                            }

                            _startFrequencyMergeContentTextView.setText(start.toString());
                            _spacerFrequencyMergeContentTextView.setText(spacer.toString());
                            _stopFrequencyMergeContentTextView.setText(stop.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads lines until both a line starting with "Center" and one starting with "Span" have been
     * found. NEGATIVE_INFINITY marks "not found yet". A value that fails to parse becomes 0 and
     * still counts as found.
     */
    private String getFrequencyRange() {
        String result = "";

        StringBuilder strBuilder = new StringBuilder();

        String line;
        float center = Float.NEGATIVE_INFINITY;
        float span = Float.NEGATIVE_INFINITY;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(_file));

            while (((line = br.readLine()) != null) &&
                    ((center == Float.NEGATIVE_INFINITY) || (span == Float.NEGATIVE_INFINITY))) {
                if (line.startsWith("Center")) {
                    center = getFloatFromString(line);
                } else if (line.startsWith("Span")) {
                    span = getFloatFromString(line);
                }
            }

            br.close();
        } catch (IOException e) {

        } finally {
            closeQuietly(br);
        }

        if ((center != Float.NEGATIVE_INFINITY) && (span != Float.NEGATIVE_INFINITY)) {
            // Each bound is cut to an int before it is multiplied by the horizontal divider. For
            // example, center 100.7 and span 20 give 90 and 110 (from 90.7 and 110.7), each times
            // the divider.
            strBuilder.append(longToHzValue(((int) (center - span / 2)) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)));
            strBuilder.append("..");
            strBuilder.append(longToHzValue(((int) (center + span / 2)) * _settingsManager.getDivider(OrientationEnum.HORIZONTAL)));

            result = strBuilder.toString();
        }

        return result;
    }

    /**
     * Lets the finally blocks release the reader without a second try/catch; a null reader, left
     * when opening the file failed, is skipped.
     */
    private static void closeQuietly(BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {

            }
        }
    }

    private String longToHzValue(long value) {

        // Util chooses the unit step for the value and the horizontal divider: 0 is Hz, 1 is kHz,
        // 2 is MHz, and anything higher is GHz.
        int shortFormat = Util.getFrequencyShortFormat(value, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));


        //Частота показывается не мельче, чем в МГц

        if (shortFormat < 2) {
            shortFormat = 2;
        }

        String strResult = Util.getFrequencyStringValue(value, shortFormat, _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

        // A zero value is always labelled MHz, whatever step was chosen.
        if (value == 0) {
            strResult += " " + _resources.getString(R.string.MHz_label);
        } else if (shortFormat == 0) {
            strResult += " " + _resources.getString(R.string.Hz_label);
        } else if (shortFormat == 1) {
            strResult += " " + _resources.getString(R.string.kHz_label);
        } else if (shortFormat == 2) {
            strResult += " " + _resources.getString(R.string.MHz_label);
        } else {
            strResult += " " + _resources.getString(R.string.GHz_label);
        }

        return strResult;
    }

    /**
     * Same parsing as getDoubleFromString but as a float; a missing or unparseable second field
     * gives 0.
     */
    float getFloatFromString(String line) {
        float result = 0;

        String[] splitStringArray = line.split(",");

        if (splitStringArray.length >= 2) {
            try {
                result = Float.parseFloat(splitStringArray[1]);
            } catch (Exception e) {

            }
        }

        return result;
    }

    public void setFileInfoHandler(Handler handler) {
        _fileInfoHandler = handler;
    }

    /**
     * Only the two button ids produce a message; a click from any other view sends nothing.
     */
    @Override
    public void onClick(View v) {
        if (_fileInfoHandler != null) {
            Message message = null;

            if (v.getId() == R.id.loadFileButton) {
                message = _fileInfoHandler.obtainMessage(LOAD_FILE_MESSAGE);
            } else if (v.getId() == R.id.cancelLoadFileButton) {
                message = _fileInfoHandler.obtainMessage(CANCEL_LOAD_FILE_MESSAGE);
            }

            if (message != null) {
                com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();

                // The message carries the page item id under FILE_NAME and the file's path under
                // "filePath". Without a model the bundle is sent empty.
                if (_pageItemModel != null) {
                    bundle.putString(FILE_NAME, _pageItemModel.id);
                    // Relies on _file having been set along with the model, which setModel does
                    // before any click can arrive.
                    bundle.putString("filePath", _file.getPath());
                }

                message.setData(bundle);

                _fileInfoHandler.sendMessage(message);
            }
        }
    }
}
