/*
 * Builds a menu row from a title label and a value label, each inside its own LinearLayout, and
 * keeps the value in step with SettingsManager. create() lays out the views and then calls
 * updateValue. updateValue reads a value reflectively through a getter named "get" plus the model
 * id and posts the text to the Activity's UI thread. getValueLabelOffset and setValueLabelOffset
 * let a caller measure title widths and apply a shared one so the values line up. setSelected
 * switches borders and margins.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.utils.geometry.GuiGeometryUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LabelValueMenuItem extends MenuItem {

    protected LinearLayout _labelLinearLayout;
    protected LinearLayout _valueLinearLayout;
    protected TextView _titleLabel;
    protected TextView _valueLabel;
    /**
     * Widest the title label may grow before it wraps. The constructor replaces the default 150
     * with a dimension resource, and subclasses may replace it again before create() builds the
     * title.
     */
    protected int _maxWidth = 150;

    public LabelValueMenuItem(Context context) {

        super(context);
        _maxWidth = (int)context.getResources().getDimension(R.dimen.label_value_menu_item_max_width);
    }

    /**
     * Expects the resources and the settings manager to be set already, because createTitleLabel
     * reads both and updateValue needs the settings manager.
     */
    public void create() {
        super.create();

        createLayout();
        updateValue();
    }

    private void createLayout() {

        // Both containers and both labels must exist before fillLayouts, which adds views only
        // when all four and the resources are non-null.
        createLabelLinearLayout();
        createTitleLabel();
        createValueLinearLayout();
        createValueLabel();
        fillLayouts();
    }

    protected void createLabelLinearLayout() {

        _labelLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams labelLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _labelLinearLayout.setLayoutParams(labelLinearLayoutParams);

        if (_coloredBackgrounds) {
            _labelLinearLayout.setBackgroundColor(Color.GRAY);
        }
    }

    protected void createTitleLabel() {

        if (_resources != null) {
            _titleLabel = new TextView(getContext());
            _titleLabel.setTextColor(Color.BLACK);
            _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    _resources.getDimension(R.dimen.menu_item_title_text_size));
            // The title text comes from getTitleLabelText, which subclasses may override.
            // Single-line mode is off, so long titles wrap at _maxWidth.
            String titleLabelString = getTitleLabelText();
            _titleLabel.setText(titleLabelString);
            _titleLabel.setSingleLine(false);
            _titleLabel.setMaxWidth(_maxWidth);
            _titleLabel.setPadding(0,
                    (int) _resources.getDimension(R.dimen.menu_item_title_padding),
                    0,
                    (int) _settingsManager.getContext().getResources().getDimension(R.dimen.menu_item_title_padding));
        }
    }

    protected void createValueLinearLayout() {

        _valueLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams valueLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        _valueLinearLayout.setLayoutParams(valueLinearLayoutParams);
        // The value label sits at the bottom-left of a container that fills the remaining space.
        _valueLinearLayout.setGravity(Gravity.BOTTOM|Gravity.START);

        if (_coloredBackgrounds) {
            _valueLinearLayout.setBackgroundColor(Color.CYAN);
        }
    }

    protected void createValueLabel() {

        if (_resources != null) {
            _valueLabel = new TextView(getContext());
            _valueLabel.setTextColor(Color.BLACK);
            _valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    _resources.getDimension(R.dimen.menu_item_value_text_size));
            _valueLabel.setPadding(0,
                    (int)_resources.getDimension(R.dimen.menu_item_value_padding),
                    0,
                    (int)_resources.getDimension(R.dimen.menu_item_value_padding));
        }
    }

    protected void fillLayouts() {

        if ((_labelLinearLayout != null) &&
                (_valueLinearLayout != null) &&
                (_titleLabel != null) &&
                (_valueLabel != null) &&
                (_resources != null)) {

            _labelLinearLayout.addView(_titleLabel);
            _valueLinearLayout.addView(_valueLabel);

            addView(_labelLinearLayout);
            addView(_valueLinearLayout);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(
                    (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setLayoutParams(layoutParams);
        }
    }

    public void update() {
        updateValue();
    }

    protected void updateValue() {

        // Does nothing until the value label exists and a settings manager is set, so calls made
        // before create() have no effect.
        if ((_valueLabel != null) && (_settingsManager != null)) {
            Activity activity = (Activity)_settingsManager.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                                           public void run() {
                                               // The value is read on the UI thread each time the
                                               // runnable runs, not at the moment updateValue is
                                               // called.
                                               float floatValue = getFloatValue();
                                               if (floatValue != Float.MIN_VALUE) {
                                                   _valueLabel.setText(Float.toString(floatValue));
                                               }
                                           }
                                       });
            }
        }
    }

    /**
     * For a model id X, looks up the public no-argument method SettingsManager.getX() and calls
     * it. Any failure in lookup or invocation leaves Float.MIN_VALUE in place. The result is
     * truncated toward zero to three decimals: 3.14159 becomes 3141 and then 3.141.
     */
    private float getFloatValue()
    {

        Method getter = null;
        try {
            getter = SettingsManager.class.getMethod("get"+_model.id);
        }
        catch (Exception e) {}
        float value = Float.MIN_VALUE;
        if (getter != null) {
            try {
                value = (float)getter.invoke(_settingsManager);
            }
            catch (Exception e) {}
        }
        return (int)(value*1000.0f)/1000.0f;
    }

    /**
     * Uses the same lookup as for floats and falls back to Double.MIN_VALUE, then truncates to
     * three decimals through an int, so 2.71828 gives 2.718 and -1.2345 gives -1.234.
     */
    protected double getDoubleValue()
    {

        Method getter = null;
        try {
            getter = SettingsManager.class.getMethod("get"+_model.id);
        }
        catch (Exception e) {}

        double value = Double.MIN_VALUE;
        if (getter != null) {
            try {
                value = (double)getter.invoke(_settingsManager);
            }
            catch (Exception e) {}
        }

        return (int)(value*1000.0)/1000.0;
    }

    /**
     * Returns the getter's int unchanged, or Integer.MIN_VALUE when the getter is missing or its
     * call throws.
     */
    protected int getIntegerValue()
    {
        Method getter = null;
        try {
            getter = SettingsManager.class.getMethod("get"+_model.id);
        }
        catch (Exception e) {}

        int value = Integer.MIN_VALUE;
        if (getter != null) {
            try {
                value = (int)getter.invoke(_settingsManager);
            }
            catch (Exception e) {}
        }

        return value;
    }

    /**
     * Unlike the other getters, this looks for a method named "get" plus the model id plus
     * "LongValue"; Long.MIN_VALUE marks a missing getter or a failed call.
     */
    protected long getLongValue()
    {

        Method getter = null;
        try {
            getter = SettingsManager.class.getMethod("get"+_model.id+"LongValue");
        }
        catch (Exception e) {
        }

        long value = Long.MIN_VALUE;
        if (getter != null) {
            try {
                value = (long)getter.invoke(_settingsManager);
            }
            catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Returns an empty string when the getter is missing or fails; a getter that returns null
     * passes null through.
     */
    protected String getStringValue()
    {

        Method getter = null;
        try {
            getter = SettingsManager.class.getMethod("get"+_model.id);
        }
        catch (Exception e) {}
        String value = "";
        if (getter != null) {
            try {
                value = (String)getter.invoke(_settingsManager);
            }
            catch (Exception e) {}
        }
        return value;
    }

    /**
     * Counts the digits after the decimal point in the value's string form: 2.5 gives 1 and 3.125
     * gives 3.
     */
    protected int getLengthOfDoubleAfterComma(double value) {

        String[] parts = String.valueOf(value).split("\\.");
        return parts[1].length();
    }

    /**
     * Returns the width the title should take, so that value labels across items can be aligned
     * with setValueLabelOffset. The cap is the larger of _maxWidth and the widest single word, so
     * a word never has to break. If the full title is at least as wide as the cap, the label is
     * capped and re-measured, and the widest wrapped line is returned; otherwise the unconstrained
     * measured width is returned. For example, with a 150 px cap and a 200 px title, the text
     * wraps, and a widest line of 120 px gives 120.
     */
    public int getValueLabelOffset() {

        int maxTitleLabelWidth = 0;
        if (_titleLabel != null) {
            maxTitleLabelWidth = Math.max(getMaxWordWidth(_titleLabel), _maxWidth);
            TextPaint textPaint = _titleLabel.getPaint();
            _titleLabel.measure(0, 0);
            float fText = textPaint.measureText(_titleLabel.getText().toString());
            int intText = Math.round(fText);
            if (intText >= maxTitleLabelWidth) {
                _titleLabel.setMaxWidth(maxTitleLabelWidth);
                _titleLabel.measure(0, 0);
                maxTitleLabelWidth = getMaxLineWidth(_titleLabel);
            }
            else {
                maxTitleLabelWidth = _titleLabel.getMeasuredWidth();
            }
        }
        return maxTitleLabelWidth;
    }

    /**
     * Fixes the title at exactly this width; without a title label it does nothing.
     */
    public void setValueLabelOffset(int offset) {
        if (_titleLabel != null) {
            _titleLabel.setWidth(offset);
        }
    }

    /**
     * Returns the value label's width measured with unconstrained specs, or 0 before the label
     * exists.
     */
    public int getRightValueLabelOffset() {

        int maxValueLabelWidth = 0;
        if (_valueLabel != null) {
            _valueLabel.measure(0, 0);
            maxValueLabelWidth = _valueLabel.getMeasuredWidth();
        }
        return maxValueLabelWidth;
    }

    /**
     * Reads each line's start and end from the TextView's current Layout and returns the rounded
     * pixel width of the widest line, measured with the label's own paint.
     */
    private int getMaxLineWidth(TextView textView){

        ArrayList<String> myLinesContent = new ArrayList<String>();

        for (int i = 0; i < textView.getLineCount(); i++) {
            int lineStart = textView.getLayout().getLineStart(i);
            int lineEnd = textView.getLayout().getLineEnd(i);
            String str=textView.getText().toString().substring(lineStart, lineEnd);
            myLinesContent.add(str);
        }

        float textPixelWidth = 0;

        for (int i = 0 ; i < myLinesContent.size();i++){
            float fText = textView.getPaint().measureText(myLinesContent.get(i));
            if(textPixelWidth < fText){
                textPixelWidth=fText;
            }
        }

        return Math.round(textPixelWidth);
    }

    /**
     * Splits on single spaces and returns the rounded width of the widest word; for example,
     * "Center frequency:" yields the width of "frequency:".
     */
    private int getMaxWordWidth(TextView textView){

        String[] splittedString = textView.getText().toString().split(" ");

        float textPixelWidth = 0;

        for (int i = 0 ; i < splittedString.length;i++){
            float fText = textView.getPaint().measureText(splittedString[i]);
            if(textPixelWidth < fText){
                textPixelWidth=fText;
            }
        }

        return Math.round(textPixelWidth);
    }

    /**
     * Builds "title: " from the model, or an empty title when there is no model.
     */
    protected String getTitleLabelText() {

        String titleLabelString = "";
        if (_model != null) {
            titleLabelString = _model.title + ": ";
        }
        return titleLabelString;
    }

    /**
     * Selecting pulls the right margin to -20 dp, so the highlighted border reaches 20 dp past the
     * parent's right edge. Deselecting restores the resource margins and the plain border. Both
     * cases store _isSelected.
     */
    public void setSelected(boolean selected) {

        _isSelected = selected;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (selected) {

            layoutParams.setMargins(
                    (int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    dpToPx(-20),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setBackgroundResource(R.drawable.border_selected);

        } else {

            layoutParams.setMargins(
                    (int)_resources.getDimension(R.dimen.menu_item_margins_left),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                    (int)_resources.getDimension(R.dimen.menu_item_margins_right),
                    (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));

            setBackgroundResource(R.drawable.border);
        }
        setLayoutParams(layoutParams);
    }

    protected int dpToPx(int dxValue) {
        return GuiGeometryUtil.getInstance().dpToPx(dxValue);
    }

    /**
     * Divides by xdpi over the 160 dpi baseline, so on a screen with an xdpi of 320, 300 px gives
     * 150 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
