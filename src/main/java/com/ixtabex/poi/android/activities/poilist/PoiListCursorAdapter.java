/*
 * Feeds a list with POI rows from a CursorStackCursor that grows one page at a time. The
 * constructor sets up a PoiCursorHelper and loads the first page. Whenever the view for the last
 * row is requested while the helper reports more data, the next page is loaded. Each load gets a
 * new stack from the helper, then posts the cursor swap, the distance calculation, the refresh and
 * a state report to the listener through the Handler.
 */
package com.ixtabex.poi.android.activities.poilist;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ixtabex.poi.android.provider.CursorStackCursor;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.view.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class PoiListCursorAdapter extends CursorAdapter {

    public interface StateChangeListener {
        byte STATE_IDLE = 0;
        byte STATE_LOADING = 1;
        byte STATE_ALL_DATA_LOADED = 2;

        void onStateChanged(int newState);
    }

    @SuppressWarnings("unused")
    private static final String TAG = "PoiListCursorAdapter";

    private final Context context;
    private final PoiCursorHelper poiCursorHelper;

    /**
     * Replaced on every load by the cursor the helper builds from the old one; it stays null until
     * the first load returns, which isEmptyPoiList and isNeedMoreData both allow for.
     */
    private CursorStackCursor cursorStack;
    /**
     * List positions of POIs marked visited; passed to fillPoiData so rows can show that state.
     */
    private final Set<Integer> visitedPoi;

    /**
     * Set for the span of a load, so a getView call that reaches loadData meanwhile does nothing.
     */
    private boolean mBusy = false;
    /**
     * Created on the constructing thread, so posted updates run on that thread's Looper.
     */
    Handler adapterUpdate = new Handler();
    private StateChangeListener stateListener;

    public PoiListCursorAdapter(final Context context, PoiCursorHelper.PoiListRequestParameters poiListRequestParameters,
                                boolean locationOn, double[] usrCoordinates) {
        super(context, null);

        this.visitedPoi = new HashSet<Integer>();
        this.poiCursorHelper = new PoiCursorHelper();
        this.poiCursorHelper.setUserCoordinates(usrCoordinates);
        this.poiCursorHelper.setLocationOn(locationOn);
        this.poiCursorHelper.setRequestParameters(poiListRequestParameters);
        this.context = context;

        loadData();
    }

    private void changeState(int newState) {
        if (stateListener != null)
            stateListener.onStateChanged(newState);
    }

    private boolean isEmptyPoiList() {
        return getCursorStack() == null || getCursorStack().getCount() == 0;
    }

    /**
     * True only for the last row while pages remain: with 20 rows loaded, position 19 triggers the
     * next page and position 18 does not.
     */
    private boolean isNeedMoreData(int position) {
        return !poiCursorHelper.isAllDataLoaded() && cursorStack != null && position == cursorStack.getCount() - 1;
    }

    private void loadData() {
        if (!mBusy) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // The helper receives the previous stack to build on; a
                    // JsonDataProviderRuntimeException thrown here skips the post below.
                    cursorStack = poiCursorHelper.loadRemoteData(context, cursorStack);
                    adapterUpdate.post(new Runnable() {
                        @Override
                        public void run() {
                            // Distances are calculated on the new cursor before
                            // notifyDataSetChanged, so the refreshed rows can bind with them.
                            changeCursor(cursorStack);

                            if (poiCursorHelper.isUserHasLocation())
                                poiCursorHelper.calculatePoisLocations(cursorStack);

                            notifyDataSetChanged();

                            if (poiCursorHelper.isAllDataLoaded())
                                changeState(StateChangeListener.STATE_ALL_DATA_LOADED);
                            else
                                changeState(StateChangeListener.STATE_IDLE);
                        }
                    });
                }
            };

            mBusy = true;
            try {
                // The load runs on the calling thread; only the UI update is deferred through
                // adapterUpdate.
                runnable.run();
            } catch (JsonDataProviderRuntimeException e) {
                showErrorReceiveData();
            }
            // Also cleared after a handled provider error, so a failed page does not block the
            // next attempt.
            mBusy = false;
        }
    }

    /**
     * An error on a later page keeps the rows already shown; only an empty list closes the screen,
     * when that screen is the POI list (the map's cluster dialog uses this adapter too).
     */
    private void showErrorReceiveData() {
        if (isEmptyPoiList()) {
            ViewUtils.getInternetProblemToast(context).show();
            if (context instanceof PoiListActivity)
                ((PoiListActivity) context).finish();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast holds because newView creates every row as a PoiListItemView.
        poiCursorHelper.fillPoiData(context, cursor, (PoiListItemView) view, visitedPoi);
    }

    public CursorStackCursor getCursorStack() {
        return cursorStack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Requesting the last row's view is what pulls the next page, while the view returned
        // still comes from the current cursor.
        if (isNeedMoreData(position))
            loadData();
        return super.getView(position, convertView, parent);
    }

    public void markPoiVisited(int position) {
        // Stores a list position, not a POI id, so the mark belongs to whichever row sits at that
        // position.
        this.visitedPoi.add(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new PoiListItemView(context);
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateListener = stateChangeListener;
    }

}
