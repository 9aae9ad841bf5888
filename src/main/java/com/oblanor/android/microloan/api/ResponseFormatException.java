/*
 * Checked exception whose message holds both the raw JSON and the parse error.
 */
package com.oblanor.android.microloan.api;

public class ResponseFormatException extends Exception {

	public ResponseFormatException(String jsonResponse, String error) {
		super(String.format("json data: %s, error: %s", jsonResponse, error));
	}
}
