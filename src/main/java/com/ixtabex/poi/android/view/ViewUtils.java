package com.ixtabex.poi.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.GlobalProperties;
import com.ixtabex.poi.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers for toasts, dialogs, the soft keyboard and dates shown in views.
 */
public class ViewUtils {

    public static void showToast(Context context, int resId) {
        // Shown at once, with the short duration.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the toast unshown; callers show it.
     */
    public static Toast getInternetProblemToast(Context context) {
        // Long duration, unlike showToast.
        return Toast.makeText(context, R.string.internet_connection_problem, Toast.LENGTH_LONG);
    }

    /**
     * Only reads a string, so any thread may call it.
     */
    public static CharSequence getInternetProblemMessage(Context context) {
        return context.getText(R.string.internet_connection_problem);
    }

    /**
     * A message with one button that closes it. The listener is set on the dialog, so the button,
     * Back and a touch outside all reach it.
     */
    public static AlertDialog createSimpleOkMessage(Context context, String message,
            boolean cancelable, int buttonRes, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonRes, null)
                .create();
        // Set on the dialog, not the button, so it also runs when the message is cancelable and
        // closed by Back.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public static Dialog createPleaseWaitDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // A spinner without percent; the dialog is returned unshown.
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }

    public static void hideSoftKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Goes by the view's window, so any view attached to the window works, not only the
        // focused one.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyBoard(View view) {
        // Focus first, since the keyboard opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decline when the user has not asked for the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Gives the drawable bounds of its own intrinsic size.
     */
    public static void measureDrawable(Drawable drawable) {
        // The top-left corner sits at the origin, unlike the bottom-centre marker bounds in
        // PoiMapView.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * For a date as an RSS feed writes it; a missing or unreadable date gives "".
     */
    public static String getPostedOnTitle(String date, Context context) {
        // Utils.Str.parseDate gives null for a date it cannot read.
        Date parsed = date == null ? null : Utils.Str.parseDate(date);
        return parsed == null ? "" : getPostedOnTitle(parsed, context);
    }

    /**
     * The date must not be null. The result is the posted-on label, a space and the date in
     * DATE_FORMAT_POSTED_ON, in the default locale.
     */
    public static String getPostedOnTitle(Date date, Context context) {
        return context.getString(R.string.location_review_posted_title) + " "
                + new SimpleDateFormat(GlobalProperties.DATE_FORMAT_POSTED_ON).format(date);
    }
}
