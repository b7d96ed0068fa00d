/*
 * Maps a loader-type constant to a new OrganizationListLoader. JSON and PRODUCTION give the two
 * URL-backed loaders, and DEMO gives the asset-backed demo.
 */
package com.ixtabex.poi.android.data.organizations;

public class OrganizationListLoaderFactory {
	public static final int DEMO = 1;
	public static final int PRODUCTION = 5;
	public static final int JSON = 3;

	public static OrganizationListLoader createLoader(int loaderType){
		OrganizationListLoader result;
		
		switch (loaderType) {
			case DEMO:
				result = new OrganizationListLoaderDemo();
				break;
			case JSON:
				result = new OrganizationListLoaderJson();
				break;				
			case PRODUCTION:
				result = new OrganizationListLoaderProduction();
				break;
			// An unrecognized type falls back to the demo loader instead of failing.
			default:
				result = new OrganizationListLoaderDemo();
		}
		
		return result;
	}
}
