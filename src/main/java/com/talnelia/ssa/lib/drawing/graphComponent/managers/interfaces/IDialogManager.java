/*
 * Declares the dialogs a caller can request: message dialogs with one, two or three buttons that
 * take Handler callbacks, paired show and hide calls for several progress dialogs, and an error
 * dialog. initSettingsManager hands a SettingsManager to the implementation.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.SettingsManager;

public interface IDialogManager {
    void initSettingsManager(SettingsManager settingsManager);

    void showNeedInternetDialog();

    void showDiagnosticsDialog(String header, String text, Handler action);

    void showDialog(String header, String text, String buttonText, Handler action);
    void showDialog(String header, String text, String addText, String buttonText, Handler positiveAction, Handler negativeAction);
    void showDialog(String header, String text, String addText, String buttonText, String addButtonText, Handler positiveAction, Handler negativeAction, Handler neutralAction);
    /**
     * Each progress dialog has its own hide method, so a caller closes the same kind of dialog it
     * opened.
     */
    void showRegisterProgressDialog();
    void hideRegisterProgressDialog();
    void showRebootProgressDialog();
    void showWaitProgramCheckProgressDialog(Handler action);
    void hideWaitProgramCheckProgressDialog();
    void showDownloadProgramProgressDialog(Handler action);
    void hideDownloadProgramProgressDialog();
    void showInstallProgressDialog(Handler endAction, Handler transferAction);
    void hideInstallProgressDialog();
    void showErrorDialog(String errorText);
}
