package com.ixtabex.poi.android.service;

/**
 * Receives the progress of a content update, in percent.
 */
public interface OnProgressListener {
    /**
     * Values may lie outside 0..100; DataRefreshService clamps them to 0..99.
     */
    void onProgress(int percent);
}
