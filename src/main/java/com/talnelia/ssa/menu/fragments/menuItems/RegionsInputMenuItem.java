/*
 * Builds a vertical list of check boxes, one per frequency band from the settings manager, and
 * keeps them in step with the editable frequency merge. create walks the bands in ascending start
 * order through repeated getNextRegions calls and ticks each box whose band matches a source
 * range. A box click adds or removes the matching range. saveFile then writes the ranges to the
 * merge file and reinstalls the merge, posting an unload message when the active merge ends up
 * empty.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.renderers.data.FrequencyBand;
import com.talnelia.ssa.lib.renderers.data.FrequencyMerge;
import com.talnelia.ssa.lib.renderers.data.FrequencyMergeRange;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.menu.fragments.components.RegionCheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RegionsInputMenuItem extends MenuItem {
    /**
     * Code of the message posted when the reloaded active merge has no ranges.
     */
    public final static int MESSAGE_UNLOAD_FREQUENCY_MERGE_FILE = 100;
    private static final String TAG = RegionsInputMenuItem.class.getSimpleName();
    /**
     * Read once by prepareRanges and used only for each box's first state; while null, no box has
     * setChecked called.
     */
    private ArrayList<FrequencyMergeRange> _ranges;
    /**
     * Null until initUnloadFrequencyMergeFileHandler is called; while null, no unload message is
     * sent.
     */
    private Handler _unloadFrequencyMergeFileHandler;
    private LinearLayout _regionsLayout;

    public RegionsInputMenuItem(Context context) {
        super(context);
    }

    @Override
    public void create() {
        if (_context == null || _resources == null) {
            return;
        }
        setOrientation(LinearLayout.VERTICAL);
        _regionsLayout = new LinearLayout(_context);
        _regionsLayout.setGravity(Gravity.TOP + Gravity.START);
        _regionsLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, dpToPx(5));
        _regionsLayout.setLayoutParams(titleLayoutParams);

        addView(_regionsLayout);

        // Must run before the loop below, since createComponent reads _ranges.
        prepareRanges();


        // bands are added in ascending order of start frequency
        double limitFrequency = Double.NEGATIVE_INFINITY;
        ArrayList<FrequencyBand> frequencyBands = _settingsManager.getFrequencyBands();
        // Each pass takes the bands sharing the lowest start above limitFrequency, then raises the
        // limit to that start. Example with starts 200, 100, 100: pass one yields both 100 bands
        // in list order, pass two the 200 band, and pass three an empty list, which ends the loop.
        ArrayList<FrequencyBand> currentRegions = getNextRegions( frequencyBands, limitFrequency );
        while( currentRegions != null && currentRegions.size() != 0 ){
            for( int i = 0; i < currentRegions.size(); i++ ){
                FrequencyBand frequencyBand = currentRegions.get( i );
                if( frequencyBand != null ){
                    // Bands in one pass share a start, so each of them gives the same limit.
                    limitFrequency = frequencyBand.startFrequency;
                    createComponent( frequencyBand );
                }
            }
            currentRegions = getNextRegions( frequencyBands, limitFrequency );
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(layoutParams);
    }

    private void createComponent( FrequencyBand frequencyBand ){
        RegionCheckBox checkBox = new RegionCheckBox(getContext());
        checkBox.setOnClickListener(this);
        checkBox.frequencyBand = frequencyBand;
        if (_coloredBackgrounds) {
            checkBox.setBackgroundColor(Color.GREEN);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                (int) _resources.getDimension(R.dimen.boolean_menu_item_checkbox_left_margins),
                0,
                0,
                (int) _resources.getDimension(R.dimen.boolean_menu_item_checkbox_bottom_margins)
        );
        checkBox.setLayoutParams(params);
        checkBox.setText(frequencyBand.title );

        // checked turns true on the first non-null range whose start and stop both equal the
        // band's, and stays true after that, so the box is ticked when any range matches; ranges
        // 100-200 and 300-400 tick a 100-200 band.
        if( _ranges != null ){
            boolean checked = false;
            for( int i = 0; i< _ranges.size(); i++ ){
                FrequencyMergeRange range = _ranges.get( i );
                if( range != null ){
                    if( checked || (frequencyBand.startFrequency == range.getStart() && frequencyBand.stopFrequency == range.getStop()) ){
                        checked = true;
                    }
                    else{
                        checked = false;
                    }
                }
            }
            checkBox.setChecked(checked);
        }

        _regionsLayout.addView(checkBox);

    }

    private void prepareRanges(){

        FrequencyMerge frequencyMerge = _settingsManager.getEditableFrequencyMerge();
        if (frequencyMerge != null) {
            _ranges = frequencyMerge.sourceRanges;
        }
    }

    /**
     * Two passes over the list: find the smallest start strictly above the limit, then collect
     * every non-null band at exactly that start. The result is never null.
     */
    private ArrayList<FrequencyBand> getNextRegions( ArrayList<FrequencyBand> frequencyBands, double limitFrequency ){
        ArrayList<FrequencyBand> result = new ArrayList<>();
        int i;
        double minFrequency = Double.POSITIVE_INFINITY;
        for( i=0; i< frequencyBands.size(); i++ ){
            FrequencyBand frequencyBand = frequencyBands.get( i );
            if( frequencyBand != null && minFrequency > frequencyBand.startFrequency && frequencyBand.startFrequency > limitFrequency ){
                minFrequency = frequencyBand.startFrequency;
            }
        }
        for( i=0; i< frequencyBands.size(); i++ ){
            FrequencyBand frequencyBand = frequencyBands.get( i );
            if( frequencyBand != null && frequencyBand.startFrequency == minFrequency ){
                result.add( frequencyBand );
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if( view.getClass().equals(RegionCheckBox.class) ){

            RegionCheckBox regionCheckBox = (RegionCheckBox) view;

            FrequencyBand frequencyBand = regionCheckBox.frequencyBand;
            if( frequencyBand != null ){
                // Clearing a box walks this merge's source ranges directly, so an editable merge
                // must exist at that point.
                FrequencyMerge frequencyMerge = _settingsManager.getEditableFrequencyMerge();
                // isChecked is read after the click, so a ticked box adds a range and a cleared
                // box removes one.
                if( regionCheckBox.isChecked() ){
                    FrequencyMergeRange range = new FrequencyMergeRange();
                    // The range keeps the current frequency offset, which saveFile subtracts from
                    // start and stop.
                    range.setFrequencyOffset(_settingsManager.getFrequencyOffsetLongValue());
                    range.setStart( frequencyBand.startFrequency );
                    range.setStop( frequencyBand.stopFrequency );
                    _settingsManager.addRangeToEditableFrequencyMerge( range );
                }
                else{
                    // Only the first range matching both start and stop is removed; later
                    // duplicates stay, and no match removes nothing.
                    boolean removed = false;
                    for( int i=0; i< frequencyMerge.sourceRanges.size() && !removed; i++ ){
                        FrequencyMergeRange range = frequencyMerge.sourceRanges.get( i );
                        if( frequencyBand.startFrequency == range.getStart() && frequencyBand.stopFrequency == range.getStop() ){
                            frequencyMerge.sourceRanges.remove( i );
                            removed = true;
                        }
                    }
                }
                // The change is written to the file straight away, so the merge is marked as
                // having no pending edits, and the page is asked to update its range rows.
                _settingsManager.setIsEditableFrequencyMergeChanged( false );
                saveFile();
                Message msg = _inputModeCallback.obtainMessage( MESSAGE_UPDATE_MODE );
                Bundle b = new Bundle();
                b.putString( PARAM_NAME, _model.id );
                msg.setData( b );
                _inputModeCallback.sendMessage( msg );
            }

        }
    }

    /**
     * Writes every non-null source range as a start-stop line ending in CRLF, with the range's
     * offset taken off both ends: getStart 1500, getStop 2500 and offset 500 write 1000, a dash
     * and 2000. A new FrequencyMerge built from the same file then replaces the editable merge.
     */
    private void saveFile() {
        FrequencyMerge frequencyMerge = _settingsManager.getEditableFrequencyMerge();
        StringBuilder stringBuilder = new StringBuilder();
        for( int i=0; i< frequencyMerge.sourceRanges.size(); i++ ){
            FrequencyMergeRange range = frequencyMerge.sourceRanges.get( i );
            if( range != null ){
                stringBuilder.append( range.getStart() - range.getFrequencyOffset() );
                stringBuilder.append( "-" );
                stringBuilder.append( range.getStop() - range.getFrequencyOffset() );
                stringBuilder.append( "\r\n" );
            }
        }
        File editedFrequencyMergeFile = _settingsManager.getEditableFrequencyMergeFile();
        saveFile(editedFrequencyMergeFile, stringBuilder.toString());

        FrequencyMerge editedFrequencyMerge = new FrequencyMerge(_settingsManager.getEditableFrequencyMergeFile());
        _settingsManager.setEditableFrequencyMerge(editedFrequencyMerge);

        editedFrequencyMerge = _settingsManager.getEditableFrequencyMerge();
        FrequencyMerge loadedFrequencyMerge = _settingsManager.getActiveFrequencyMerge();
        // When the active merge has the same file name as the edited one, it is set to null and
        // then to the new object, so the editable and active slots hold the same merge.
        if (loadedFrequencyMerge != null && editedFrequencyMerge != null && editedFrequencyMerge.fileName().contentEquals(loadedFrequencyMerge.fileName())) {
            _settingsManager.setActiveFrequencyMerge(null);
            _settingsManager.setActiveFrequencyMerge(editedFrequencyMerge);
            // An active merge left with no ranges asks the unload handler to drop it.
            if (editedFrequencyMerge.ranges.size() == 0) {
                sendNeedUnloadFrequencyMerge();
            }
        }
    }

    /**
     * Overwrites the file only when it already exists, using the platform default charset. Any
     * exception is logged at info level and swallowed, so callers cannot tell whether the write
     * happened.
     */
    private void saveFile(File file, String fileContent) {
        try {
            if (file.exists()) {
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(fileContent);

                    // Closing the writer flushes its text; the finally block closes the stream
                    // even if appending throws.
                    myOutWriter.close();
                } finally {
                    fOut.close();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    public void initUnloadFrequencyMergeFileHandler(Handler applicationFragmentMessageCallback) {
        _unloadFrequencyMergeFileHandler = applicationFragmentMessageCallback;
    }

    /**
     * The bundle is empty, so the receiver gets only the message code.
     */
    private void sendNeedUnloadFrequencyMerge() {
        if (_unloadFrequencyMergeFileHandler != null && _settingsManager != null) {
            Message msg = _unloadFrequencyMergeFileHandler.obtainMessage(MESSAGE_UNLOAD_FREQUENCY_MERGE_FILE);
            Bundle b = new Bundle();
            msg.setData(b);
            _unloadFrequencyMergeFileHandler.sendMessage(msg);
        }
    }

}
