package com.ixtabex.poi.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melmelio.oppad.R;

/**
 * Builds the app's plain message dialogs.
 */
public class DialogFactory {

    /**
     * Tells that the server could not be reached. Not cancelable, so only its Back button, which
     * runs the listener, closes it.
     */
    public static Dialog createErrorDialog(DialogInterface.OnClickListener onButton, Context context) {
        // Back and a touch outside do nothing here.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.server_is_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.button_back_title, onButton)
                .create();
    }

    /**
     * Cancelable. OK only closes the dialog, because its listener is null.
     */
    public static Dialog createSimpleAlertDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok_title, null)
                .create();
    }
}
