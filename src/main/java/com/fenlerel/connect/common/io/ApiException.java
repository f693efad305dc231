/*
 * Unchecked error carrying an ApiErrorCode, plus the server's error trace and extra string values
 * when CommandClient builds it from an answer. Its message is the optional reason and its cause
 * the optional wrapped throwable.
 */
package com.fenlerel.connect.common.io;

public class ApiException extends RuntimeException {
	private ApiErrorCode apiErrorCode;
	private String throwableString;
	/** Extra values the server sends with some errors, e.g. "timeout" (ms) before an SMS code may be asked again. */
	private java.util.Map<String, String> payload = new java.util.HashMap<>();

	public ApiException() {
	}

	public ApiException(Throwable e, ApiErrorCode apiErrorCode) {
		super(e);
		if (apiErrorCode == ApiErrorCode.serverError)
			System.out.println("?!");
		this.apiErrorCode = apiErrorCode;
	}

	public ApiException(ApiErrorCode apiErrorCode) {
		if (apiErrorCode == ApiErrorCode.serverError)
			System.out.println("?!");
		this.apiErrorCode = apiErrorCode;
	}

	public ApiException(ApiErrorCode apiErrorCode, String reason) {
		super(reason);
		if (apiErrorCode == ApiErrorCode.serverError)
			System.out.println("?!");
		this.apiErrorCode = apiErrorCode;
	}

	/**
	 * Same as the (Throwable, ApiErrorCode) constructor with the arguments swapped.
	 */
	public ApiException(ApiErrorCode apiErrorCode, Throwable e) {
		this(e, apiErrorCode);
	}

	/** The call was cancelled or its thread interrupted while it waited for the answer. */
	public boolean wasCanceledAsync() {
		// Follows the whole cause chain, so a cancellation wrapped in other exceptions still
		// counts.
		for (Throwable c = getCause(); c != null; c = c.getCause()) {
			if (c instanceof java.util.concurrent.CancellationException || c instanceof InterruptedException) {
				return true;
			}
		}
		return false;
	}

	public ApiErrorCode getApiErrorCode() {
		return apiErrorCode;
	}

	/**
	 * Returns the same code as getApiErrorCode.
	 */
	public ApiErrorCode getErrorCode() {
		return apiErrorCode;
	}

	/** Never null. */
	public java.util.Map<String, String> getPayload() {
		return payload;
	}

	public void setPayload(java.util.Map<String, String> payload) {
		// Null is replaced by an empty map so getPayload stays non-null.
		this.payload = payload != null ? payload : new java.util.HashMap<String, String>();
	}

	@Override
	public String toString() {
		// Gives "faeEntryNotFound: reason" with a message, or just the code name without one; a
		// null code prints as "null".
		return getApiErrorCode() + (getMessage() == null ? "" : ": " + getMessage());
	}

	public String getThrowableString() {
		return throwableString;
	}

	public void setApiErrorCode(ApiErrorCode apiErrorCode) {
		this.apiErrorCode = apiErrorCode;
	}

	public void setThrowableString(String throwableString) {
		this.throwableString = throwableString;
	}
}
