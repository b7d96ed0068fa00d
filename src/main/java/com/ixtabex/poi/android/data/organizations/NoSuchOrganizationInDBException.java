package com.ixtabex.poi.android.data.organizations;

/**
 * An exception which is thrown in situations where an organization is not found in the database.
 */
public class NoSuchOrganizationInDBException extends Exception {

}
