package com.ixtabex.poi.android.data.json;

import com.ixtabex.poi.android.data.service.DataRequestFailedException;

/**
 * An exception which is thrown in case something goes wrong with JSON data processing.
 */
public class JsonDataRequestFailedException extends DataRequestFailedException {
	private static final long serialVersionUID = 1L;

	/**
	 * The state code distinguishes failure kinds: REQUEST_PARSING_ERROR for JSON parsing,
	 * REQUEST_IO_ERROR for network or protocol errors.
	 */
	public JsonDataRequestFailedException(int state) {
		this.state = state;
	}

}
