/*
 * Adds SharedPreferences hooks to the device data manager: save opens an editor and applies it,
 * and load reads the string stored under the lastAddress key. Unlike DataManager's constructor,
 * this one is public.
 */
package com.talnelia.ssa.dataManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Базовый класс работы с хардом и настройками
 */
public class SavableDataManager extends DataManager
{
    public final String FILE_NAME = "DataManager";
    protected final String LAST_ADDRESS = "lastAddress";

    /**
     * Starts true, and only restoreReconnect sets it to false.
     */
    protected boolean _firstTime = true;

    public SavableDataManager(Context context)
    {
        super(context);
    }

    /**
     * Save preferences data
     */
    public void save(SharedPreferences sharedPreferences)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.apply();
    }

    /**
     * Load saved preferences data
     */
    public void load(SharedPreferences sharedPreferences)
    {
        String textValue = sharedPreferences.getString(LAST_ADDRESS, "");
        if (!textValue.contentEquals("") && !textValue.contentEquals("null"))
        {
        }
    }

    public void restoreReconnect()
    {
        _firstTime = false;
        _firstTime = false;
    }
}
