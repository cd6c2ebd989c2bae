/*
 * Queues dialog requests as DialogModel items in an ObjectList and shows them one at a time
 * through abstract show methods that a subclass implements. Each public show method fills a model
 * with a type code and texts, then pushDialog adds it and tries to open one. openNextDialog does
 * nothing while dialogs are locked and skips a model already marked inProgress. The subclass is
 * meant to call onDialogClosed when its dialog closes; that method clears the flag, removes the
 * head and opens the next model.
 */
package com.talnelia.ssa.lib.managers.dialogManager;

import com.talnelia.ssa.lib.data.ObjectList;
import com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces.IDialogManager;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dialogManager.enums.DialogModelTypeEnum;
import com.talnelia.ssa.lib.utils.JavaUtil;

public abstract class BaseDialogManager implements IDialogManager {
	private final ObjectList _dialogsList;
	/**
	 * When true, queued dialogs wait. lockDialogs sets it, and unLockDialogs and closeAllDialogs
	 * clear it.
	 */
	private boolean _dialogsLocked;

	public BaseDialogManager(){
		_dialogsList = new ObjectList();
	}

	@Override
	public void showDialog(String title, String message, String positiveButtonText, Handler positiveButtonClickHandler) {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.ONE_WAY_DIALOG;

		dialogModel.title = title;
		dialogModel.message = message;
		dialogModel.positiveButtonText = positiveButtonText;
		dialogModel.positiveButtonClickHandler = positiveButtonClickHandler;

		pushDialog(dialogModel);
	}

	@Override
	public void showDialog(String title, String message, String positiveButtonText, String negativeButtonText, Handler positiveButtonClickHandler, Handler negativeButtonClickHandler) {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.TWO_WAY_DIALOG;

		dialogModel.title = title;
		dialogModel.message = message;
		dialogModel.positiveButtonText = positiveButtonText;
		dialogModel.negativeButtonText = negativeButtonText;
		dialogModel.positiveButtonClickHandler = positiveButtonClickHandler;
		dialogModel.negativeButtonClickHandler = negativeButtonClickHandler;

		pushDialog(dialogModel);
	}

	@Override
	public void showDialog(String title, String message, String positiveButtonText, String neutralButtonText, String negativeButtonText, Handler positiveButtonClickHandler, Handler neutralButtonClickHandler, Handler negativeButtonClickHandler) {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.THREE_WAY_DIALOG;

		dialogModel.title = title;
		dialogModel.message = message;
		dialogModel.positiveButtonText = positiveButtonText;
		dialogModel.neutralButtonText = neutralButtonText;
		dialogModel.negativeButtonText = negativeButtonText;
		dialogModel.positiveButtonClickHandler = positiveButtonClickHandler;
		dialogModel.neutralButtonClickHandler = neutralButtonClickHandler;
		dialogModel.negativeButtonClickHandler = negativeButtonClickHandler;

		pushDialog(dialogModel);
	}

	/**
	 * No message is set here, so it stays null in the model.
	 */
	@Override
	public void showDiagnosticsDialog(String title, String buttonText, Handler onButtonClickHandler) {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.DIAGNOSTIC_DIALOG;

		dialogModel.title = title;
        dialogModel.positiveButtonText = buttonText;
		dialogModel.positiveButtonClickHandler = onButtonClickHandler;

		pushDialog(dialogModel);
	}

	/**
	 * Title and button text come from StringManager keys. No click handler is set, so
	 * positiveButtonClickHandler stays null.
	 */
	@Override
	public void showErrorDialog(String errorMessage) {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.ERROR_DIALOG;

		dialogModel.title = StringManager.instance().getString("error_dialog_title");
		dialogModel.message = errorMessage;
		dialogModel.positiveButtonText = StringManager.instance().getString("error_dialog_button_text");
		pushDialog(dialogModel);
	}

	@Override
	public void showNeedInternetDialog() {
		DialogModel dialogModel = new DialogModel();
		dialogModel.type = DialogModelTypeEnum.NEED_INTERNET_DIALOG;

		dialogModel.title = StringManager.instance().getString("error_dialog_title");
		dialogModel.message = StringManager.instance().getString("error_dialog_need_internet_error_text");
		dialogModel.positiveButtonText = StringManager.instance().getString("error_dialog_button_text");
		pushDialog(dialogModel);
	}

	/**
	 * Protected so subclasses can queue models of other type codes, which openNextDialog sends to
	 * showDialog(DialogModel).
	 */
	protected void pushDialog(DialogModel dialogModel){
		_dialogsList.push(dialogModel, 1);

		openNextDialog();
	}

	public void lockDialogs(){
		_dialogsLocked = true;
	}

	public void unLockDialogs(){
		_dialogsLocked = false;

		// Opening is deferred through JavaUtil.postDelayed with 1000L rather than done at once. If
		// lockDialogs is called in between, the queue stays held when this runs, because
		// openNextDialog checks the flag again.
		JavaUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				openNextDialog();
			}
		}, 1000L);
	}

	private void openNextDialog(){
		if(!_dialogsLocked){
			DialogModel dialogModel = (DialogModel)_dialogsList.pop();
			// A model already marked inProgress is not shown again. Only onDialogClosed and
			// closeAllDialogs clear the flag.
			if(dialogModel != null && !dialogModel.inProgress) {
				dialogModel.inProgress = true;
				switch (dialogModel.type) {
					case DialogModelTypeEnum.ONE_WAY_DIALOG:
						showOneWayDialog(dialogModel);
						break;
					case DialogModelTypeEnum.TWO_WAY_DIALOG:
						showTwoWayDialog(dialogModel);
						break;
					case DialogModelTypeEnum.THREE_WAY_DIALOG:
						showThreeWayDialog(dialogModel);
						break;
					case DialogModelTypeEnum.DIAGNOSTIC_DIALOG:
						showDiagnosticsDialog(dialogModel);
						break;
					case DialogModelTypeEnum.ERROR_DIALOG:
						showErrorDialog(dialogModel);
						break;
					case DialogModelTypeEnum.NEED_INTERNET_DIALOG:
						showNeedInternetDialog(dialogModel);
						break;
					// Any other code, such as 6 to 9 from DialogModelTypeEnum, goes to the generic
					// showDialog.
					default:
						showDialog(dialogModel);
						break;
				}
			}
		}
	}

	/**
	 * Clears inProgress on the model that pop returns and removes the head before opening the next
	 * one.
	 */
	protected void onDialogClosed(){
		DialogModel dialogModel = (DialogModel)_dialogsList.pop();
		if(dialogModel != null) {
			dialogModel.inProgress = false;
			_dialogsList.removeHead();
			openNextDialog();
		}
	}

	/**
	 * Drains the queue until pop returns null and then unlocks, but opens nothing. No subclass
	 * show method is called here.
	 */
	protected void closeAllDialogs(){
		DialogModel dialogModel = (DialogModel)_dialogsList.pop();
		while (dialogModel != null) {
			dialogModel.inProgress = false;
			_dialogsList.removeHead();
			dialogModel = (DialogModel)_dialogsList.pop();
		}

		_dialogsLocked = false;
	}

	public abstract void showDialog(DialogModel dialogModel);
	public abstract void showOneWayDialog(DialogModel dialogModel);
	public abstract void showTwoWayDialog(DialogModel dialogModel);
	public abstract void showThreeWayDialog(DialogModel dialogModel);
	public abstract void showDiagnosticsDialog(DialogModel dialogModel);
	public abstract void showErrorDialog(DialogModel dialogModel);
	public abstract void showNeedInternetDialog(DialogModel dialogModel);
}
