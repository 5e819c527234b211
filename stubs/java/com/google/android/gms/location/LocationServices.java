/* Stand-in for Google Play services (location): LocationServices, backed by android.location.LocationManager. Small code written for this app, not the real library. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    private static final String TAG = "LocationServices";

    private static final Fused FUSED = new Fused();

    public static final Api API = new Api("LocationServices.API", FUSED);

    public static final FusedLocationProviderApi FusedLocationApi = FUSED;

    private LocationServices() {
    }

    /**
     * Hands each request on to the platform LocationManager: GPS, plus network when enabled,
     * delivered on the main looper and forwarded to the fused listener.
     */
    private static final class Fused implements FusedLocationProviderApi, Api.Client {

        /** Per client: fused listener to the platform listener forwarding to it. */
        private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> registrations =
                new IdentityHashMap<GoogleApiClient, Map<LocationListener, android.location.LocationListener>>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = locationManager(client);
            if (manager == null) {
                return;
            }
            Map<LocationListener, android.location.LocationListener> forClient;
            synchronized (registrations) {
                forClient = registrations.get(client);
                if (forClient == null) {
                    forClient = new HashMap<LocationListener, android.location.LocationListener>();
                    registrations.put(client, forClient);
                }
            }
            // A new request for the same listener replaces the old one.
            android.location.LocationListener old = forClient.remove(listener);
            if (old != null) {
                manager.removeUpdates(old);
            }
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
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
            };
            forClient.put(listener, forward);
            request(manager, LocationManager.GPS_PROVIDER, request, forward);
            boolean networkEnabled = false;
            try {
                networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (RuntimeException e) {
                Log.w(TAG, "network provider unavailable", e);
            }
            if (networkEnabled) {
                request(manager, LocationManager.NETWORK_PROVIDER, request, forward);
            }
        }

        private static void request(LocationManager manager, String provider, LocationRequest request,
                android.location.LocationListener forward) {
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        forward, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no provider " + provider, e);
            }
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            if (manager == null) {
                return null;
            }
            Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            return location != null ? location : lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }

        private static Location lastKnown(LocationManager manager, String provider) {
            try {
                return manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no provider " + provider, e);
            }
            return null;
        }

        @Override
        public void onDisconnect(GoogleApiClient client) {
            Map<LocationListener, android.location.LocationListener> forClient;
            synchronized (registrations) {
                forClient = registrations.remove(client);
            }
            if (forClient == null) {
                return;
            }
            LocationManager manager = locationManager(client);
            if (manager == null) {
                return;
            }
            List<android.location.LocationListener> forwards =
                    new ArrayList<android.location.LocationListener>(forClient.values());
            for (android.location.LocationListener forward : forwards) {
                manager.removeUpdates(forward);
            }
        }
    }
}
