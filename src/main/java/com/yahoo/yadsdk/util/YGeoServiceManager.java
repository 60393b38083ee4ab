package com.yahoo.yadsdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.yahoo.yadsdk.Constants;

import java.io.IOException;
import java.util.List;

/**
 * This class is an utility class which provides the current location where
 * the user is present using the network location provider. 
 *
 */
public class YGeoServiceManager {

	private LocationManager mLocationManager = null;
	private Geocoder mGeoCoder = null;
	private Address mCurrentAddress = null;
	private Location mNotYetGeoDecodedLocation = null;

	//Relatively high time and distance is set because we would like to get the location with low granularity
	private static final long TIME_BEFORE_NOTIFICATION = 300000; //5 minutes

	/**
	 * A listener to keep track of changes to our location
	 */
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			YAdLog.i("yadsdk_log", "YGeoServiceManager: Received a location update!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Stored before decoding, so if geocoding throws, the location stays pending and
			// getCurrentAddress retries it.
			synchronized (YGeoServiceManager.this) {
				mNotYetGeoDecodedLocation = location;//Store this location for geo decoding in getCurrentAddress
				geoDecodeLocation();
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			//Intentionally not attempting to handle this at this point
		}
		@Override
		public void onProviderEnabled(String provider) {
			//Intentionally not attempting to handle this at this point
		}
		@Override
		public void onProviderDisabled(String provider) {
			//Intentionally not attempting to handle this at this point
		}
	};

	/**
	 * Creates a manager without location updates; getCurrentAddress then returns null.
	 */
	public YGeoServiceManager() {
	}

	/**
	 * @param context: An Android context to retrieve the location service and geocoder
	 */
	public YGeoServiceManager(Context context)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeoCoder = new Geocoder(context);

		try{
			//Request periodic updates from the network location provider
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_BEFORE_NOTIFICATION, 10000, mLocationListener);
		}
		catch(IllegalArgumentException e){
			//Means 1 of the 4 parameters above may not be set properly
			YAdLog.e("yadsdk_log", "YGeoServiceManager: One of the parameters to requestLocationUpdates is wrong. Caught exception " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		catch(SecurityException e){
			//Means the application doesn't have access to the location service
			YAdLog.e("yadsdk_log", "YGeoServiceManager: No suitable permission to check for the location service! Caught exception " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		catch(RuntimeException e){
			//Means the thread doesn't have a looper
			YAdLog.e("yadsdk_log", "YGeoServiceManager: Calling thread doesn't have a looper. Caught exception " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * When location is available, try to get some address information out of it
	 */
	private synchronized void geoDecodeLocation() {

		if (mNotYetGeoDecodedLocation != null) {

			try {
				// getFromLocation does blocking I/O on whichever thread calls this: the listener's
				// looper thread or a getCurrentAddress caller. One result is enough.
				List<Address> addresses = mGeoCoder.getFromLocation(mNotYetGeoDecodedLocation.getLatitude(), mNotYetGeoDecodedLocation.getLongitude(), 1);
				if(addresses != null && addresses.size() > 0) {
					YAdLog.v("yadsdk_log", "YGeoServiceManager: Updated the current address...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mCurrentAddress = addresses.get(0);
				}
				// Cleared after an empty result as well, which keeps the previous address.
				mNotYetGeoDecodedLocation = null;
			} catch (IllegalArgumentException e) {
				YAdLog.e("yadsdk_log", "YGeoServiceManager: Latitude/Longitude provided is invalid!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (IOException e) {
				YAdLog.e("yadsdk_log", "YGeoServiceManager: Network error or some other I/O error while geo coding the location!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}

	/**
	 * Geo decodes any pending location and returns the latest known address.
	 * @return Any of the cached address, else null
	 */
	public synchronized Address getCurrentAddress()
	{
		// With the no-argument constructor no location is ever stored, so this returns null.
		geoDecodeLocation(); //If we missed decoding anything, let's try and do it now if we have a valid location
		return mCurrentAddress;
	}
}
