/*
 * Shows the details of one point of interest as a list of sections, and which sections appear
 * depends on boolean flags carried in the launching intent. start saves the point's coordinates to
 * shared preferences and then launches the activity with the intent from createIntent. onCreate
 * inflates the layout, builds the switcher with callbacks that retitle the header, and runs
 * ScreenInitializer. Its onPreExecute copies the extras into fields, and onPostExecute hides the
 * progress view and calls buildScreen. The back key goes to the switcher first.
 */
package com.ixtabex.poi.android.activities.poi;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;

import java.util.ArrayList;

public class PoiInfoScreenActivity extends ListActivity {

	/**
	 * These section flags, together with the ids and name below, are filled from the intent in
	 * ScreenInitializer.onPreExecute, and buildScreen and setupTitle read them afterwards.
	 */
	boolean hasOffer;
	boolean hasAudio = false;
	boolean hasRss;
	boolean hasReviews;
	boolean hasPhoto;
	boolean hasMultyCat;

	String poiId;

	protected static Cursor poiArticlesCursor;

	protected static Cursor photoCursor;

	CoolViewSwitcherWithList coolList;
	String mainCategotyId;
	CharSequence poiName;
	private PoiInfoItem title;

	private static final String EXTRA_POI_ID = "poiId";

	private static final String EXTRA_POI_NAME = "poiName";

	private static final String EXTRA_POI_CATEGORY = "categoryId";

	private static final String EXTRA_POI_HAS_OFFER = "hasOffer";

	private static final String EXTRA_POI_HAS_REVIEWS = "hasReviews";

	private static final String EXTRA_POI_HAS_PHOTO = "hasPhoto";

	private static final String EXTRA_POI_HAS_MULTY_CAT = "hasMultyCat";

	private static final String EXTRA_POI_HAS_RSS = "hasRss";

	private static final String EXTRA_POI_HAS_AUDIO = "hasAudio";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_poi_info);

		title = (PoiInfoItem) findViewById(R.id.title);

		// Tapping an item shows that item's string resource as the header subtitle, and backing
		// out of the switcher puts the location subtitle back.
		coolList = new CoolViewSwitcherWithList(
				this,
				new CoolViewSwitcherWithList.OnItemClick() {

					@Override
					public void onItemClick(Item item) {
						setupTitle(item.stringRes);
					}

				}, new CoolViewSwitcherWithList.OnBack() {

					@Override
					public void onBack() {
						setupTitle(R.string.location_title);
					}

				});

		// onPreExecute runs on the UI thread before onPostExecute, so every field that buildScreen
		// needs is set by the time it runs, and doInBackground adds no work in between.
		new ScreenInitializer().execute();

	}

	/**
	 * Called from buildScreen between the photos and reviews sections, so the audio section keeps
	 * that place in the list.
	 */
	private void addAudioItem() {

		if (hasAudio)

			coolList.add(new ItemAudio(poiId));

	}

	/**
	 * Packs the id, name, main category and six section flags under the same keys that
	 * onPreExecute reads back, and any flag missing from the intent is read as false.
	 */
	public static Intent createIntent(Context context, PoiPointCM cm) {

		Intent result = new Intent(context, PoiInfoScreenActivity.class);

		result.putExtra(EXTRA_POI_ID, cm.id);
		result.putExtra(EXTRA_POI_NAME, cm.name);
		result.putExtra(EXTRA_POI_CATEGORY, cm.mainCategoryId);
		result.putExtra(EXTRA_POI_HAS_MULTY_CAT, cm.hasMultyCategory());
		result.putExtra(EXTRA_POI_HAS_OFFER, cm.hasOffer());
		result.putExtra(EXTRA_POI_HAS_PHOTO, cm.hasPhoto());
		result.putExtra(EXTRA_POI_HAS_REVIEWS, cm.hasReviews());		
		result.putExtra(EXTRA_POI_HAS_RSS, cm.hasRss());

		result.putExtra(EXTRA_POI_HAS_AUDIO, cm.hasAudio());

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The switcher gets the key first, and when it consumes the key the default handling,
		// which finishes the activity on back, is skipped.
		if (coolList.handleBackKey(keyCode))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	private void setIcon(Bitmap icon) {
		title.setIcon(icon);

	}

	private void setSubtitle(int stringRes) {
		title.setText2(stringRes);
	}

	public static void start(Context context, PoiPointCM cm) {

		// Before launching, stores the point's longitude and latitude as strings in a private
		// common preferences file; commit writes them synchronously.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE);

		Editor edit = sharedPreferences.edit();
		edit.putString("visited_poi_lng", cm.longitude.toString())
				.putString("visited_poi_lat", cm.latitude.toString())
				.commit();

		context.startActivity(createIntent(context, cm));

	}

	/**
	 * Mirrors the window title into the header view, so the title passed in must be a String
	 * because of the cast.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.title.setText1((String) title);
	}

	/**
	 * Uses mainCategotyId and poiName, so it must run only after onPreExecute has filled them, for
	 * example when called from onPreExecute and from the switcher callbacks.
	 */
	void setupTitle(int stringRes) {

		this.setIcon(CategoryIconsHolder.getCategoryIconById(this,
				mainCategotyId));

		setTitle(poiName);
		setSubtitle(stringRes);

	}

	class ScreenInitializer extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... parameters) {

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			hideProgress();
			buildScreen();
		}

		@Override
		protected void onPreExecute() {
			mainCategotyId = getIntent().getStringExtra(EXTRA_POI_CATEGORY);

			poiId = getIntent().getStringExtra(EXTRA_POI_ID);
			poiName = getIntent().getStringExtra(EXTRA_POI_NAME);

			hasAudio = getIntent().getBooleanExtra(EXTRA_POI_HAS_AUDIO, false);
			hasMultyCat = getIntent().getBooleanExtra(EXTRA_POI_HAS_MULTY_CAT,
					false);
			hasOffer = getIntent().getBooleanExtra(EXTRA_POI_HAS_OFFER, false);
			hasPhoto = getIntent().getBooleanExtra(EXTRA_POI_HAS_PHOTO, false);
			hasReviews = getIntent()
					.getBooleanExtra(EXTRA_POI_HAS_REVIEWS, false);
			hasRss = getIntent().getBooleanExtra(EXTRA_POI_HAS_RSS, false);

			setupTitle(R.string.location_title);

		}

	}

	void buildScreen() {

		// The container and progress views go to coolList before any item is added, and the list
		// view is attached last.
		coolList.setContainerViewGroup((ViewGroup) findViewById(R.id.container));

		coolList.setProgressView(findViewById(android.R.id.progress));

		ArrayList<String> customCat = new ArrayList<String>();

		customCat.add(mainCategotyId);

		// Contact details and general info are always added, and the other sections follow in the
		// fixed order photos, audio, reviews, offers and RSS, each only when its flag is true.
		coolList.add(new ItemContactsDetails(poiId));

		coolList.add(new ItemGeneralInfo(poiId, mainCategotyId));

		if (hasPhoto)
			coolList.add(new ItemPhotos(String.valueOf(poiId)));

		addAudioItem();

		if (hasReviews)
			coolList.add(new ItemReview(poiId));

		if (hasOffer)
			coolList.add(new ItemAds(poiId));

		if (hasRss)
			coolList.add(new ItemRss(String.valueOf(poiId)));

		coolList.setListView(getListView());

	}

	/**
	 * INVISIBLE hides the progress view but keeps its layout space, unlike GONE.
	 */
	void hideProgress() {
		findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);

	}

	void showProgress() {
		findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
	}

	public int selectedReview;

	public static final int REVIEW_DETAIL_DIALOG = 1;

}
