/*
 * Dialog for renaming one location row. setCurrentId must be called before the dialog is shown,
 * because onStart loads that row and puts its column 1 text into the field, selected. OK trims the
 * text and ignores a blank name. Otherwise it writes the new "name" to the location URI for that
 * id and closes, or shows a name-already-used alert if the update throws. MyEditText brings up the
 * soft keyboard whenever its window gains focus.
 */
package com.ixtabex.poi.android.dialogs;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.view.DialogFactory;
import com.ixtabex.poi.android.view.ViewUtils;

public class EditLocationDialog extends Dialog {

    /**
     * Row id of the location being edited; 0 until setCurrentId is called.
     */
    private long currentId;
    
    public long getCurrentId() {
        return currentId;
    }

    public EditLocationDialog(Context context) {
        super(context, R.style.PoiDialog);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_edit);
        setTitle(R.string.location_edit);

        // Full-width, content-high window centred vertically, with the keyboard shown and the
        // window panned rather than resized.
        Window win = getWindow(); 
        WindowManager.LayoutParams params = win.getAttributes(); 
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION; 
        params.width = WindowManager.LayoutParams.FILL_PARENT; 
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
        params.gravity = Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL; 
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        win.setAttributes(params);            
        
        final EditText editText = (EditText) findViewById(R.id.editText);
        
        findViewById(android.R.id.button1)
            .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Trimmed before saving, so "  Home " is stored as "Home"; a name of only
                    // spaces does nothing and the dialog stays open.
                    String name = editText.getText().toString().trim();
                    if ("".contentEquals(name))
                        return;
                    ViewUtils.hideSoftKeyBoard(editText);
                    
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", name);
                    // The id is appended as a path segment, e.g. id 5 gives the location URI
                    // followed by "/5".
                    Uri uri = ContentUris.withAppendedId(POIData.Location.CONTENT_URI,
                            getCurrentId());
                    try {
                        // Any exception from the update, not only a name clash, ends here. The
                        // alert is shown and the dialog stays open with the typed text.
                        getContext().getContentResolver().update(uri,
                                contentValues, null, null);
                        dismiss();
                    } catch (Exception e) {
                        DialogFactory
                                .createSimpleAlertDialog(
                                        getContext(),
                                        getContext().getString(
                                                R.string.name_already_used, name))
                                .show();
                    }
                }
            });

        findViewById(android.R.id.button2)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyBoard(editText);
                cancel();
            }
        });
    }
    
    
    @Override
    protected void onStart() {
        // The query uses currentId as it is at start time and expects it to match a row;
        // moveToFirst lands on that row.
        Cursor cursor = getContext().getContentResolver().query(
                ContentUris.withAppendedId(POIData.Location.CONTENT_URI, currentId),
                null, null, null, null);
        cursor.moveToFirst();
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setText(cursor.getString(1));
        // Selecting the old name lets the first keystroke replace it.
        editText.selectAll();
        cursor.close();
    }

    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    /**
     * The two-argument constructor is the one layout inflation uses.
     */
    public static class MyEditText extends EditText {

        public MyEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            // Runs on every gain of window focus, so the keyboard comes back whenever the dialog
            // is refocused.
            if (hasWindowFocus)
                ViewUtils.showSoftKeyBoard(this);
        }
    }    
}
