/*
 * Item for a POI's general info. It shows an HTML description and, when the POI has more than one
 * category, a wrapping grid of category icons. Tapping any icon swaps the main info for a list of
 * category descriptions, and handleBack swaps it back. onPrepare loads and trims the category ids,
 * moves the main category to the front and turns newlines in the description into HTML breaks.
 * onInitView queries those categories for the list and lays out the icons in rows sized to the
 * available width.
 */
package com.ixtabex.poi.android.activities.poi;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.adapters.CategoryCursorAdapter;
import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.provider.POIJsonData;

public class ItemGeneralInfo extends Item {
    private ListView categoriesDescription;
    private String description;
    private LinearLayout imagesLayout;
    private LinearLayout mainInfo;
    private String[] ids;
    private String idsString;
    private final String mainCategoryId;
    private final String poiId;

    public ItemGeneralInfo(String poiId, String mainCategoryId) {
        super(R.layout.poi_info_content, R.drawable.info_list_icon_info, R.string.location_info_title);
        this.poiId = poiId;
        this.mainCategoryId = mainCategoryId;
    }

    @Override
    public boolean handleBack() {
        // Returns true only while the category list is showing, so the switcher keeps this Item
        // open. Otherwise the Item closes.
        boolean consumed = false;

        if (getState() == NONE) {
            consumed = false;
        } else {
            // The views only exist once onInitView has run
            if (categoriesDescription != null && categoriesDescription.getVisibility() == View.VISIBLE) {
                mainInfo.setVisibility(View.VISIBLE);
                categoriesDescription.setVisibility(View.GONE);
                consumed = true;
            } else {
                consumed = false;
            }
        }

        return consumed;
    }

    @Override
    public void onInitView() {

        View layout = getLayout();

        mainInfo = (LinearLayout) layout.findViewById(R.id.main_info);
        categoriesDescription = (ListView) layout.findViewById(R.id.categories_detailed_description);

        // Builds one placeholder per id and passes the ids as arguments. For example, "4, 7" gives
        // the selection "id in (?,?)" with the arguments ["4","7"].
        String[] selectionArgs = idsString.split(",");
        StringBuilder selection = new StringBuilder("id in (");
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = selectionArgs[i].trim();
            if (i > 0) {
                selection.append(',');
            }
            selection.append('?');
        }
        selection.append(')');

        final Cursor cursor = getContext().getContentResolver().query(
                POIData.Category.CONTENT_URI, null, selection.toString(), selectionArgs, null);

        // The adapter takes over the cursor for the list's lifetime.
        final CategoryCursorAdapter adapter = new CategoryCursorAdapter(getContext(), cursor);

        categoriesDescription.setAdapter(adapter);

        // With a single category, no icon grid is built.
        if (ids.length > 1) {
            BitmapDrawable drawable;
            int count = ids.length;

            if (count > 0) {
                String firstId = ids[0];
                drawable = CategoryIconsHolder.getCategoryIconDrawableById(getContext(), firstId);
            } else {
                drawable = CategoryIconsHolder.getDefaultCategoryIconDrawable(getContext());
            }

            imagesLayout = (LinearLayout) layout.findViewById(R.id.gallery_categories);

            // Every icon is sized by the first category's icon, plus 3 px for padding.
            int iconWidth = 3 + drawable.getIntrinsicWidth();
            // Uses the laid-out width, or the screen's while layout has not happened yet (as for an
            // Item that was closed while it loaded).
            int screenWidth = imagesLayout.getWidth() > 0 ? imagesLayout.getWidth()
                    : getContext().getResources().getDisplayMetrics().widthPixels;
            // Uses integer division. For example, with a width of 480, an iconWidth of 51 and 12
            // icons: rows = 1 + 612/480 = 2 and itemInRow = 480/51 = 9. That gives rows of 9 and
            // 3.
            int rows = 1 + (iconWidth * count / screenWidth);
            int itemInRow = screenWidth / iconWidth;
            int index = 0;

            for (int i = 0; i < rows; i++) {

                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Stops at count, so the last row may be partly filled.
                for (int j = 0; j < itemInRow && index < count; j++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageBitmap(CategoryIconsHolder.getCategoryIconById(getContext(), ids[index]));
                    imageView.setPadding(3, 0, 0, 3);
                    rowLayout.addView(imageView);
                    index++;

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every icon does the same thing: it shows the full category list, not
                            // just its own category.
                            adapter.notifyDataSetChanged();
                            mainInfo.setVisibility(View.GONE);
                            categoriesDescription.setVisibility(View.VISIBLE);
                        }
                    });

                }

                imagesLayout.addView(rowLayout);
            }
        }

        WebView webView = (WebView) getLayout().findViewById(R.id.html_description);
                // The organization's JSON base is the base URL, so relative links in the HTML
                // resolve against it.
                webView.loadDataWithBaseURL( OrganizationDriver.getCurrent().getJsonBase(),
                        description, "text/html", "utf-8", null);

    }

    @Override
    protected int onPrepare() {
        int state;

        try {
            final Cursor c = getContext().getContentResolver().query(
                    Uri.withAppendedPath(POIJsonData.PoiInfo.CONTENT_URI, poiId), null, null, null,
                    null);
            c.moveToFirst();

            idsString = c.getString(c
                    .getColumnIndex("categoriesIds"));

            // Splits on commas and trims, so "3, 5" gives ["3","5"].
            ids = idsString.split(",");
            for (int i = 0; i < ids.length; i++)
                ids[i] = ids[i].trim();

            // Moves the main category to the front and puts the old first id in its slot. For
            // example, ["3","5","9"] with main "9" becomes ["9","5","3"]. If the main category is
            // absent, the order is left unchanged.
            if (ids.length > 1) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].contentEquals(mainCategoryId)) {
                        ids[i] = ids[0];
                        ids[0] = mainCategoryId;
                        break;
                    }
                }
            }

            description = c.getString(c
                    .getColumnIndex("description"));
            c.close();

            // Turns plain newlines into HTML line breaks so they survive rendering in the WebView.
            description = description.replaceAll("\n", "<br>");

            state = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            itemHandler.post(errorDialogRunnable);
            state = NONE;
        }

        return state;
    }

}
