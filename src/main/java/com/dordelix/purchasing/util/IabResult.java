/*
 * Pairs a response code with a message; only code 0 counts as success, so every negative helper
 * code and every other Play code is a failure.
 */
package com.dordelix.purchasing.util;

public class IabResult {
	private int _Response;
	private String _Message;

	public IabResult(int response, String message) {
		_Response = response;
		_Message = message;
	}

	public int getResponse() { return _Response; }
	public String getMessage() { return _Message; }
	public boolean isSuccess() { return _Response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
}
