package com.ixtabex.poi.android.service;

import com.ixtabex.poi.android.service.IDataRefreshServiceCallback;

/**
 * Refreshes the current organization's content and reports to the registered callbacks.
 */
interface IDataRefreshService {
    void registerCallback(IDataRefreshServiceCallback cb);

    void unregisterCallback(IDataRefreshServiceCallback cb);

    void refreshData();
}
