package com.ixtabex.poi.android.data.organizations;

/**
 * An exception which is thrown in situations where an organization code is absent.
 */
public class NoOrgCodePresentException extends Exception {

}
