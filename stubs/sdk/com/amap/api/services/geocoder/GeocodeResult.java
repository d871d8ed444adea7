// Stand-in (outside SDK): stands for AMap search SDK's GeocodeResult (address -> point). The app never geocodes,
// so it only appears in the listener's signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private GeocodeResult() {
	}
}
