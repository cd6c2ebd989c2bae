/*
 * Builds a titled, bordered, scrollable text panel and redraws it every 500 ms from the shared
 * _content list. Each entry is shown on its own line after "> ", and a final prompt line follows
 * whose underscore cursor blinks. create lays out the views and starts a Timer, whose thread calls
 * updateValue; updateValue moves to the UI thread of the settings manager's Activity to rebuild
 * the text. Detaching from the window cancels the timer and reattaching starts a new one.
 * Subclasses fill _content and set _needScrollDown so that the next redraw scrolls to the bottom.
 */
package com.talnelia.ssa.menu.fragments.menuItems;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConsoleMenuItem extends MenuItem
{
    //===== CONSTANTS =====

    private static final long UPDATE_VALUE_TASK_TIME_OUT = 500;

    //===== FIELDS =====

    private TextView _consoleLabel;
    /**
     * Inner scroll view that wraps _consoleLabel; updateValue scrolls it to the bottom when
     * _needScrollDown is set.
     */
    private ScrollView _consoleScrollView;
    /**
     * Non-null while a redraw timer runs; onAttachedToWindow tests it so that a second timer is
     * not started on top of a running one.
     */
    private Timer _updateValueTimer;
    /**
     * Task scheduled only by create. A java.util.TimerTask cannot be scheduled again once it has
     * been scheduled or cancelled, so onAttachedToWindow builds a fresh task instead of reusing
     * this one.
     */
    private final TimerTask _updateValueTask = new TimerTask()
    {
        @Override
        public void run()
        {
            updateValue();
        }
    };
    /**
     * Set by writers of _content and cleared by the next redraw after it posts the scroll, so the
     * view jumps to the bottom once per change and not on every tick.
     */
    protected boolean _needScrollDown = false;
    /**
     * Lines shown in the console, oldest first; subclasses append to it and updateValue reads it
     * in order.
     */
    protected final ArrayList<String> _content = new ArrayList<>();
    /**
     * Flipped at the end of every redraw, so with a 500 ms period the "_" cursor is visible every
     * other tick, for 500 ms at a time.
     */
    private boolean _showCursor = false;

    //===== CONSTRUCTORS =====

    public ConsoleMenuItem(Context context)
    {
        super(context);
    }

    //==== OVERRIDDEN METHODS =====

    @Override
    public void create()
    {
        // Without a context or resources no views are built, _consoleLabel stays null and no timer
        // starts, so onAttachedToWindow will not start one either.
        if (_context == null || _resources == null)
        {
            return;
        }

        setOrientation(VERTICAL);

        LinearLayout titleLayout = new LinearLayout(_context);
        titleLayout.setGravity(Gravity.START | Gravity.TOP);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 0, 0, dpToPx(5));
        titleLayout.setLayoutParams(titleLayoutParams);

        TextView titleLabel = new TextView(_context);
        titleLabel.setText(_context.getString(R.string.DiagnosticsConsole) + ":");
        titleLayout.addView(titleLabel);

        LinearLayout consoleLayout = new LinearLayout(_context);
        consoleLayout.setGravity(Gravity.START | Gravity.TOP);
        consoleLayout.setBackgroundResource(R.drawable.border_selected);
        LinearLayout.LayoutParams consoleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        consoleLayoutParams.setMargins(0, dpToPx(5), 0, 0);
        consoleLayout.setLayoutParams(consoleLayoutParams);

        _consoleScrollView = new ScrollView(_context);
        LinearLayout.LayoutParams consoleScrollViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        consoleScrollViewLayoutParams.setMargins(0, dpToPx(5), 0, 0);
        _consoleScrollView.setLayoutParams(consoleScrollViewLayoutParams);

        _consoleLabel = new TextView(_context);

        _consoleScrollView.addView(_consoleLabel);
        consoleLayout.addView(_consoleScrollView);

        // The title and the bordered console are stacked in a container, and that container sits
        // inside an outer ScrollView, which is itself nested around the inner _consoleScrollView.
        ScrollView scrollView = new ScrollView(_context);
        LinearLayout container = new LinearLayout(_context);
        container.setOrientation(VERTICAL);
        container.addView(titleLayout);
        container.addView(consoleLayout);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.setMargins(0, 0, 0, 0);
        container.setLayoutParams(containerLayoutParams);
        scrollView.addView(container);
        addView(scrollView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(
                (int) _resources.getDimension(R.dimen.menu_item_margins_left),
                (int) _resources.getDimension(R.dimen.menu_item_margins_top),
                (int) _resources.getDimension(R.dimen.menu_item_margins_right),
                (int) _resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(layoutParams);

        // A delay of 0 draws the empty prompt at once, and later redraws follow every
        // UPDATE_VALUE_TASK_TIME_OUT (500 ms).
        Timer time = new Timer();
        time.schedule(_updateValueTask, 0, UPDATE_VALUE_TASK_TIME_OUT);
        _updateValueTimer = time;
    }

    @Override
    public void onClick(View textView)
    {
        // no implementation here
    }

    @Override
    public void update()
    {
        // no implementation here
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Restarts redrawing only when create has run (_consoleLabel set) and no timer is active,
        // for example after an earlier detach cancelled it.
        if (_consoleLabel != null && _updateValueTimer == null)
        {
            _updateValueTimer = new Timer();
            _updateValueTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    updateValue();
                }
            }, 0, UPDATE_VALUE_TASK_TIME_OUT);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancelling stops the timer thread from reaching views that are no longer on screen;
        // clearing the field lets a later attach start a new timer.
        if (_updateValueTimer != null)
        {
            _updateValueTimer.cancel();
            _updateValueTimer = null;
        }
        super.onDetachedFromWindow();
    }

    //===== METHODS =====

    protected void updateValue()
    {
        // Runs on the Timer thread, so the view changes below are posted to the UI thread through
        // the Activity that the settings manager returns as its context.
        if (_settingsManager == null)
        {
            return;
        }

        Activity activity = (Activity) _settingsManager.getContext();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Rebuilds the whole text on each tick. For example, with _content ["a","b"]
                    // and the cursor on, the text becomes "> a\r\n> b\r\n> _"; with an empty list
                    // and the cursor off it is just "> ".
                    int lineCount = 0;
                    // Clears the old text first; the first entry is then set and every later entry
                    // is appended with a leading line break.
                    _consoleLabel.setText("");
                    for (int i = 0; i < _content.size(); i++)
                    {
                        String line = _content.get(i);
                        if (lineCount == 0)
                        {
                            _consoleLabel.setText("> " + line);
                        }
                        else
                        {
                            _consoleLabel.append("\r\n> " + line);
                        }
                        lineCount++;
                    }

                    // lineCount tells whether the prompt is the first line (set) or follows
                    // earlier entries (appended after a line break).
                    if (_showCursor)
                    {
                        if (lineCount == 0)
                        {
                            _consoleLabel.setText("> _");
                        }
                        else
                        {
                            _consoleLabel.append("\r\n> _");
                        }
                    }
                    else
                    {
                        if (lineCount == 0)
                        {
                            _consoleLabel.setText("> ");
                        }
                        else
                        {
                            _consoleLabel.append("\r\n> ");
                        }
                    }

                    if (_needScrollDown)
                    {
                        // The scroll is posted so that it runs after the new text has been laid
                        // out; scrolling at once would stop above the line just added.
                        _consoleScrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _consoleScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });

                        _needScrollDown = false;
                    }
                    // The toggle happens on every redraw, including redraws that
                    // DiagnosticsConsoleMenuItem requests outside the timer, so those redraws also
                    // change the cursor phase.
                    _showCursor = !_showCursor;
                }
            });
        }
    }
}
