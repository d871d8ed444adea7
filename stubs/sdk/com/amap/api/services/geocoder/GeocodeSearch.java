// Stand-in (outside SDK): stands for AMap search SDK's GeocodeSearch, a web service. This small working replacement
// reverse-geocodes from a place table file: the answer is the nearest place in the table, however far.
// The table is the file named by the system property uplus.places, default stubs/sdk/places.txt (relative to the
// working directory, the project root under Maven); lines: lat, lng, province, city, district, township, tab-separated,
// '#' starts a comment. The answer comes asynchronously (posted to the main looper) to the listener:
// rCode 0 with the address, or 27 (as for a network failure) with no result when the table cannot be read.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				RegeocodeAddress address;
				try {
					// The query's radius and coordinate type are never read here. The SDK's search
					// looks only within the radius and treats "gps" points as GPS coordinates.
					address = nearest(query.point.getLatitude(), query.point.getLongitude());
				} catch (IOException e) {
					listener.onRegeocodeSearched(null, 27);
					return;
				}
				listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
			}
		});
	}

	private static RegeocodeAddress nearest(double lat, double lng) throws IOException {
		String[] best = null;
		double bestDist = Double.MAX_VALUE;
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("uplus.places", "stubs/sdk/places.txt")), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				double dLat = Double.parseDouble(f[0]) - lat;
				double dLng = (Double.parseDouble(f[1]) - lng) * Math.cos(Math.toRadians(lat));
				double dist = dLat * dLat + dLng * dLng;
				if (dist < bestDist) {
					bestDist = dist;
					best = f;
				}
			}
		} finally {
			in.close();
		}
		if (best == null) {
			return null;
		}
		return new RegeocodeAddress(best[2] + best[3] + best[4] + best[5], best[2]);
	}
}
