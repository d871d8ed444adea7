// Stand-in (outside SDK): stands for AMap location SDK's AMapLocation (old LocationManagerProxy API):
// an android.location.Location plus the address parts and the error object the app reads.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String province;
	String city;
	String district;
	/**
	 * Always code 0 here. The SDK sets a nonzero code on a failed fix.
	 */
	AMapLocException aMapException = new AMapLocException(0);

	AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}
}
