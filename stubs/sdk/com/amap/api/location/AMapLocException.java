// Stand-in (outside SDK): stands for the error object of AMap location SDK that AMapLocation.getAMapException() returns.
// Error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException {
	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
