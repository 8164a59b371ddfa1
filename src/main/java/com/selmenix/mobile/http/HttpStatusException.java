/*
 * Checked exception carrying a message, a cause or both; its four constructors pass their
 * arguments straight to Exception.
 */
package com.selmenix.mobile.http;

public class HttpStatusException extends Exception {
	private static final long serialVersionUID = -4749148481840711838L;

	public HttpStatusException() {
	}

	public HttpStatusException(String detailMessage) {
		super(detailMessage);
	}

	public HttpStatusException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpStatusException(Throwable throwable) {
		super(throwable);
	}
}
