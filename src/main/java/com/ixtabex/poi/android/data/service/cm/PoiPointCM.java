/*
 * Map point of interest with an id, a name, a main category, coordinates, an optional
 * advertisement tooltip and a route link. The has-flag tests each read one bit of additionalData,
 * while hasRoute checks layerLink instead.
 */
package com.ixtabex.poi.android.data.service.cm;

import com.ixtabex.poi.android.Utils;

public class PoiPointCM {
    /**
     * Bit flags: 1 photo, 2 reviews, 4 offer, 8 several categories, 16 RSS, 32 audio. For example,
     * 0x21 = 33 makes hasPhoto and hasAudio true and the rest false.
     */
    public int additionalData;
	public String id;
	private String layerLink;
	public String mainCategoryId;
	public String name;
	/**
	 * Boxed, so the coordinates may be null, and unboxing a null one throws.
	 */
	public Double latitude;
	public Double longitude;
	public AdvertisementTooltipCM advertisementTooltipCM;

	private static final String TAG = PoiPointCM.class.getSimpleName();

	public String getLayerLink() {
		return layerLink;
	}

	public boolean hasAudio() {
		// (Аудио) 0x20 	-	32
		return (additionalData & 0x20) == 32;
	}

	public boolean hasMultyCategory() {
		// (несколько категорий) 0x08 	- 	8
		return (additionalData & 0x08) == 8;
	}

	public boolean hasOffer() {
		// (Предложения) 0x04 	- 	4
		return (additionalData & 0x04) == 4;
	}

	public boolean hasPhoto() {
		// (Фото) 0x01 	- 	1
		return (additionalData & 0x01) == 1;
	}

	public boolean hasReviews() {
		// (Отзывы) 0x02 	- 	2
		return (additionalData & 0x02) == 2;
	}

	public boolean hasRoute() {
		return !Utils.Str.isEmpty(this.layerLink);
	}

	public boolean hasRss() {
		// (RSS) 0x10 	- 	16
		return (additionalData & 0x10) == 16;
	}

	public void setLayerLink(String layerLink) {
		// Values that Utils.Str.isNullStr flags are stored as null rather than as given.
		this.layerLink = Utils.Str.isNullStr(layerLink) ? null : layerLink;
	}

}
