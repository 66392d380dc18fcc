/*
 * Gives LocationHelper a listener to register; all four callbacks have empty bodies, so the
 * updates and provider changes it receives are dropped.
 */
package com.galtenex.vccard.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A location listener that does nothing.
 */
final class NoOpLocationListener implements LocationListener {
  @Override
  public final void onLocationChanged(Location location) {}

  @Override
  public final void onProviderDisabled(String provider) {}

  @Override
  public final void onProviderEnabled(String provider) {}

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
