// Stand-in for the Baidu location SDK's client. It stands in for the device: the fix is the
// newest last known location of android.location.LocationManager over all providers, and city
// and province come from android.location.Geocoder. Listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (best == null) {
			return result;
		}
		result.locType = BDLocation.TypeDeviceFix;
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		result.altitude = best.getAltitude();
		if (option.isNeedAddress) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					result.city = addresses.get(0).getLocality();
					result.province = addresses.get(0).getAdminArea();
				}
			} catch (Exception e) {
				// no geocoder: the fix goes without city and province
			}
		}
		return result;
	}
}
