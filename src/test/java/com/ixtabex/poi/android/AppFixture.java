package com.ixtabex.poi.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixtabex.poi.android.activities.Launcher;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.OrganizationListLoader;
import com.ixtabex.poi.android.data.organizations.OrganizationUpdaterJson;
import com.ixtabex.poi.android.service.OnFailureListener;
import com.ixtabex.poi.android.service.OnProgressListener;

import standin.BackendServer;
import standin.Host;

/** Brings the app, on its host and against the back-end stand-in, to the state a test starts from. */
public final class AppFixture {

    /**
     * Upper bound for each Host.waitFor on the app.
     */
    public static final long TIMEOUT = 20000;

    private AppFixture() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The back end up and the app's service bound, as on a phone. */
    public static void host() {
        BackendServer.start();
        Host.bindAppService();
    }

    /** A first run done: organizations downloaded, `code` chosen, its welcome confirmed, its content loaded. */
    public static void loadedOrganization(String code) throws Exception {
        host();
        Context context = context();
        Localization.init(context);
        // The Runnable is the failure action: the test fails when the list cannot be downloaded.
        OrganizationListLoader.sync(context, null, null, new Runnable() {
            public void run() {
                fail("organization list not downloaded");
            }
        });
        // Chosen before confirmWelcomeMsg, which takes no code and acts on the current
        // organization.
        OrganizationDriver.makeCurrent(context, code);
        OrganizationDriver.confirmWelcomeMsg(context);
        // Progress is ignored; a failure fails the test.
        new OrganizationUpdaterJson(context).synchronizeCurrentOrganizationData(new OnProgressListener() {
            public void onProgress(int percent) {
            }
        }, new OnFailureListener() {
            public void onFailure() {
                fail("organization content not loaded");
            }
        });
        OrganizationDriver.makeCurrent(context, code);
    }

    /** The app started again after a first run: the launcher goes straight to the map, which loads its POIs. */
    public static MapScreenActivity openMap(String code) throws Exception {
        loadedOrganization(code);
        Robolectric.buildActivity(Launcher.class).setup();
        MapScreenActivity map = next(MapScreenActivity.class);
        // The map's first dialog is taken as the sign that it is loading its POIs.
        assertTrue("the map loads no POIs", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, TIMEOUT));
        return map;
    }

    /** Waits for the app to start an activity of the class, and builds it from the app's intent. */
    public static <T extends Activity> T next(Class<T> cls) {
        // An array so the lambda can hand out the intent it got.
        Intent[] started = new Intent[1];
        assertTrue(cls.getSimpleName() + " not started",
                Host.waitFor(() -> (started[0] = Host.nextStarted()) != null, TIMEOUT));
        // On mismatch, the message names the class that was started.
        assertTrue(started[0].getComponent().getClassName(),
                started[0].getComponent().getClassName().equals(cls.getName()));
        return Host.launch(started[0]);
    }

    /** Waits for the next dialog shown after `previous`. */
    public static Dialog nextDialog(Dialog previous) {
        // Skips the dialog the caller already has and any dialog not showing.
        assertTrue("no dialog shown", Host.waitFor(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), TIMEOUT));
        return ShadowDialog.getLatestDialog();
    }
}
