/*
 * Started service that reads the last known network location and formats it as
 * "latitude,longitude", then posts it with the session parameters to the profile location endpoint
 * and stops itself when the reply arrives, whether or not the request failed.
 */
package com.obdera.jianshe.phone.app.service;

import java.util.Map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import org.json.JSONObject;

import com.obdera.jianshe.phone.app.api.ApiRequest;
import com.obdera.jianshe.phone.personal.api.ProfileApi;

/**
 * 上传用户最近的位置（无权限或无定位时为空），完成后停止
 */
public class UpdateUserLocationService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Stays empty when no fix is cached or location permission is denied.
		String location = "";
		try {
			Location l = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				location = l.getLatitude() + "," + l.getLongitude();
			}
		} catch (SecurityException e) {
			// 未授权定位
		}
		Map<String, String> params = ApiRequest.session();
		params.put("location", location);
		ApiRequest.post(ProfileApi.url("LOCATION_INTERFACE"), params, new ApiRequest.Reply() {
			@Override
			public void on(JSONObject json, String error) {
				// Stopping with startId only stops the service if no later start has arrived
				// since.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
