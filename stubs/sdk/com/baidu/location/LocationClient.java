// Stand-in for the Baidu location SDK (com.baidu.location): the location client, backed by
// Android's own LocationManager (the last known fix of the GPS, network or passive provider).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * After start() and after each requestLocation() while started, the registered listeners hear
 * one result on the main thread: the last known fix of the first provider that has one (GPS if
 * the option allows it, then network, then passive), or null when none has a fix.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		public void run() {
			// stop() may have come between the request and this delivery.
			if (!started) return;
			BDLocation location = getLastLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	/** Asks for one more result; ignored when the client is not started. */
	public void requestLocation() {
		if (started) handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.openGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// Location permission not granted: the SDK reports no position then.
				location = null;
			}
			if (location != null) {
				return new BDLocation(location.getLatitude(), location.getLongitude());
			}
		}
		// When no provider has a fix, this stub hands the listeners null; the Baidu SDK instead
		// hands them a BDLocation whose getLocType() holds an error code.
		return null;
	}
}
