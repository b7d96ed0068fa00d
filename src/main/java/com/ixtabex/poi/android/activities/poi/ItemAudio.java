/*
 * Item that lists a POI's audio tracks and plays a tapped one in an external app. onPrepare runs
 * the audio query for the POI in the background and stores the cursor through setCursor.
 * onInitView binds each row's "title" to a simple text row. A tap moves the adapter's cursor to
 * that row, reads its "link" and passes it to startPlayer.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;
import com.ixtabex.poi.android.view.ViewUtils;

public class ItemAudio extends Item {

    // --------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------

    private Cursor cursor;
    private final String poiId;

    // --------------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------------

    public ItemAudio(String poiId) {
        super(R.layout.poi_audio_content, R.drawable.info_list_icon_audio, R.string.location_audio_title);
        this.poiId = poiId;
    }

    // --------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    protected void onInitView() {

        ListView listView = (ListView) getLayout().findViewById(R.id.audio_list);

        // Stays open and is owned by the adapter for as long as the list shows it.
        final Cursor cursor = getCursor();

        // SimpleCursorAdapter requires an "_id" column in the cursor. Only "title" is displayed,
        // in the platform's single-text row.
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, cursor, new String[] {
                "title"}, new int[] {android.R.id.text1});

        listView.setAdapter(cursorAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the cursor back from the adapter so it is the exact one the list is bound
                // to, then moves it to the tapped row. For example, position 2 reads the link of
                // the third track.
                Cursor cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                cursor.moveToPosition(position);
                String link = cursor.getString(cursor.getColumnIndex("link"));
                startPlayer(link);
            }
        });

    }

    @Override
    protected int onPrepare() {
        int state;

        try {
            // Runs on the background thread; the cursor is only read later, in onInitView on the
            // UI thread.
            setCursor(getContext().getContentResolver().query(
                    Uri.withAppendedPath(POIJsonData.Audio.CONTENT_URI, poiId), null, null, null,
                    null));
            state = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            itemHandler.post(errorDialogRunnable);
            state = NONE;
        }

        return state;
    }

    // --------------------------------------------------------------------------------
    // Other Methods
    // --------------------------------------------------------------------------------

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void startPlayer(String url) {
        // A null link, for example one missing from the data, gets the same error toast as having
        // no player.
        if (url != null) {
            // Hands playback to any installed app that handles audio URLs; with none, the file
            // can't be played.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "audio/*");
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ViewUtils.showToast(getContext(), R.string.file_error);
            }
        } else {
            ViewUtils.showToast(getContext(), R.string.file_error);
        }
    }
}
