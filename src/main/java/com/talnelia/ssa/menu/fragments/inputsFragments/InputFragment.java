/*
 * Base fragment for menu input pages; it holds the page model, the settings manager and that
 * manager's resources. Limits and integer values are read by reflection. A getter name is built
 * from the model id and looked up on SettingsManager, and a sentinel is returned when anything
 * fails.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.AndroidSettingsManager;

import java.lang.reflect.Method;

public class InputFragment extends Fragment
{
    protected PageItemModel _pageItemModel;
    protected Resources _resources;

    protected AndroidSettingsManager _settingsManager;

    public void setModel(PageItemModel pageItemModel)
    {
        _pageItemModel = pageItemModel;
    }
    public PageItemModel getModel() { return  _pageItemModel; }

    public void setSettingsManager(AndroidSettingsManager settingsManager)
    {
        _settingsManager = settingsManager;

        // A null manager clears _resources; a manager without a context leaves any earlier
        // _resources in place.
        if(_settingsManager == null)
        {
            _resources = null;
        }
        else
        {
            Context context = _settingsManager.getContext();
            if(context != null)
            {
                _resources = context.getResources();
            }
        }
    }

    protected double getMinLimit()
    {
        return getLimit("Min");
    }

    protected double getMaxLimit()
    {
        return getLimit("Max");
    }

    protected double getLimit(String limitName)
    {
        Method minMethodToFind = null;

        try
        {
            // For id "Span" this looks up getMinSpan or getMaxSpan; a null model throws inside the
            // try, so it also ends in the fallback.
            minMethodToFind = SettingsManager.class.getMethod("get" + limitName + _pageItemModel.id , (Class[]) null);
        }
        catch(Exception ex)
        {

        }

        // Returned when the getter is missing, fails, or returns something other than a Double.
        double value = Double.MIN_VALUE;

        if(minMethodToFind != null)
        {
            try
            {
                value = (Double)minMethodToFind.invoke(_settingsManager, (Object[]) null);
            }
            catch(Exception ex)
            {

            }
        }
        return value;
    }

    protected int getIntegerValue()
    {
        Method methodToFind = null;

        try
        {
            methodToFind = SettingsManager.class.getMethod("get" + _pageItemModel.id , (Class[]) null);
        }
        catch(Exception ex)
        {

        }

        // Returned when the getter is missing, fails, or returns something other than an Integer.
        int value = Integer.MIN_VALUE;

        if(methodToFind != null)
        {
            try
            {
                value = (Integer)methodToFind.invoke(_settingsManager, (Object[]) null);
            }
            catch(Exception ex)
            {

            }
        }
        return value;
    }


    protected Handler _setNewValueFragmentMessageCallback;

    public void initSetNewValueFragmentMessageCallback(Handler setNewValueFragmentMessageCallback)
    {
        _setNewValueFragmentMessageCallback = setNewValueFragmentMessageCallback;
    }

    /**
     * Empty here; the keypad fragments call it after building their views.
     */
    public void update()
    {

    }

    protected int dpToPx(int dp) {
        if(_resources != null)
        {
            float density =  _resources.getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density
            // 2.0, 2 dp gives 4 px, while -3 dp gives -5.5, which truncates toward zero to -5.
            return (int) (dp * density + 0.5f);
        }
        // Without resources, the dp value is returned unchanged.
        return dp;
    }
}
