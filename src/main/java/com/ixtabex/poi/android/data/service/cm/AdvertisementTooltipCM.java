/*
 * Plain holder for an advertisement's balloon text, link name and target, and tooltip header and
 * lines. createFakeAds fills every field with fixed sample text, joining the lines of the
 * multi-line fields with newline characters.
 */
package com.ixtabex.poi.android.data.service.cm;

public class AdvertisementTooltipCM {
	public String balloonContent;
	public String urlName;
	public String goUrl;

	public String headName;
	public String line;

	public static AdvertisementTooltipCM createFakeAds() {

		AdvertisementTooltipCM result = new AdvertisementTooltipCM();
		result.balloonContent = "First line balloon content\n" +
								"Second line balloon content\n" +
								"Third line balloon content\n" +
								"Forth line balloon content\n" +
								"Fifth line balloon content";
		result.urlName = "advertisment Url name";
		result.goUrl = "http://pravda.com.ua";
		
		result.headName = "Head name";
		// Unlike balloonContent, this text has six lines and ends with a trailing newline.
		result.line = "First line tooltip content\n" +
				"Second line tooltip content\n" +
				"Third line tooltip content\n" +
				"Forth line tooltip content\n" +
				"Fifth line tooltip content\n" +
				"Fifth line tooltip content\n";

		return result;
	}
}
