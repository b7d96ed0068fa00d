package com.ixtabex.poi.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ixtabex.poi.android.activities.WelcomeMessageActivity;
import com.ixtabex.poi.android.data.organizations.OrganizationUpdaterJson;

/**
 * Bound service that loads the current organization's content in a background thread. The
 * registered callbacks get progress below 100 while it runs, then progress(100) once on success
 * (with the {@link WelcomeMessageActivity#ACTION_ORGANIZATION_UPDATED} broadcast) or failure().
 * Callbacks are called on the main thread.
 */
public class DataRefreshService extends Service {
    private static final String TAG = "DataRefreshService";

    /**
     * Static, like {@link #running}: a client may unbind while a refresh runs, which can destroy
     * this instance, and the next bind then gets a new one.
     */
    private static final RemoteCallbackList<IDataRefreshServiceCallback> callbacks =
            new RemoteCallbackList<IDataRefreshServiceCallback>();

    /**
     * Whether a refresh runs; read and written on the main thread only. A callback registered
     * while it runs gets the rest of its progress and its result.
     */
    private static boolean running;

    private final IDataRefreshService.Stub binder = new IDataRefreshService.Stub() {
        @Override
        public void registerCallback(IDataRefreshServiceCallback cb) {
            if (cb != null)
                callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IDataRefreshServiceCallback cb) {
            if (cb != null)
                callbacks.unregister(cb);
        }

        @Override
        public void refreshData() {
            // While a refresh runs, another call is dropped; registered callbacks still get the
            // running refresh's result.
            if (running)
                return;
            running = true;
            // The application context, because the thread may outlive this service instance.
            refresh(getApplicationContext());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Synchronizes the current organization in a new thread. The updater's progress is capped
     * below 100, since it may pass or reach 100 before the update is stored.
     */
    private static void refresh(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // An array so the anonymous failure listener can set it; the catch below sets it
                // too.
                final boolean[] failed = new boolean[1];
                try {
                    new OrganizationUpdaterJson(context).synchronizeCurrentOrganizationData(
                            new OnProgressListener() {
                                @Override
                                public void onProgress(int percent) {
                                    // The value is clamped to 0..99, so only the final post sends
                                    // 100 or -1. For example, 120 gives 99 and -5 gives 0.
                                    post(context, Math.min(Math.max(percent, 0), 99));
                                }
                            }, new OnFailureListener() {
                                @Override
                                public void onFailure() {
                                    failed[0] = true;
                                }
                            });
                } catch (RuntimeException e) {
                    Log.e(TAG, "refresh failed", e);
                    failed[0] = true;
                }
                // -1 stands for failure
                post(context, failed[0] ? -1 : 100);
            }
        }.start();
    }

    /**
     * Hands a progress value, 100 or -1 (failure) to the callbacks on the main thread. The last
     * two end the refresh, so a refreshData() called from a callback starts a new one.
     */
    private static void post(final Context context, final int percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (percent == 100 || percent < 0)
                    running = false;
                // beginBroadcast and finishBroadcast must pair, with one broadcast at a time. This
                // holds because every post runs on the main thread.
                int count = callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        if (percent < 0)
                            callbacks.getBroadcastItem(i).failure();
                        else
                            callbacks.getBroadcastItem(i).progress(percent);
                    } catch (RemoteException e) {
                        // the list drops a dead callback itself
                    }
                }
                callbacks.finishBroadcast();
                // Sent only after every callback got 100, and only within this package.
                if (percent == 100)
                    context.sendBroadcast(new Intent(WelcomeMessageActivity.ACTION_ORGANIZATION_UPDATED)
                            .setPackage(context.getPackageName()));
            }
        });
    }
}
