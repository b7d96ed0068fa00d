/*
 * Binds DataRefreshService as the screens do, and records its callback calls and the
 * ACTION_ORGANIZATION_UPDATED broadcast into one list in arrival order. Each refresh() clears the
 * list, calls refreshData and waits until a broadcast or failure arrives. It then runs what is
 * still queued on the main looper, so the tests can check the whole order of events and what the
 * provider holds after the sync.
 */
package com.ixtabex.poi.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.activities.WelcomeMessageActivity;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.OrganizationListLoader;
import com.ixtabex.poi.android.provider.POIData;

import standin.BackendServer;
import standin.Host;

/** The content refresh as the app's screens see it through the bound service. */
@RunWith(RobolectricTestRunner.class)
public class DataRefreshServiceTest {

    /** What the callback and the broadcast receiver got, in order: the progress values, "failure", "broadcast". */
    private final List<String> events = new ArrayList<>();

    /**
     * A call off the main looper is recorded as "off main thread" instead of its value. That entry
     * never matches a number, "100" or "failure", so such a call fails the assertions.
     */
    private final IDataRefreshServiceCallback.Stub recorder = new IDataRefreshServiceCallback.Stub() {
        @Override
        public void progress(int percent) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? String.valueOf(percent) : "off main thread");
        }

        @Override
        public void failure() {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "failure" : "off main thread");
        }
    };

    private IDataRefreshService service;

    @Before
    public void setUp() {
        AppFixture.host();
        Context context = AppFixture.context();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("broadcast");
            }
        }, new IntentFilter(WelcomeMessageActivity.ACTION_ORGANIZATION_UPDATED));
        // A one-element array lets the anonymous connection hand the binder out. It arrives
        // asynchronously, so setUp polls for it.
        IBinder[] binder = new IBinder[1];
        context.bindService(new Intent(context, DataRefreshService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                binder[0] = b;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue("service not bound", Host.waitFor(() -> binder[0] != null, AppFixture.TIMEOUT));
        service = IDataRefreshService.Stub.asInterface(binder[0]);
    }

    @After
    public void tearDown() throws RemoteException {
        // Restarting the back end undoes a stop() from a test. BackendServer.start returns at once
        // when it already serves.
        service.unregisterCallback(recorder);
        BackendServer.start();
    }

    /**
     * Progress below 100 while loading, then exactly one 100 and after it the broadcast, on a first load and
     * on a later sync that has nothing new (where the updater itself reports 100); failure() alone on failure.
     */
    @Test
    public void refreshReportsItsEndOnce() throws Exception {
        Context context = AppFixture.context();
        Localization.init(context);
        // Only the organization list is loaded here, so the first refresh is a full first load of
        // oak's content.
        OrganizationListLoader.sync(context, null, null, null);
        OrganizationDriver.makeCurrent(context, "oak");
        service.registerCallback(recorder);

        refresh();
        // More than two events means at least one progress value below 100 came before the final
        // 100 and broadcast.
        assertTrue(events.toString(), events.size() > 2);
        assertLoaded();
        OrganizationDriver.makeCurrent(context, "oak");
        // A second refresh has nothing new to load, but it must still end with a single 100 and a
        // broadcast.
        refresh();
        assertLoaded();

        BackendServer.stop();
        refresh();
        // With the back end stopped, failure() is the only event: no progress and no broadcast.
        assertEquals(Arrays.asList("failure"), events);
    }

    /** A later sync deletes the organization's categories and groups that existedCategoriesIds no longer lists. */
    @Test
    public void syncRemovesWhatTheBackEndNoLongerLists() throws Exception {
        AppFixture.loadedOrganization("oak");
        ContentValues category = new ContentValues();
        category.put("id", "99");
        category.put("code", "closed");
        category.put("name", "Closed");
        category.put("category_group_id", "99");
        category.put("category_order", 9);
        // Category 99 and group 99 are added directly through the provider. The back end does not
        // list them, so the sync must delete them.
        AppFixture.context().getContentResolver().insert(POIData.Category.CONTENT_URI, category);
        ContentValues group = new ContentValues();
        group.put("id", "99");
        group.put("name", "Closed");
        group.put("group_order", 9);
        AppFixture.context().getContentResolver().insert(POIData.CategoryGroup.CONTENT_URI, group);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "99"), ids(POIData.Category.CONTENT_URI));
        service.registerCallback(recorder);

        refresh();
        assertLoaded();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), ids(POIData.Category.CONTENT_URI));
        assertEquals(Arrays.asList("10", "11", "12"), ids(POIData.CategoryGroup.CONTENT_URI));
    }

    /** Asks for a refresh, as the screens do, and waits for its end. */
    private void refresh() throws RemoteException {
        // Cleared so that the assertions see only this refresh's events.
        events.clear();
        service.refreshData();
        assertTrue("no end reported", Host.waitFor(() -> events.contains("broadcast") || events.contains("failure"),
                AppFixture.TIMEOUT));
        // Runs what is still queued on the main looper, so an event posted after the end, such as
        // a second 100, lands in the list before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoaded() {
        // The last two events must be "100" then "broadcast", and every earlier one a number below
        // 100. For example, [10, 55, 100, broadcast] passes, while [10, 100, 100, broadcast] fails
        // on the middle 100.
        List<String> end = events.subList(events.size() - 2, events.size());
        assertEquals(events.toString(), Arrays.asList("100", "broadcast"), end);
        for (String event : events.subList(0, events.size() - 2)) {
            assertTrue(events.toString(), event.matches("\\d+") && Integer.parseInt(event) < 100);
        }
    }

    private static List<String> ids(Uri uri) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = AppFixture.context().getContentResolver().query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        }
        cursor.close();
        // Ids are compared as integers, so 99 sorts after 6. An id that isn't a number would throw
        // NumberFormatException.
        ids.sort(Comparator.comparing(Integer::valueOf));
        return ids;
    }
}
