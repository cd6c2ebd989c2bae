/*
 * Turns diagnostics messages into lines of the console inherited from ConsoleMenuItem.
 * setSettingsManager registers _diagnosticsHandler with the manager. The handler adds a whole
 * line, adds text to the current line, or clears the list, and then redraws at once. add
 * recognises frequency ranges given as "start...stop" and opens a new entry for each range; any
 * other text is appended to the current entry.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;

import com.talnelia.ssa.lib.drawing.enums.OrientationEnum;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiagnosticsConsoleMenuItem extends ConsoleMenuItem
{

    //==== FIELDS =====

    protected Handler _diagnosticsHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            // what 2 carries text in obj, and arg1 chooses between adding a new line (0) and
            // adding to the current one (1); what 3 empties the console. Any other what value
            // changes nothing but still triggers a redraw.
            switch (msg.what)
            {
                case 2:
                    if (msg.arg1 == 0)
                    {
                        // Add line
                        addLine((String) msg.obj);
                    }
                    else if (msg.arg1 == 1)
                    {
                        // Add char
                        add((String) msg.obj);
                    }
                    break;
                case 3:
                    _content.clear();
                    break;
            }

            // Update label
            updateValue();

            // Returning true marks the message as handled.
            return true;
        }

    });

    /**
     * Matches digits, then any three characters, then digits, across the whole line; the splitter
     * below then cuts on a literal "...".
     */
    private Pattern _frequencyListPattern = Pattern.compile("^\\d+...\\d+$");
    private Pattern _frequencySplitterPattern = Pattern.compile("\\.\\.\\.");

    //===== CONSTRUCTORS =====

    public DiagnosticsConsoleMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    public void setSettingsManager(AndroidSettingsManager settings)
    {
        // The base call comes first because the next line reads _settingsManager.
        super.setSettingsManager(settings);
        _settingsManager.initDiagnosticsMessagesHandler(_diagnosticsHandler);
    }

    //===== METHODS =====

    protected void add(String line)
    {
        // Any text that contains "Complete" is dropped, so it never reaches the console.
        if (_content == null || line.contains("Complete")) return;

        Matcher frequencyListMatcher = _frequencyListPattern.matcher(line);
        if (frequencyListMatcher.matches())
        {
            // The line is a frequency range "start...stop"
            String[] splits = _frequencySplitterPattern.split(line);
            if (splits.length == 2)
            {
                // The parsed values are divided by the horizontal divider and cut to int. For
                // example, with a divider of 1000, "2400000000...2500000000" becomes a new entry
                // "2400000 .. 2500000  in progress...".
                long fStart = Long.parseLong(splits[0]);
                long fEnd = Long.parseLong(splits[1]);
                fStart = (int) (fStart / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));
                fEnd = (int) (fEnd / _settingsManager.getDivider(OrientationEnum.HORIZONTAL));

                String startString = String.valueOf(fStart);
                String endString = String.valueOf(fEnd);

                _content.add("");
                String currentText;
                currentText = _content.get(_content.size() - 1);
                currentText += startString + " .. " + endString;
                currentText += "  in progress...";

                _content.set(_content.size() - 1, currentText);
            }
        }
        else
        {
            // Non-range text finishes the current entry: the "  in progress..." marker is removed
            // and the text is added after two spaces, so "OK" gives "2400000 .. 2500000  OK".
            String currentText = _content.get(_content.size() - 1).replace("  in progress...", "");
            currentText += "  ";
            currentText += line;

            _content.set(_content.size() - 1, currentText);
        }

        // Both branches request a scroll to the bottom on the next redraw, so the newest line
        // stays in view.
        _needScrollDown = true;
    }

    /**
     * Adds the text as a separate entry without any parsing or filtering, unlike add.
     */
    protected void addLine(String line)
    {
        _content.add(line);
        _needScrollDown = true;
    }

}
