/*
 * Declares an account contract: a device e-mail lookup taking separate success and error handlers,
 * a settings-manager setup call, and shared string keys and integer message codes.
 */
package com.talnelia.ssa.lib.managers.interfaces;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.SettingsManager;

public interface IAccountManager {
    String EMAIL_ADDRESS_ARRAY = "email_address_array";
    String ERROR_MESSAGE = "error_message";

    int SUCCESS_MESSAGE = 0;
    int GET_ACCOUNTS_PERMISSION_NEED_MESSAGE = 1;
    int NULL_POINTER_MESSAGE = 2;

    void getDeviceEMailAddress(Handler successHandler, Handler errorHandler);
    void initSettingsManager(SettingsManager settingsManager);
}
