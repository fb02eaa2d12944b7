/*
 * Pairs a numeric error code with its message and is passed to listeners when an ad load fails.
 * toString returns only the message, and only the package and subclasses can change either value.
 */
package com.calvidor.adsdk;

public final class ErrorCode {

	int errorCode;
	String errorString;
	
	protected ErrorCode(int errorCode, String errorString) {
		this.errorCode = errorCode;
		this.errorString = errorString;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
	
	protected final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public final String getErrorString() {
		return errorString;
	}
	
	protected final void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	
	public final String toString() {
		return errorString;
	}

}
