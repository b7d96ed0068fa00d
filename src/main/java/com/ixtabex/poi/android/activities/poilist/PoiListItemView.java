/*
 * Builds one POI list row by inflating def_poi_list_item into this LinearLayout and keeping its
 * name, distance, address and icon views. Callers set text and the icon through the setters, or
 * reach the views through the getters.
 */
package com.ixtabex.poi.android.activities.poilist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.oppad.R;

// One POI row in the POI list
public class PoiListItemView extends LinearLayout {

    private TextView poiName;
    private TextView poiDirection;
    private TextView address;
    private ImageView icon;

    public PoiListItemView(Context context) {
        super(context);
        initialize();
    }

    public PoiListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search inside this row.
        inflate(getContext(), R.layout.def_poi_list_item, this);
        this.poiName    = (TextView)   findViewById(R.id.name);
        // The field named poiDirection holds the view whose id is distance.
        this.poiDirection    = (TextView)   findViewById(R.id.distance);
        this.icon       = (ImageView)  findViewById(R.id.icon);
        this.address    = (TextView)   findViewById(R.id.address);
    }

    public ImageView getIconView() {
        return icon;
    }

    public TextView getPoiDirection() {
        return poiDirection;
    }

    public TextView getPoiName() {
        return poiName;
    }

    public void setAddressText(String addrText) {
        this.address.setText(addrText);
    }

    public void setPoiIconDrawable(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setPoiNameText(String title) {
        this.poiName.setText(title);
    }

    public void setVisited(boolean val) {
        // Resource 0 clears the background, so an unvisited row loses any highlight left over from
        // a recycled view.
        getIconView().setBackgroundResource(val ? R.drawable.poi_icon_selected_background : 0);
    }
}
