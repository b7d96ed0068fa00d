/*
 * Inflates its layout into itself and sends the edit field's current text to a single listener
 * when the search button is clicked. Showing the panel also focuses the field and asks for the
 * soft keyboard; hiding it only changes visibility and leaves the keyboard as it is.
 */
package com.ixtabex.poi.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melmelio.oppad.R;

/**
 * Address search panel of the map screen: an edit field and a search button (def_search_bar).
 * Hidden until showSearchPanel.
 */
public class SearchBarView extends LinearLayout {

    /**
     * Receives the field's text as typed, untrimmed and possibly empty.
     */
    public interface OnSearchClickListener {
        void onSearchClickListener(String searchString);
    }

    private final EditText searchEdit;
    private OnSearchClickListener onSearchClickListener;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.def_search_bar, this);
        searchEdit = (EditText) findViewById(R.id.search_bar_edit);
        findViewById(R.id.search_bar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a listener is set does nothing.
                if (onSearchClickListener != null)
                    onSearchClickListener.onSearchClickListener(searchEdit.getText().toString());
            }
        });
        setVisibility(View.GONE);
    }

    public void hideSearchPanel() {
        setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier listener; null turns clicks off again.
     */
    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.onSearchClickListener = listener;
    }

    public void showSearchPanel() {
        setVisibility(View.VISIBLE);
        // The field gets focus before the keyboard is requested, so the keyboard opens for this
        // field.
        ViewUtils.showSoftKeyBoard(searchEdit);
    }
}
