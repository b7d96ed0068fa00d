package com.ixtabex.poi.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.activities.poi.PoiInfoScreenActivity;
import com.ixtabex.poi.android.data.service.cm.AdvertisementTooltipCM;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;

/**
 * Tooltip of the tapped POI on the map: its name and, if it has one, its advertisement lines. A
 * tap on it opens the POI's info screen. Root element of def_tooltip; PoiMapView fills and places
 * it.
 */
public class TooltipView extends LinearLayout {

    /**
     * These views are found in onFinishInflate, so setPoi works only on a tooltip inflated from
     * its layout.
     */
    private TextView poiName;
    private View adv;
    private TextView advTitle;
    private TextView advBody;
    private TextView advUrl;
    private PoiPointCM poi;

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so taps on the tooltip do not reach the map below it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the POI last given to setPoi.
                PoiInfoScreenActivity.start(getContext(), poi);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        poiName = (TextView) findViewById(R.id.poi_name);
        adv = findViewById(R.id.tooltip_adv);
        advTitle = (TextView) findViewById(R.id.tooltip_adv_title);
        advBody = (TextView) findViewById(R.id.tooltip_adv_body);
        advUrl = (TextView) findViewById(R.id.tooltip_adv_url);
    }

    /**
     * PoiMapView.showTooltip calls this before measuring, so the measured size fits the new text.
     */
    void setPoi(PoiPointCM poi) {
        this.poi = poi;
        poiName.setText(poi.name);
        AdvertisementTooltipCM ads = poi.advertisementTooltipCM;
        // Without advertisement the whole block is GONE, and the tooltip shrinks to the name.
        if (ads != null) {
            advTitle.setText(ads.headName);
            advBody.setText(ads.line);
            advUrl.setText(ads.urlName);
            // Shown again, since an earlier POI without advertisement may have hidden it.
            adv.setVisibility(View.VISIBLE);
        } else {
            adv.setVisibility(View.GONE);
        }
    }
}
