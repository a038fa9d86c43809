/*
 * Keeps the device location current through the Google Play services fused location provider. The
 * constructor builds a client and connects it right away. When the connection comes up,
 * onConnected stores the last known fix under USER_LOCATION and starts periodic updates. Each
 * later update is stored the same way and posted as a LocationChangedEvent on the app event bus.
 * getLocation prefers a live fix and otherwise falls back to the stored point. startTracking,
 * stopTracking and disconnect do nothing unless the current client is connected.
 */
package com.dalvoto.locations;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dalvoto.DalvoToApp;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.utils.LocalStoringUtilities;

public class LocationTrackingManager implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{

    /**
     * Storage key for the last LocationPoint; persistLocation writes it and getLocation reads it
     * back when no live fix is available.
     */
    public static final String USER_LOCATION = "dalvoto:user_location";

    private Activity activity;
    /**
     * Replaced by each connect() call; this object is registered as its connection and failure
     * listener, so every client callback arrives here.
     */
    private GoogleApiClient googleApiClient;

    public LocationTrackingManager(Activity activity)
    {
        this.activity = activity;

        // Connecting in the constructor means tracking starts on its own once onConnected fires,
        // with no extra call from the owner.
        connect();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // getLastLocation can return null when the provider has no fix yet; persistLocation then
        // skips the write, so the previously stored point survives.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        persistLocation(lastLocation);

        // Updates are requested only here, after connection, because startTracking is a no-op
        // while the client is disconnected.
        startTracking();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // Reconnects the same client; when it comes back, onConnected runs again, re-saving the
        // last fix and re-requesting updates.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The point is stored before the event is posted, so the stored copy is already current
        // when subscribers react.
        persistLocation(location);
        DalvoToApp.getEventBus().post(new LocationChangedEvent(location));
    }

    public LocationPoint getLocation()
    {
        // The provider serves only a connected client; until then the stored point is used.
        Location lastKnown = googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
        // Example: connected with a fix, the fix is wrapped in a new LocationPoint; disconnected
        // or without a fix, whatever is stored under USER_LOCATION is returned instead.
        return lastKnown != null ? new LocationPoint(lastKnown) : LocalStoringUtilities.getData(USER_LOCATION, LocationPoint.class);
    }

    private void persistLocation(Location currentLocation)
    {
        if (currentLocation != null)
        {
            LocationPoint userLocation = new LocationPoint(currentLocation);
            LocalStoringUtilities.storeData(USER_LOCATION, userLocation);
        }
    }

    public void connect()
    {
        // Each call builds a fresh client, so later stopTracking and disconnect act only on the
        // newest one.
        googleApiClient = buildGoogleApiClient();
        googleApiClient.connect();
    }

    public void startTracking()
    {
        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, createLocationRequest(), this);
    }

    public void stopTracking()
    {
        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    public void disconnect()
    {
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    protected LocationRequest createLocationRequest()
    {
        LocationRequest locationRequest = new LocationRequest();
        // The interval values are in milliseconds: about 10 s between updates is preferred, and
        // updates are never delivered faster than every 5 s.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(104);

        return locationRequest;
    }


    private GoogleApiClient buildGoogleApiClient()
    {
        // The client is built on the activity context and registers this object for both
        // connection callbacks and failure reports.
        return new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }
}
