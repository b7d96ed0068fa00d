/*
 * A horizontal, vertically centred LinearLayout that inflates def_poi_info_item into itself and
 * keeps handles to the icon and two text views found under the platform ids icon, text1 and text2,
 * so callers change them through setters instead of looking them up. When built from XML, the
 * text1 and text2 attributes of the PoiInfoItem styleable are applied after inflation.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.oppad.R;

/**
 * PoiInfoItem is designed to make easier obtain and modify it's internal
 * components
 */
public class PoiInfoItem extends LinearLayout {

    /** Icon for the Item **/
    private ImageView iconView;
    /** First text line for the Item **/
    private TextView text1View;
    /** Second text line for the Item **/
    private TextView text2View;

    public PoiInfoItem(Context context) {
        super(context);
        init(context);
    }

    public PoiInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before readAttributes, because the text setters use the views it finds.
        init(context);

        readAttributes(attrs);
    }
    
    private void init(Context context) {
        inflate(context, R.layout.def_poi_info_item, this);
        setOrientation(HORIZONTAL);
        setBackgroundResource(android.R.drawable.title_bar_tall);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = (ImageView) findViewById(android.R.id.icon);
        text1View = (TextView) findViewById(android.R.id.text1);
        text2View = (TextView) findViewById(android.R.id.text2);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PoiInfoItem);
        
        // A missing attribute yields null, which TextView shows as empty text.
        setText1(styledAttributes.getString(R.styleable.PoiInfoItem_text1));
        setText2(styledAttributes.getString(R.styleable.PoiInfoItem_text2));

        // Returns the TypedArray for reuse once both values have been read; it must not be used
        // after this.
        styledAttributes.recycle();
    }
    
    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setText1(int resid) {
        text1View.setText(resid);
    }

    public void setText1(String text) {
        text1View.setText(text);
    }
    
    public void setText2(int resid) {
        text2View.setText(resid);
    }

    public void setText2(String text) {
        text2View.setText(text);
    }

}
