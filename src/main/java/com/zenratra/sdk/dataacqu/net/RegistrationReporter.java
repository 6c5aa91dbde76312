/*
 * Sends a registration request only when the server-time date has moved on by at least seven from
 * the stored one, and stores the returned body. The requesting flag stops a second call from
 * starting while one is pending.
 */
package com.zenratra.sdk.dataacqu.net;

import com.zenratra.sdk.dataacqu.DeviceInfo;
import com.zenratra.utils.LogUtils;

public class RegistrationReporter {
	/**
	 * Set while a report is in flight and cleared in both callbacks, or at once when none is due.
	 */
	private static boolean requesting;

	private static boolean shouldReportToday() {
		// The gap is the difference between two yyyyMMdd integers from TimeSyncClock, not a count
		// of elapsed days. A stored -1 after a failure makes the gap large enough to report on the
		// next call.
		int today = Integer.parseInt(TimeSyncClock.getInstance().formatServerTime("yyyyMMdd"));
		int days = today - Prefs.getInstance().getInt("first_every_day__reg");
		if (days < 7) {
			return false;
		}

		// Today is saved before the request is sent, so a failed request has to write -1 back to
		// allow a retry.
		Prefs.getInstance().putInt("first_every_day__reg", today);
		return true;
	}

	public static void report() {
		if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
			return;
		}
		//请求中话直接跳过
		if(requesting){
			return;
		}
		requesting = true;

		if (shouldReportToday()) {
			HttpClient.get(HttpClient.getUrl("REG"), null, null, false, new HttpClient.ResponseCallback() {
				@Override
				public void onSuccess(HttpClient.HttpResponse response) {
					// A 200 reply whose body has fewer than two characters is treated as a failure
					// and resets the stored date.
					if (response.statusCode == 200 && response.body.length() >= 2) {
						LogUtils.d("reg http request onSuccess：" +  response.body);
						DeviceInfo.getInstance().reg = response.body;
						Prefs.getInstance().put("__reg_reo_count", response.body);
						requesting = false;
					} else {
						Prefs.getInstance().putInt("first_every_day__reg", -1);
						requesting = false;
					}
				}

				@Override
				public void onError(HttpClient.HttpResponse response) {
					LogUtils.d("reg http request  error: " + response.errorMessage);
					Prefs.getInstance().putInt("first_every_day__reg", -1);
					requesting = false;
				}
			});
		} else {
			requesting = false;
		}
	}
}
