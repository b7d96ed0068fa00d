package com.ixtabex.poi.android.service;

/**
 * Progress of the content refresh done by {@link DataRefreshService}: progress(100) once when it is
 * done, failure() when it failed.
 */
interface IDataRefreshServiceCallback {
    void progress(int percent);

    void failure();
}
