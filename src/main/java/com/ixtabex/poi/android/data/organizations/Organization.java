/*
 * Holds one organization's data in memory: base addresses for its JSON, SOAP, icon and photo
 * services, display texts, north, west, east and south values, an update timestamp and two flags.
 * The constructor and every setter are package-private, so only code in this package can create or
 * fill an instance, while the getters are public. Several fields mirror columns of the
 * organization table, and the two flags are kept as 0 or 1 ints, like the integer columns they
 * match.
 */
package com.ixtabex.poi.android.data.organizations;

/**
 * <p>Bean-class for organization data.
 * See {@link Organizations}.
 * </p>
 */
public class Organization {
	private static final String TAG = Organization.class.getSimpleName();
	private String jsonBase;
	private String soapBase;
	private String iconsBase;
	private String photoBase;
	
	private String code;
	private String name;
	private String logoUrl;
	private String id;
	private String welcomeMessage;
	private String description;
	private String host;
	private double north;
	private double west;
	private double east;
	private double south;
	private long updateTimestamp;
	/**
	 * Set to 0 or 1 like the is_loaded column, which defaults to 0; isLoaded() treats any non-zero
	 * value as true.
	 */
	private int isLoaded;
	/**
	 * Follows the same 0 or 1 convention as the is_welcome_msg_comfirmed column.
	 */
	private int isWelcomeMessageComfirmed;
	
	/**
	 * Leaves every field at its Java default (null, 0 or 0.0) until code in this package sets it.
	 */
	Organization() {
		
	}
	
	/**
	 * Any non-zero stored value counts as confirmed.
	 */
	public boolean isWelcomeMsgComfirmed() {
		return isWelcomeMessageComfirmed != 0;
	}
	
	/**
	 * true stores 1 and false stores 0.
	 */
	void setIsWelcomeMessageComfirmed(boolean is) {
		this.isWelcomeMessageComfirmed = is ? 1 : 0;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}

	void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public boolean isLoaded() {
		return isLoaded != 0;
	}
	
	/**
	 * Returns the raw 0 or 1 value, which can be written straight back to an integer column;
	 * isLoaded() gives the boolean form.
	 */
	public int getIsLoaded() {
		return isLoaded;
	}
	
	/**
	 * Stores 1 for true and 0 for false, so getIsLoaded never returns any other value after this
	 * call.
	 */
	void setIsLoaded(boolean is) {
		this.isLoaded = is ? 1 : 0;
	}
	
	public double getNorth() {
		return north;
	}

	void setNorth(double north) {
		this.north = north;
	}

	public double getWest() {
		return west;
	}

	void setWest(double west) {
		this.west = west;
	}

	public double getEast() {
		return east;
	}

	void setEast(double east) {
		this.east = east;
	}

	public double getSouth() {
		return south;
	}

	void setSouth(double south) {
		this.south = south;
	}

	public long getUpdateTimestamp() {
		return updateTimestamp;
	}

	/**
	 * Kept as a long, like the update_time integer column.
	 */
	void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public String getHost() {
		return host;
	}

	void setHost(String host) {
		this.host = host;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getJsonBase() {
		return jsonBase;
	}

	void setJsonBase(String jsonBase) {
		this.jsonBase = jsonBase;
	}

	public String getSoapBase() {
		return soapBase;
	}

	void setSoapBase(String soapBase) {
		this.soapBase = soapBase;
	}

	public String getIconsBase() {
		return iconsBase;
	}

	void setIconsBase(String iconsBase) {
		this.iconsBase = iconsBase;
	}

	public String getPhotoBase() {
		return photoBase;
	}

	void setPhotoBase(String photoBase) {
		this.photoBase = photoBase;
	}

	public String getCode() {
		return code;
	}
	
	void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	public String getWelcomeMessage() {
		return welcomeMessage;
	}
	
	void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}
	
	public String getId() {
		return id;
	}
	
	void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		// Writes one "label value" line for each field, in alphabetical order of label, and shows
		// null fields as the text null; the "this." prefixes are part of the labels.
		StringBuilder sb = new StringBuilder();
		sb.append("code" + " " + code + "\n");
		sb.append("this.description" + " " + description + "\n");
		sb.append("this.east" + " " + east + "\n");
		sb.append("this.host" + " " + host + "\n");
		sb.append("this.iconsBase" + " " + iconsBase + "\n");
		sb.append("this.id" + " " + id + "\n");
		sb.append("this.isLoaded" + " " + isLoaded + "\n");
		sb.append("this.isWelcomeMessageComfirmed" + " " + isWelcomeMessageComfirmed + "\n");
		sb.append("this.jsonBase" + " " + jsonBase + "\n");
		sb.append("this.logoUrl" + " " + logoUrl + "\n");
		sb.append("this.name" + " " + name + "\n");
		sb.append("this.north" + " " + north + "\n");
		sb.append("this.photoBase" + " " + photoBase + "\n");
		sb.append("this.soapBase" + " " + soapBase + "\n");
		sb.append("this.south" + " " + south + "\n");
		sb.append("this.updateTimestamp" + " " + updateTimestamp + "\n");
		sb.append("this.welcomeMessage" + " " + welcomeMessage + "\n");
		sb.append("this.west" + " " + west + "\n");
		return sb.toString();
	}
}
