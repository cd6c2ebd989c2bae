/*
 * Android settings that keep a Context and point every default root directory at the external
 * storage root. init stores the Context and then applies defaults. initDefaultValues lets the base
 * class set its defaults first and then overwrites the five directory fields and the drawer lock
 * mode. Language changes are also saved through MainApplication.
 */
package com.talnelia.ssa.managers;

import android.content.Context;
import android.os.Environment;

import com.talnelia.ssa.MainApplication;
import com.talnelia.ssa.lib.drawing.dictionaryEnums.LanguageEnum;
import com.talnelia.ssa.lib.managers.SettingsManager;

public class AndroidSettingsManager extends SettingsManager {

    protected Context _context;

    /**
     * Stores the Context that AccountManager reads back through getContext, then applies defaults.
     */
    public void init(Context pContext) {
        _context = pContext;
        initDefaultValues();
    }

    public Context getContext() {
        return _context;
    }

    @Override
    public void initDefaultValues() {
        // Base defaults run first; the assignments below then replace any directory values the
        // base class set.
        super.initDefaultValues();

        _fileRootDirectory = getFileRootDirectoryDefault();
        _presetRootDirectory = getPresetRootDirectoryDefault();
        _regionRootDirectory = getRegionRootDirectoryDefault();
        _frequencyMergesRootDirectory = getFrequencyMergesRootDirectoryDefault();
        _trackingGeneratorPresetRootDirectory = getTrackingGeneratorPresetRootDirectoryDefault();
        _drawerLockMode = 0;
    }

    @Override
    public void setLanguage(int pValue) {
        // Equal values skip both the base update and the save, so repeating the current language
        // persists nothing.
        if (pValue != _language) {
            super.setLanguage(pValue);
            // Reads _language after super.setLanguage, so it saves whatever value the base class
            // stored, mapped through LanguageEnum.
            MainApplication.saveLanguage(LanguageEnum.getLanguageEntryValue(_language));
        }
    }

    @Override
    public String getFileRootDirectoryDefault() {
        return  getDefaultRootDirectory();
    }

    @Override
    public String getPresetRootDirectoryDefault() {
        return getDefaultRootDirectory();
    }

    @Override
    public String getRegionRootDirectoryDefault() {
        return getDefaultRootDirectory();
    }

    @Override
    public String getFrequencyMergesRootDirectoryDefault() {
        return getDefaultRootDirectory();
    }

    @Override
    public String getTrackingGeneratorPresetRootDirectoryDefault() {
        return getDefaultRootDirectory();
    }

    /**
     * All five directory defaults resolve here, so they are the same absolute path of the external
     * storage directory.
     */
    private String getDefaultRootDirectory(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
