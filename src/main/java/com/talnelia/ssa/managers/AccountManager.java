/*
 * Collects the device account names that look like e-mail addresses and reports them through
 * caller-supplied handlers, asking for the GET_ACCOUNTS runtime permission first when it is
 * missing. The public getDeviceEMailAddress stores both handlers, then either reads the accounts
 * at once or registers _getAccountsSelfPermissionCompleteHandlerHandler with PermissionManager and
 * requests the permission. That handler then resumes the read or reports an error.
 * initSettingsManager must run first, because the read takes its Context from the stored settings
 * manager.
 */
package com.talnelia.ssa.managers;

import android.accounts.Account;
import android.util.Patterns;

import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.interfaces.IAccountManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountManager implements IAccountManager {

    /**
     * Source of the Context used to reach the platform account service; set only by
     * initSettingsManager.
     */
    private AndroidSettingsManager _settingsManager;
    /**
     * Handlers from the latest getDeviceEMailAddress call; a later call replaces them, and the
     * permission callback uses whatever is stored when it fires.
     */
    private Handler _completeHandler;
    private Handler _errorHandler;

    @Override
    public void initSettingsManager(SettingsManager  pSettingsManager) {
        // The cast throws ClassCastException for any SettingsManager that is not an
        // AndroidSettingsManager.
        _settingsManager = (AndroidSettingsManager) pSettingsManager;
    }

    @Override
    public void getDeviceEMailAddress(Handler completeHandler, final Handler errorHandler){
        _completeHandler = completeHandler;
        _errorHandler = errorHandler;

        boolean granted = PermissionManager.getInstance().checkGetAccountsSelfPermission();

        // When the permission is missing, the answer comes later: PermissionManager passes the
        // GET_ACCOUNTS outcome to the handler registered here, which finishes the work.
        if (!granted) {
            PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(_getAccountsSelfPermissionCompleteHandlerHandler);
            PermissionManager.getInstance().getGetAccountsSelfPermission();
        } else {
            getDeviceEMailAddress();
        }
    }

    /**
     * Reads all accounts, keeps the names of the compared account type that match the platform
     * e-mail pattern, and posts them under key "email_address_array" with what code 0. Nothing is
     * read or sent when no complete handler is stored. Example: two accounts of that type, one
     * named in address form and one with a bare user name, yield a one-element list.
     */
    private void getDeviceEMailAddress(){
        try {
            if (_completeHandler != null){
                ArrayList<String> result = new ArrayList<>();
                String possibleEmail;

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = android.accounts.AccountManager.get(_settingsManager.getContext()).getAccounts();
                for (Account account : accounts) {
                    if (account.type.contentEquals("com.google")) {
                        if (emailPattern.matcher(account.name).matches()) {
                            possibleEmail = account.name;
                            result.add(possibleEmail);
                        }
                    }
                }
                Message message = _completeHandler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putStringArray("email_address_array", result);
                message.setData(bundle);
                _completeHandler.sendMessage(message);
            }
        } catch (SecurityException e) {
            // A SecurityException from the account read is reported as what code 1 with
            // error_message 13, the same payload the denial path sends.
            if (_errorHandler != null) {
                Message message = _errorHandler.obtainMessage(1);
                Bundle bundle = new Bundle();
                bundle.putInt("error_message",13);
                message.setData(bundle);
                _errorHandler.sendMessage(message);
            }
        }
    }

    /**
     * Receives the GET_ACCOUNTS outcome from PermissionManager: a grant resumes the read, and a
     * denial sends the same error message as a failed read.
     */
    private Handler _getAccountsSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case PermissionManager.PERMISSION_GRANTED:
                    getDeviceEMailAddress();
                    break;
                case PermissionManager.PERMISSION_DENIED:
                    if (_errorHandler != null) {
                        Message message = _errorHandler.obtainMessage(1);
                        Bundle bundle = new Bundle();
                        bundle.putInt("error_message",13);
                        message.setData(bundle);
                        _errorHandler.sendMessage(message);
                    }
                    break;
            }
            // Unregistering after every outcome stops a later GET_ACCOUNTS result from re-entering
            // this flow unless getDeviceEMailAddress registers the handler again.
            PermissionManager.getInstance().setGetAccountsSelfPermissionCompleteHandler(null);
            return true;
        }
    });
}
