package com.ixtabex.poi.android.service;

/**
 * Told when a content update failed.
 */
public interface OnFailureListener {
    /**
     * Carries no details of the failure.
     */
    void onFailure();
}
