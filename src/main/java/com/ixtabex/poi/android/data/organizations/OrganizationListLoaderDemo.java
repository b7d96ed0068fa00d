/*
 * Supplies a fixed list of eight sample organizations as an in-memory cursor, and copies each logo
 * from the app's assets into private storage instead of downloading it. Each entry is a map keyed
 * by the column names that saveOrganizations reads. Five entries give their bounds as a center and
 * a span, which makeMapAroundCenter turns into north, south, west and east. The other three give
 * the four bounds directly through makeMap.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.Context;
import android.database.Cursor;

import com.ixtabex.poi.android.provider.MapArrayCursor;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OrganizationListLoaderDemo extends OrganizationListLoader {
	private static final String TAG = "OrganizationListLoaderDemo";

	/**
	 * The logo is copied only when opening the target file throws FileNotFoundException, so a logo
	 * already in storage is never overwritten. A null asset path copies nothing.
	 */
	private void loadLogoFromAsset(Context context, String orgCode, String logoRelativePath) {
		BufferedInputStream in;
		String orgLogoFileName = Organizations.genarateOrgLogoFileName(orgCode);
		try {
		context.openFileInput(orgLogoFileName).close();
		} catch(FileNotFoundException e) {
			if (logoRelativePath != null) {
				try {
					in = new BufferedInputStream(context.getAssets().open("images/org_logos/"+logoRelativePath), 16*4096);
					FileOutputStream out = context.openFileOutput(orgLogoFileName, Context.MODE_PRIVATE);
					try {
						int b;
						// Copies one byte at a time until read returns -1 at end of stream.
						while(true){
							b = in.read();
							if (b == -1)
								break;
							out.write(b);
						}
						out.flush();
					} finally {
						// Closing both streams in finally releases them even when a read or write
						// throws; the IOException is then dropped by the outer catch.
						out.close();
						in.close();
					}
					
				} catch (IOException e1) {
				}			
			}
		} catch (IOException e) {
			// the logo exists; only closing it failed
		}
	}
	
	@Override
	protected Cursor downloadOrganizations(Context context) {
		// The array order is the cursor row order, and so the insert order in saveOrganizations.
		Map<String, Object>[] organizationMaps = new Map[]{
				makeMapAroundCenter(
						"Mapvista (T)", 
						"melmelio", 
						"http://tst.demo.mapvista.example",
						52.1554,
						5.361328,
						1.582031,
						1.046452,
						"Mapvista is a standard location based internet service developed to publish geographical information " +
						"from organisations and regions on websites and through mobile phones.<br><br>" +
						"With Mapvista your organisation or region can inform the online visitor about thematic maps, " +
						"area’s of interst, large amounts of categorized points of interest and routes. All enriched with " +
						"photo’s video’s, reviews, ratings by community users Mapvista provides the possibility to " +
						"publish selected content on third-party websites through widgets in order to attract more " +
						"online visitors as well as to improve brand awareness. Mapvista is easy to use and to " +
						"implement in existing websites and comes with out-of-the-box promotion tools such as widgets, " +
						"rss feeds and support for mobile phones.",
						"melmelio_orgLogo.png"
				),
				makeMapAroundCenter(
						"Example Campus", 
						"campus", 
						"http://tst.campus.mapvista.example",
						52.1554,
						5.361328,
						1.582031,
						1.046452,
						"The campus of Example University combines education and research. Spacious and bright buildings lie " +
						"scattered in a green landscape. It is an inspiring environment in which to work and study. " +
						"Our campus is not ready yet; we are still busy building and developing it.",
						"campus_orgLogo.png"
				),
				makeMapAroundCenter(
						"careportal.example", 
						"healthcare", 
						"http://careportal.example",
						52.2628695,
						5.3063965,
						4.152833,
						3.101513,
						"Careportal.example is een nieuw zorg2.0 initiatief. Zij heeft als doel het zorgaanbod in Nederland via " +
						"internet & mobiel te promoten en de zorg makkelijker vindbaar en transparanter te maken voor cliënten.<br><br>" +
						"Bekijk nu in één kaartoverzicht via diverse zorgrubrieken zorglocaties en zorgverleners vanuit de lucht.<br><br>" +
						"Uw reactie, ervaringen en tips vernemen wij graag! " +
						"U kunt ons altijd bereiken voor meer informatie over careportal.example via ons emailadres info@careportal.example",
						"hallozorg_orgLogo.png"				
				),
				makeMapAroundCenter(
						"Ruralsite", 
						"landleven", 
						"http://guide.ruralsite.example",
						52.2130245,
						5.279606,
						3.896012,
						2.925151,
						"Nieuw op ruralsite.example is de Regiogids. " +
						"In de Regiogids kunt u door middel van het selecteren van de door u gewenste rubrieken snel en " +
						"eenvoudig regionaal zoeken op leuke en interessante adressen.",
						"landleven_orgLogo.png"				
				),				
				makeMapAroundCenter(
						"Vechtdal", 
						"vechtdal", 
						"http://valley.mapsite.example",
						52.4829225,
						6.4239305,
						1.345921,
						0.765845,
						"<b>Welkom in het vechtdal!</b><br><br>" +
						"Het is tijd om er tussen uit te gaan. " +
						"Weg van de sleur van alle dag en even helemaal tot rust komen. " +
						"Haal de caravan uit de stalling en de koffers van zolder. " +
						"Niets staat u meer in de weg voor een heerlijke lange vakantie, een relaxed weekendje weg " +
						"of gewoon een gezellig dagje uit. Waar de reis naar toe gaat? Naar het Vechtdal Overijssel natuurlijk! " +
						"Op deze website vindt u alle informatie die u nodig heeft.",
						"vechtdal_orgLogo.png"
				),
				makeMap(
						"Dagblad",
						"trouw",
						"http://map.dailypaper.example",
						90.00000,
						-90.00000,
						-180.00000,
						180.00000,
						"'Dagblad' verschijnt zes keer per week op papier en is 24 uur per dag te raadplegen op internet. " +
						"Zo’n tweehonderd redacteuren en medewerkers verwaardigen het product (velen werken in deeltijd), " +
						"hoofdredacteur is Piet Voorbeeld.",
						"trouw_orgLogo.png"
				),			
				makeMap(
						"Trailguide", 
						"brabant", 
						"http://walks.trailguide.example", 
						52.320226,
						50.8572543,
						3.8050334,
						6.047803,
						"Trailguide Foundation is the central organization in North-Brabant responsible for the execution of the leisure policy of the province of North-Brabant " +
						"The organization exists as of januari 1st, 2009. One of the activities of the Trailguide Foundation is to promote routes for biking, " +
						"mountain biking, walking, horseriding etc. in North-Brabant.",
						"braband_orgLogo.png"
				),
				makeMap(
						"Zender Zuid",
						"omroepbrabant",
						"http://carnival.broadcaster.example",
						53.1423519,
						51.220913,
						4.189698,
						6.5676085,
						"Met het aanbreken van Aswoensdag zit Carnaval 2010 in Brabant er weer op. " +
						"Met een hossende Maud, een Klunende Kluun en meer dan vijftig optochten, tientallen tonpraters en honderden foto's was Zender Zuid er bij! " +
						"Hier vind je een overzicht van alle carnavalsdagen.",	
						"omroep_orgLogo.png"
				),
				
				};		
		
		// MapArrayCursor is built from the array; saveOrganizations then reads each value by the
		// keys set in makeMap.
		return new MapArrayCursor(organizationMaps);
		
	}	
	
    /**
     * Replaces the base class's file download with a copy from assets, so the demo list needs no
     * network.
     */
    @Override
    protected void loadOrganizationLogo(Context context, String orgCode, String logoPath){
    	loadLogoFromAsset(context, orgCode, logoPath);
    }
	
    /**
     * Argument order is north, south, west, east. Each key matches a column name that
     * saveOrganizations reads.
     */
    protected Map<String, Object> makeMap(String name, String code, String host, double north, double south, double west, double east, String welcome_msg, String mobileLogoRelativePath){
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", code);		
		result.put("name", name);
		result.put("host", host);
		result.put("north", north);
		result.put("south", south);
		result.put("west", west);
		result.put("east", east);
		result.put("welcomeMessage", welcome_msg);
		result.put("mobileLogoPath", mobileLogoRelativePath);
		return result;
	}
    
    /**
     * width is applied to latitude and heigth to longitude. For center 52.1554, 5.361328, width
     * 1.582031 and heigth 1.046452, this gives north 52.9464155, south 51.3643845, west 4.838102
     * and east 5.884554.
     */
    protected Map<String, Object> makeMapAroundCenter(String name, String code, String host, double centerLat, double centerLng, double width, double heigth, String welcomeMsg,String mobileLogoPath){
    	return makeMap(name, code, host, centerLat + width/2, centerLat - width/2, centerLng - heigth/2, centerLng + heigth/2, welcomeMsg,mobileLogoPath);
	}     
}
