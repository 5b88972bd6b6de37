/*
 * Keeps the latest position from the network location provider in fields that the getters read.
 * requestLocation first copies the last known fix, if there is one, then asks for one fresh update
 * delivered to onLocationChanged. stop cancels a pending update. isLocationUpdate turns true only
 * in onLocationChanged, which tells callers whether the coordinates came from a fix.
 */
package com.zalmeren.fClass.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The app's location helper, over Android's LocationManager: the last known position, updated by
 * requestLocation. Latitude and longitude stay 0 until a position is known.
 */
public class BdLocationHelper implements LocationListener {
    private final Context mContext;
    private double mLatitude;
    private double mLongitude;
    private boolean mLocationUpdate;

    public BdLocationHelper(Context context) {
        mContext = context;
    }

    public void requestLocation() {
        // Without coarse location permission, or with the network provider off, the call returns
        // quietly and the stored values stay as they were.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // Taking the cached fix first gives the getters a value at once, before the fresh update
        // arrives.
        Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        // With a null looper, the update is delivered on the calling thread's looper, so that
        // thread needs one.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
    }

    public void stop() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // Removes this listener, so a requested single update that has not yet arrived is
            // dropped.
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mLocationUpdate = true;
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

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean isLocationUpdate() {
        return mLocationUpdate;
    }
}
