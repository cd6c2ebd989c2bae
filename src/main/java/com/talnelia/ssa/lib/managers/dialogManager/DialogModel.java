/*
 * Holds one queued dialog's type code from DialogModelTypeEnum, its texts and its button handlers.
 * Fields that a show method does not set stay null, and extending ObjectListItem lets the model
 * sit in an ObjectList.
 */
package com.talnelia.ssa.lib.managers.dialogManager;

import com.talnelia.ssa.lib.data.ObjectListItem;
import com.talnelia.ssa.lib.events.Handler;

@SuppressWarnings("unused")
public class DialogModel extends ObjectListItem {
    public int type;
    public String message;
    public String title;
    public String positiveButtonText;
    public String neutralButtonText;
    public String negativeButtonText;
    public Handler positiveButtonClickHandler;
    public Handler neutralButtonClickHandler;
    public Handler negativeButtonClickHandler;
}
