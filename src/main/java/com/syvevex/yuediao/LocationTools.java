package com.syvevex.yuediao;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/** The city the device is in, from the last known location and the Geocoder. */
public class LocationTools {

	private Context context;

	public LocationTools(Context context) {
		this.context = context;
	}

	/** The locality of the last known location, e.g. "北京市"; null when there is none. */
	public String getCityName() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null) {
				return null;
			}
			List<Address> found = new Geocoder(context, Locale.CHINA)
					.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getLocality();
		} catch (Exception e) {
			return null;
		}
	}

	/** The text cut to at most length characters, with "..." where it was cut. */
	public static String SetContentLength(String content, int length) {
		if (content == null || content.length() <= length) {
			return content;
		}
		return content.substring(0, length) + "...";
	}
}
