package com.cydetra.flus.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Reads the device location from the GPS and network providers: the last known fix at once, then
 * any newer fix the providers report until stopUsingGPS.
 */
public class GpsInfo implements LocationListener {

	// Updates come at most once a minute and only after a move of 10 m.
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;

	// A provider is on, so a location can be had.
	private boolean isGetLocation = false;

	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Registers for updates at once, so the constructor must run on a looper thread, and
	 * stopUsingGPS must be called to end them.
	 */
	public GpsInfo(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// The network fix comes first; a GPS fix, when there is one, replaces it.
			if (isNetworkEnabled) {
				// Set before the request; if the request throws SecurityException, the catch turns
				// it back to false.
				isGetLocation = true;
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				// getLastKnownLocation may return null; setLocation then keeps what was there.
				setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			if (isGPSEnabled) {
				isGetLocation = true;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			// Without the location permission no provider can be used.
			isGetLocation = false;
			e.printStackTrace();
		}
	}

	/**
	 * A null location leaves the previous fix, so once set the coordinates never return to 0.
	 */
	private void setLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * True means a provider was on, not that a fix was had; the coordinates may still be 0.
	 */
	public boolean isGetLocation() {
		return isGetLocation;
	}

	/**
	 * 0 while no fix has been had.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes from both providers land here in arrival order; the last one wins whatever its
		// accuracy.
		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
