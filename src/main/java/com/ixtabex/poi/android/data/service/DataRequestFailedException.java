/*
 * Checked exception for a failed data request. All four constructors only forward to Exception and
 * none sets state, so getState returns 0 unless a subclass or same-package code assigns it.
 */
package com.ixtabex.poi.android.data.service;

public class DataRequestFailedException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes intended for the state field.
	 */
	public final static int REQUEST_PARSING_ERROR = 1;
	public final static int REQUEST_IO_ERROR = 2;
	protected int state;

	public DataRequestFailedException() {
		super();
	}

	public DataRequestFailedException(String detailMessage) {
		super(detailMessage);
	}

	public DataRequestFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DataRequestFailedException(Throwable throwable) {
		super(throwable);
	}

	public int getState() {
		return this.state;
	}

}
