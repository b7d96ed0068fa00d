/*
 * Item that shows a POI's contact details as a list of icon rows: address, phone and web, each
 * present only when its value is non-empty. onPrepare queries the contact details in the
 * background and moves to the first row. onInitView reads the three columns, closes the cursor and
 * builds the rows with their tap actions. When no row qualifies, a single "unavailable" message
 * row appears instead.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.activities.Launcher;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;

import java.util.ArrayList;

public class ItemContactsDetails extends Item {

    // --------------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------------

    private static final String TAG = "ItemContactsDetails";

    /**
     * Prepended to web values that lack an http or https scheme.
     */
    public static final String HTTP_PEFIX = "http://";
    private static final String URI_SCHEME_TEL = "tel:";

    // --------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------

    Cursor contacts;
    private final String poiId;

    // --------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------

    public ItemContactsDetails(String poiId) {
        super(R.layout.poi_contacts_content, R.drawable.info_list_icon_contacts, R.string.location_contacts_title);
        this.poiId = poiId;
    }

    // --------------------------------------------------------------------------------
    // Private Methods
    // --------------------------------------------------------------------------------

    private String getItemStringValue(Cursor cursor, String columnName) {
        try {
            return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // --------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------

    @Override
    protected void onInitView() {
        ArrayList<ListDataItem> data = new ArrayList<ListDataItem>();

        String address = getItemStringValue(contacts, "address");

        if (!Utils.Str.isEmpty(address)) {
            data.add(new ListDataItem(R.drawable.contact_list_home_addres, address, new ListDataItem.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();

                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before the Launcher
                    // activity starts and can read it.
                    sharedPreferences.edit().putBoolean("visited_poi_enabled", true).commit();

                    // The intent targets the Launcher through the application context, but it is
                    // started from the tapped view's context.
                    Intent activityIntent = new Intent(ItemContactsDetails.this.getContext().getApplicationContext(), Launcher.class);
                    // Asks the Launcher to skip its splash screen.
                    activityIntent.putExtra("showSplashScreen", false);
                    context.startActivity(activityIntent);
                }
            }));
        }

        String phone = getItemStringValue(contacts, "phone");

        if (!Utils.Str.isEmpty(phone)) {
            data.add(new ListDataItem(R.drawable.contact_list_phone_number, phone, new ListDataItem.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(URI_SCHEME_TEL + getItem().text));
                    v.getContext().startActivity(dialIntent);
                }
            }));
        }

        String url = getItemStringValue(contacts, "url");
        // Closed once the last column is read; since the Item is marked DONE afterwards,
        // onInitView never reads this cursor again.
        contacts.close();

        if (!Utils.Str.isEmpty(url)) {
            // The shown text keeps the raw value; only the opened link gets the scheme prefix, when
            // it has no http or https scheme
            final String finalUrl = !Utils.Url.isExternal(url) ? HTTP_PEFIX + url : url;
            data.add(new ListDataItem(R.drawable.contact_list_web, url, new ListDataItem.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    v.getContext().startActivity(i);
                }
            }));
        }

        // The fallback row is added only when none of the three values was present.
        if (data.isEmpty()) {
            data.add(new ListDataItem(R.drawable.contact_list_home_addres, getContext().getString(R.string.location_contacts_message_unavailable)));
        }

        // ArrayAdapter puts each item's toString() into text1. The override adds the icon and the
        // tap action on top.
        ArrayAdapter<ListDataItem> adapter = new ArrayAdapter<ListDataItem>(getContext(), R.layout.list_item_with_icon, android.R.id.text1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View contactListItem = super.getView(position, convertView, parent);

                ListDataItem listItem = getItem(position);

                ImageView imageView = (ImageView) contactListItem.findViewById(R.id.icon);
                imageView.setImageResource(listItem.iconId);

                // The listener is on the whole row view, so any tap on the row triggers it.
                contactListItem.setOnClickListener(listItem.onClickListener);

                return contactListItem;
            }
        };

        ListView listView = (ListView) getLayout().findViewById(R.id.contacts_items_list);
        listView.setAdapter(adapter);

    }

    @Override
    protected int onPrepare() {
        int state;

        try {
            contacts = getContext().getContentResolver().query(
                    Uri.withAppendedPath(POIJsonData.PoiContactDetails.CONTENT_URI, poiId), null, null, null,
                    null);
            // Positioned here so onInitView can read columns without moving the cursor.
            contacts.moveToFirst();
            state = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            itemHandler.post(errorDialogRunnable);
            state = NONE;
        }

        return state;
    }

}
