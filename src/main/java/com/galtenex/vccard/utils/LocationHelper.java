/*
 * Looks up the device location once: it picks the best enabled provider for fine accuracy at low
 * power, registers a do-nothing listener, reads that provider's last known fix and, failing that,
 * tries the GPS, network and passive providers in turn, then unregisters. Both methods run these
 * same steps and store the answer in the shared static lastLocation, so each call overwrites the
 * previous result. The result is null when no provider has a cached fix.
 */
package com.galtenex.vccard.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationHelper {
	/**
	 * Shared by both lookups and replaced on every call, null included, so it only ever holds the
	 * latest result.
	 */
	private static Location lastLocation = null;
	/**
	 * A single shared instance, so removeUpdates at the end of a lookup unregisters exactly what
	 * requestLocationUpdates added.
	 */
	private static final LocationListener locationListener = new NoOpLocationListener();

	private static Location queryLocation(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers. The update request below asks for
		// at most one update every 2000 ms or 10 m; without a Looper argument the calling thread
		// must have one, and without location permission the platform throws SecurityException.
		String provider = locationManager.getBestProvider(criteria, true);
		// no enabled provider gives null: only the fallbacks below are asked
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 2000L, 10.0F, locationListener);
		lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		// Reached on every normal return, so the listener does not stay registered; only cached
		// last-known fixes reach the result, never a fresh update.
		locationManager.removeUpdates(locationListener);
		return lastLocation;
	}

	/**
	 * Same lookup as queryLocation, taking the location service from an Activity.
	 */
	public static Location getLocation(final Activity activity) {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, true);
		// no enabled provider gives null: only the fallbacks below are asked
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 2000L, 10.0F, locationListener);
		lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if ((lastLocation == null) && (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)))
			lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		locationManager.removeUpdates(locationListener);
		return lastLocation;
	}
}
