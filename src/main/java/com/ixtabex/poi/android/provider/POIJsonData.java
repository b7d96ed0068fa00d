package com.ixtabex.poi.android.provider;

import android.net.Uri;

/**
 * Convenience definitions for {@link POIJsonDataProvider}
 */
public final class POIJsonData extends POIForeignData {

	/** The authority for the POI json content provider */
	public static final String AUTHORITY = "com.ixtabex.poi.android.provider.json";

	//base of all content uri for json provider
	static final String CONTENT_URI_BASE = "content://" + AUTHORITY + "/";
	
	//arguments: content uri base, poi id, entity name
	private static String FORMAT_CONTENT_URI_POI_ENTITY_NAME = "%spoi/%s/%s";

	/** The MIME type of a directory of items */
	private static final String VND_ANDROID_CURSOR_DIR_VND_YUKON = "vnd.android.cursor.dir/vnd.yukon.json.";

	/** The MIME type of a single item */
	public static final String VND_ANDROID_CURSOR_ITEM_VND_YUKON = "vnd.android.cursor.item/vnd.yukon.json.";

	// This class cannot be instantiated
	private POIJsonData() {
	}
	
	/**
	 * Definitions for the poi list. Only the provider's POI_LIST match uses it, and that match
	 * takes no id.
	 */
	public static final class Poi implements PoiColumns {
		public static final String ENTITY_NAME = "poi";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of pois. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single poi. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the poi table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);
		
		/** The JSON object name corresponds to this URI */
		public static final String JSON_OBJECT_NAME = "pois";		

		/**
		 * Holds only constants, so it is never instantiated.
		 */
		private Poi() {
		}
	}

	/**
	 * JSON keys of a poi entry. The provider turns them into cursor column names, so they must
	 * match the service's field names exactly.
	 */
	public interface PoiColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ADDRESS = "address";
		public static final String ADDITIONAL_DATA = "additionalData";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String ADS_TOOLTIP = "advTooltip";
		public static final String LAYER_LINK = "layerLink";
		public static final String DISTANCE = "distance";
		public static final String MAIN_CATEGORY_ID = "mainCategoryId";
	}
	
	/**
	 * Advertisement content is read per poi through getPoiAdvertisementBaloonContent. CONTENT_URI
	 * is never matched by the provider.
	 */
	public static final class Advertisement implements AdvertisementColumns {
		public static final String ENTITY_NAME = "advertisement";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of advertisements. */		
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single advertisement. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the advertisement table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		private Advertisement() {
		}

		public static Uri getPoiAdvertisementBaloonContent(final String poiId) {
			// The format fills "%spoi/%s/%s" in order as base, id and entity. The base already
			// ends in "/", so no slash is added before "poi".
			return Uri.parse(String.format(FORMAT_CONTENT_URI_POI_ENTITY_NAME, CONTENT_URI_BASE, poiId, ENTITY_NAME));
		}
	}
	
	/**
	 * The balloon content column is named advertisementContent, not after the entity name.
	 */
	public interface AdvertisementColumns {
		public static final String BALLOON_CONTENT = "advertisementContent";
	}

	/**
	 * Columns of the Category table.
	 */
	public interface CategoryColumns {

		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String CODE = "code";
		public static final String DESCRIPTION = "description";
		public static final String CATEGORY_GROUP_ID = "categoryGroupId";
	}

	/**
	 * The provider registers no pattern for category URIs. CONTENT_URI and ENTITY_NAME_GID are not
	 * matched there.
	 */
	public static final class Category implements CategoryColumns {
		public static final String ENTITY_NAME = "category";
		/**
		 * Sub-path for lookup by group id, giving "category/bygroupid".
		 */
		public static final String ENTITY_NAME_GID = ENTITY_NAME + "/bygroupid";
		
		/** The MIME type of {@link #CONTENT_URI} providing a directory of categories. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single category. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the category table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		private Category() {
		}
	}

	/**
	 * Columns of the Category Group table.
	 */
	public interface CategoryGroupColumn {
		public static final String ID = "id";
		public static final String NAME = "name";
	}
	
	/**
	 * The entity name uses an underscore, so the URI path is "category_group".
	 */
	public static final class CategoryGroup implements CategoryGroupColumn {
		public static final String ENTITY_NAME = "category_group";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of category groups. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single category group. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the category group table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		private CategoryGroup() {
		}
	}

	public interface PhotoColumnsNames {
		public static final String PHOTO_LINK = "photoLink";
	}
	
	/**
	 * Photos are fetched per poi as photo/<id>/bypoiid. The provider reads the id from path
	 * segment 1.
	 */
	public static final class Photo implements PhotoColumnsNames {
		public static final String ENTITY_NAME = "photo";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of photos. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the photo table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		public static final String BY_POI_ID_QUERY_MARKER = "/bypoiid";
		
		/** The JSON object name corresponds to this URI */	
		public static final String JSON_OBJECT_NAME = "poiPhotos";	

		private Photo() {
		}
	}

	public interface ReviewColumnsNames {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String UPDATED = "updated";
		public static final String CONTENT = "content";
	}

	/**
	 * Review has no CONTENT_URI. Its URIs come only from getFullReview and getPoiShortReviews.
	 */
	public static final class Review implements ReviewColumnsNames {		
		public static final String ENTITY_NAME = "review";

		/** The MIME type providing a directory of reviews. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The JSON object name corresponds to this URI */
		public static final String JSON_OBJECT_NAME = "reviews";

		/** The JSON object name corresponds to this URI */
		public static final String JSON_OBJECT_NAME_FULL = "review";

		/**
		 * Parameter names for a review request. POIJsonDataProvider does not read them.
		 */
		public static final String NUMBER_PARAMETER = "number";
		public static final String POI_ID_PARAMETER = "poiid";

		private Review() {
		}

		public static Uri getFullReview(final String reviewId) {
			return Uri.parse(CONTENT_URI_BASE + ENTITY_NAME + "/" + reviewId);
		}

		/**
		 * Builds poi/<poiId>/review. For "7" this gives .../poi/7/review, which matches the
		 * provider's REVIEWS_BY_POI_ID.
		 */
		public static Uri getPoiShortReviews(final String poiId) {
			return Uri.parse(String.format(FORMAT_CONTENT_URI_POI_ENTITY_NAME, CONTENT_URI_BASE, poiId, ENTITY_NAME));
		}
	}

	public interface AudioColumns {
		public static final String TITLE = "title";
		public static final String LINK = "link";
	}

	/**
	 * Audio is matched as audio/<any segment>, and that segment is passed on as the poi id.
	 */
	public static final class Audio implements AudioColumns {
		public static final String ENTITY_NAME = "audio";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of audios. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single audio. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** The JSON object name corresponds to this URI */
		public static final String JSON_OBJECT_NAME = "audios";

		/** A content:// style uri to the audio table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		private Audio() {
		}
	}

	public interface RssColumns {
		public static final String CODE = "code";
		public static final String TITLE = "title";
	}

	/**
	 * The JSON payload sits under "embeddedObject", not under the entity name.
	 */
	public static final class Rss implements RssColumns {
		public static final String ENTITY_NAME = "rss";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of rss items. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single rss item. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the rss table on the given provider */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		/** The JSON object name corresponds to this URI */
		public static final String JSON_OBJECT_NAME = "embeddedObject";

		private Rss() {
		}
	}

	/**
	 * Columns of the PoiInfo table.
	 */
	public interface PoiInfoColumns {

		public static final String DESCRIPTION = "description";
		public static final String CATEGORIES_IDS = "categoriesIds";
	}

	/**
	 * Matched only as poiInfo/<numeric id>.
	 */
	public static final class PoiInfo implements PoiInfoColumns {
		public static final String ENTITY_NAME = "poiInfo";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of poiInfos. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single poiInfo. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the poiInfo table on the given provider. */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		/**
		 * Here the JSON object name is the same as the entity name.
		 */
		public static final String JSON_OBJECT_NAME = "poiInfo";

		private PoiInfo() {
		}
	}

	public interface PoiContactDetailsColumns {

		public static final String PHONE = "phone";
		public static final String ADDRESS = "address";
		public static final String URL = "url";
	}

	/**
	 * Matched only as poiContactDetails/<numeric id>.
	 */
	public static final class PoiContactDetails implements PoiContactDetailsColumns {
		public static final String ENTITY_NAME = "poiContactDetails";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of poiContactDetails. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single poiContactDetails. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the poiContactDetails on the given provider. */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		/**
		 * Package-private, unlike the JSON names of the other entities.
		 */
		static final String JSON_OBJECT_NAME = "poiContactDetails";

		private PoiContactDetails() {
		}
	}
	
	
	/**
	 * Definitions for the organization entity.
	 */
	public static final class Organization implements OrganizationColumns {
		public static final String ENTITY_NAME = "organization";
		/**
		 * Sub-path for lookup by code, giving "organization/bycode". The provider registers no
		 * organization pattern.
		 */
		public static final String ENTITY_NAME_GFK = ENTITY_NAME + "/bycode";

		/** The MIME type of {@link #CONTENT_URI} providing a directory of organizations. */
		public static final String CONTENT_TYPE = VND_ANDROID_CURSOR_DIR_VND_YUKON + ENTITY_NAME;

		/** The MIME type of {@link #CONTENT_URI} providing a single organization. */
		public static final String CONTENT_ITEM_TYPE = VND_ANDROID_CURSOR_ITEM_VND_YUKON + ENTITY_NAME;

		/** A content:// style uri to the organizations on the given provider. */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + ENTITY_NAME);

		public static final String JSON_OBJECT_NAME = "organizations";

		private Organization() {
		}
	}
}
