/*
 * Tracks whether the device has a usable network and reports its kind as "wifi", "2g" to "5g", or
 * an empty string. init stores the Context and calls register, which listens through a
 * ConnectivityReceiver broadcast below API 21 and through a ConnectivityCallback from API 21. Both
 * listeners update the shared connected flag, start NTP time sync through TimeSyncClock when it
 * goes from false to true, and clear the cached networkType. getNetworkType fills that cache on
 * demand from ConnectivityManager and TelephonyManager, and hasPermission gates each query on
 * ACCESS_NETWORK_STATE. The queries read the context, so init must run first.
 */
package com.zenratra.sdk.dataacqu.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenratra.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 监听网络连接状态.
 */
public class NetworkMonitor {
	/**
	 * Single shared instance, created lazily by getInstance on its first call.
	 */
	private static NetworkMonitor instance;
	/**
	 * Permissions confirmed as granted, or assumed granted. Only such results are cached, so a
	 * denied permission is checked again on every call.
	 */
	private final Set<String> checkedPermissions = new HashSet<>();
	private Context context;
	/**
	 * Last availability seen by the callback or receiver; used only to detect the false-to-true
	 * change that starts time sync.
	 */
	private boolean connected = false;
	private ConnectivityReceiver connectivityReceiver;
	private ConnectivityCallback networkCallback;
	/**
	 * Cached result of getNetworkType; null until first computed and again after resetNetworkType.
	 */
	private String networkType;

	private NetworkMonitor() {
	}

	/**
	 * 获取 NetworkMonitor 实例.<br>
	 * <b>使用方式：</b> NetworkMonitor.getInstance()...
	 *
	 * @return NetworkMonitor 实例
	 */
	public static NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	/** 尝试从 Android Version 上判断当前是否有联网手段
	 * */
	private boolean isConnected(ConnectivityManager cm) {
		if (cm == null) {
			return false;
		}

		// From API 23 the active network counts as connected only if hasUsableTransport accepts
		// its capabilities; older releases rely on NetworkInfo.isConnected. A missing manager,
		// network or capabilities gives false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork != null) {
				NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
				if (networkCapabilities != null) {
					return hasUsableTransport(networkCapabilities);
				}
			}
		} else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		}
		return false;
	}

	private boolean isWifiConnected(ConnectivityManager cm) {
		// From API 23 this checks the active network's transport, so WiFi that is up but not
		// active gives false. Older releases ask for the WiFi NetworkInfo directly and also accept
		// a connection that is still being made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork != null) {
				NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
				if (nc != null) {
					return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
				}
			}
			return false;
		} else {
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		}
	}

	@SuppressLint("MissingPermission")
	private String getNetworkTypeName(TelephonyManager tm, ConnectivityManager cm) {
		int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		if (tm != null) {
			// getDataNetworkType is used only from API 30 with READ_PHONE_STATE or carrier
			// privileges. Otherwise the older getNetworkType is tried, and any exception leaves
			// the type unknown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
					&& (hasPermission(Manifest.permission.READ_PHONE_STATE) || tm.hasCarrierPrivileges())) {
				type = tm.getDataNetworkType();
			} else {
				try {
					type = tm.getNetworkType();
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
			}
		}

		//未取到类型时，Android 11 以下回退到 NetworkInfo 的子类型
		if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			// From API 30 an unknown type ends here with an empty string, without the NetworkInfo
			// subtype fallback used on older releases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (LogUtils.isDebuggable()){
					LogUtils.d("在 Android 11 平台上，没有 READ_PHONE_STATE 权限时:"+ type);
				}
				return "";
			}
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null) {
					type = info.getSubtype();
				}
			}
		}

		if (LogUtils.isDebuggable()){
			LogUtils.d("当前获取到的网络状态值:" + type);
		}

		// Maps the radio type to a generation label. For example, NETWORK_TYPE_LTE or LTE_CA gives
		// "4g", HSPA gives "3g", IWLAN is also counted as "4g", and any unlisted value gives "".
		switch (type) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";

			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case TelephonyManager.NETWORK_TYPE_LTE_CA:
				return "4g";

			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return "";
		}
	}

	/**
	 * 开始进入时间同步
	 */
	public static void startTimeSync() {
		TimeSyncClock.getInstance().startSync();
	}

	/** 检查指定权限是否存在，此方式兼容androidx项目
	 * @param permission 检查的权限值
	 * @return 是否拥有权限
	 * */
	public boolean hasPermission(String permission) {
		try {
			// Cached permissions skip the reflective check entirely.
			if (checkedPermissions.contains(permission)) {
				return true;
			}

			Class<?> clazz = null;
			try {
				clazz = Class.forName("androidx.core.content.ContextCompat");

			} catch (Exception ignored) {
			}
			if (clazz == null) {
				try {
					clazz = Class.forName("androidx.core.content.ContextCompat"); // android x
				} catch (Exception ignored) {
				}
			}
			// If ContextCompat cannot be loaded, the permission is assumed granted and cached.
			if (clazz == null) {
				checkedPermissions.add(permission);
				return true;
			}

			Method method = clazz.getMethod("checkSelfPermission", Context.class, String.class);
			// checkSelfPermission is called reflectively with the stored context. Any failure of
			// this call lands in the catch below, which also answers true.
			int result = (Integer) method.invoke(null, context, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				LogUtils.i("You can fix this by adding the following to your AndroidManifest.xml file:\n"
						+ "<uses-permission android:name=\"" + permission + "\" />");
				// A denied result is logged together with the manifest line to add, and it is not
				// cached.
				return false;
			}
			checkedPermissions.add(permission);
			return true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			return true;
		}
	}

	/** 重置缓存的网络类型
	 * */
	public void resetNetworkType() {
		// Forces the next getNetworkType call to compute the type again.
		this.networkType = null;
	}

	/** 初始化网络监听器
	 * @param context 上下文
	 * */
	public void init(Context context) {
		// The stored context serves every later query, and register needs it at once.
		this.context = context;
		register();
	}

    /** 是否有可用网络
	 * @return 是否有网络（http请求相关)
	 * */
	@SuppressLint("WrongConstant")
	public boolean isNetworkAvailable() {
		// Without ACCESS_NETWORK_STATE the network is reported unavailable rather than queried.
		if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			return isConnected(cm);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			return false;
		}
	}

	/** 有可以使用的传输手段
	 * */
	@SuppressLint("WrongConstant")
	public boolean hasUsableTransport(NetworkCapabilities nc) {
		// Any one of WiFi, cellular, Ethernet, VPN or transport value 7 is enough. A network the
		// system has marked validated also counts even with none of these. Below API 21 this
		// always gives false.
		return nc != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
				|| nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
				|| nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
				|| nc.hasTransport(7) // TRANSPORT_TEST
				|| nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
				|| nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
	}

	/** 获取网络类型
	 * 返回的状态值为字符串:"2g","3g","4g","5g","wifi"\默认值""
	 * */
	public String getNetworkType() {
		// Returns the cached value when StringUtils.isNotEmpty accepts it; otherwise the type is
		// looked up again.
		if (StringUtils.isNotEmpty(networkType)) {
			return networkType;
		}

		// Without the permission, and below when no network is connected, the cached value is
		// returned unchanged, which may be null.
		if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			if (LogUtils.isDebuggable()){
				LogUtils.d("获取网络类型，当前不存在ACCESS_NETWORK_STATE" + networkType);
			}
			return networkType;
		}

		try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                if (!isConnected(connManager)) {
                    if (LogUtils.isDebuggable()){
                        LogUtils.d("获取网络类型，当前网络不可用" + networkType);
                    }
                    return networkType;
                }
				// WiFi is checked before the cellular lookup, so a device on WiFi reports "wifi"
				// even when a mobile data type is also known.
				if (isWifiConnected(connManager)) {
                    networkType = "wifi";

					if (LogUtils.isDebuggable()){
						LogUtils.d("获取网络类型，当前返回WIFI状态:" + networkType);
					}
                    return networkType;
                }
            }

            // Also reached when connManager is null; getNetworkTypeName then gets no NetworkInfo
            // fallback.
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

			networkType = getNetworkTypeName(tManager, connManager);
			if (LogUtils.isDebuggable()){
				LogUtils.d("获取网络类型，当前获取到的移动网络状态:" + networkType);
			}
		} catch (Exception e) {
			// On failure networkType keeps the value it had before the call.
			LogUtils.e(e.getMessage());
		}

		return networkType;
	}

	/** 注册网络监听，对象初始化时会调用此方法
	 * */
	public void register() {
		try {
			// API21 以前使用广播进行监听，API21 以后使用回调
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// <=20
				if (NetworkMonitor.getInstance().isNetworkAvailable()) {
					// Below API 21, sync starts here if the network is already available.
					// connected is not set here, so the first broadcast that finds the network
					// available calls startSync again. TimeSyncClock.startSync ignores repeat
					// calls while a sync is running or after one has finished.
					NetworkMonitor.startTimeSync();
				}
				if (connectivityReceiver == null) {
					connectivityReceiver = new ConnectivityReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				// Each call registers the receiver again. The context must already be set by init,
				// or the resulting exception is only logged.
				context.registerReceiver(connectivityReceiver, intentFilter);
				LogUtils.i("Register BroadcastReceiver");
			} else {
				//21以后
				if (networkCallback == null) {
					networkCallback = new ConnectivityCallback();
				}
				// A request built without added criteria; the same callback object is reused
				// across calls.
				NetworkRequest networkRequest = new NetworkRequest.Builder().build();
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager != null) {
					manager.registerNetworkCallback(networkRequest, networkCallback);
					LogUtils.i("Register ConnectivityManager");
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	/** 网络状态回调
	 * */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			// Availability is re-checked through isNetworkAvailable. Only a change from not
			// connected to connected starts time sync, so several onAvailable calls in a row start
			// it at most once per change.
			if (isNetworkAvailable()) {
				if (!connected) {
					connected = true;
					NetworkMonitor.startTimeSync();
				}
			} else {
				if (connected) {
					connected = false;
				}
			}
		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			// Losing any one network clears the flag and the cached type, even if another network
			// is still up. The next onAvailable or getNetworkType call re-evaluates both.
			connected = false;
			resetNetworkType();
		}
	}

	/** 网络状态广播监听
	 * */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast drops the cached type before re-checking, so
			// getNetworkType computes the type again after any change.
			resetNetworkType();

			if (isNetworkAvailable()) {
				if (!connected) {
					connected = true;
					NetworkMonitor.startTimeSync();
				}
			} else {
				if (connected) {
					connected = false;
				}
			}
		}
	}
}
