package com.ixtabex.poi.android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.oppad.R;

/**
 * One organization row in the organization lists; the adapter fills it and sets the logo in
 * R.id.organization_logo. Neither the row nor its children take clicks or focus, so the list
 * handles them.
 */
public class OrgListItem extends LinearLayout {

    private final TextView name;
    private final TextView title;
    private final TextView description;

    public OrgListItem(Context context) {
        super(context);
        // Adds the layout's views under this row; the lookups below need them.
        inflate(context, R.layout.def_organization_list_item, this);
        // The name uses the platform id text1, the other lines use the app's own ids.
        this.name        = (TextView) findViewById(android.R.id.text1);
        this.title       = (TextView) findViewById(R.id.organization_title);
        this.description = (TextView) findViewById(R.id.organization_description);
    }

    public void setName(String text) {
        setLine(name, text);
    }

    public void setTitle(String text) {
        setLine(title, text);
    }

    public void setDescription(String text) {
        setLine(description, text);
    }

    /**
     * A null text hides the line.
     */
    private static void setLine(TextView line, String text) {
        if (text == null) {
            // GONE, not INVISIBLE, so a missing line takes no room in the row.
            line.setVisibility(GONE);
        } else {
            line.setText(text);
            // Made visible again, since an earlier null text may have hidden it.
            line.setVisibility(VISIBLE);
        }
    }
}
