/*
 * Unchecked exception thrown when the current organization is read before it is set.
 */
package com.ixtabex.poi.android.data.organizations;

public class OrganizationIsNotSetException extends RuntimeException {

	public OrganizationIsNotSetException() {
		super();
	}

}
