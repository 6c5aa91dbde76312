package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenratra.sdk.dataacqu.net.AppUtils;
import com.zenratra.sdk.dataacqu.net.IdUtils;
import com.zenratra.sdk.dataacqu.net.Prefs;
import com.zenratra.sdk.dataacqu.net.StringUtils;
import com.zenratra.sdk.dataacqu.net.TimeSyncClock;

import java.util.Locale;

/**
 * The app and device facts every payload carries, filled once by init, and the upload settings.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    /** Seconds between timed uploads. */
    public static int uploadInterval = 3;
    /** A save uploads at once when the cache holds this many rows. */
    public static int sendThreshold = 20;
    /** Cached rows older than this many ms are removed by DataSender.cleanData. */
    public static long retainTime = 7 * 24 * 3600 * 1000L;
    /** Server time in ms when init ran. */
    public static long startTime;
    public static String v5DataUrlOverseas = "https://e5log.analytics-global.example/v5/track/";
    public static String v5DataUrlInland = "https://e5log.analytics-cn.example/v5/track/";
    public static String v3DataUrl = "https://e3log.analytics-global.example/v3/track/";

    public String appId;
    /** 0 sends to the collector's test endpoints. */
    public int environment = 1;
    /** Set from the manifest's APP_INLAND: true takes the -cn hosts in HttpClient. */
    public boolean inland;
    /** Region answered by the registration endpoint. */
    public String reg;
    public String currentVersion;
    public String pkgName;
    public String platform = "android";
    public String sdkVersion = "5.0.0";
    public String osVersion;
    public String deviceVendor;
    public String deviceModel;
    public String deviceType;
    public String did;
    public String store;
    public String language;
    public int dpiH;
    public int dpiW;
    public String zone;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Reads the manifest, package and device; Prefs must be ready. did and reg come from Prefs,
     * did being made on the first start.
     */
    public void init(Context context) {
        appId = AppUtils.readString(context, "APP_ID");
        inland = AppUtils.readBoolean(context, "APP_INLAND");
        pkgName = context.getPackageName();
        try {
            currentVersion = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
            store = context.getPackageManager().getInstallerPackageName(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        osVersion = Build.VERSION.RELEASE;
        deviceVendor = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        Configuration configuration = context.getResources().getConfiguration();
        deviceType = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dpiH = metrics.heightPixels;
        dpiW = metrics.widthPixels;
        language = Locale.getDefault().getLanguage();
        zone = TimeSyncClock.getTimezoneOffsetString();

        did = Prefs.getInstance().getString("__did");
        if (StringUtils.isBlank(did)) {
            did = IdUtils.randomUuid();
            Prefs.getInstance().put("__did", did);
        }
        reg = Prefs.getInstance().getString("__reg_reo_count");
        startTime = TimeSyncClock.getInstance().getServerTimeMillis();
    }
}
