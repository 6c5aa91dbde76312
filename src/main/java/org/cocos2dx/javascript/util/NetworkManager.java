/*
 * Answers connectivity questions and opens this app's store listing, using a Context stored by
 * init on a lazily created shared instance. Every static method reaches that context through
 * getInstance(), so init must run before any of them. isNet combines the WiFi and mobile checks
 * and turns any exception into false. gotoPlayStore tries the market scheme first, falls back to
 * the web store page, and does nothing when neither can be handled.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkManager {
    private static NetworkManager instance;
    private Context contextActive = null;

    public static NetworkManager getInstance() {

        if (instance == null) {
            instance = new NetworkManager();

        }
        return instance;
    }

    public static void gotoPlayStore(){
        Intent browse = new Intent(Intent.ACTION_VIEW);
        // The package name comes from the stored context, so the listing opened is this app's own.
        browse.setData(Uri.parse("market://details?id="+getInstance().contextActive.getPackageName()));
        // resolveActivity returns null when no installed app handles the intent, and startActivity
        // would then throw, so it is checked first.
        if (browse.resolveActivity(getInstance().contextActive.getPackageManager()) != null) {
            getInstance().contextActive.startActivity(browse);
        } else {
            // The same intent is reused with only its data changed to the https store page.
            browse.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getInstance().contextActive.getPackageName()));
            if (browse.resolveActivity(getInstance().contextActive.getPackageManager()) != null) {
                getInstance().contextActive.startActivity(browse);
            }
        }
    }

    public static boolean isMobileEnable() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) getInstance().contextActive.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Counting a link that is still connecting as enabled reports true before it is fully up.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Any exception from either check is turned into false rather than propagated.
     */
    public static boolean isNet() {
        try{
            // WiFi is checked first, and the mobile query is skipped when it is true; a null
            // context before init throws here and gives false.
            if (isWiFiEnable() || isMobileEnable()) {
                return true;
            }
        }catch (Exception exception){
            return false;
        }

        return false;
    }

    public static boolean isWiFiEnable() {
        ConnectivityManager connectivity = (ConnectivityManager) getInstance().contextActive.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // There is no active network when the device is offline, which is treated as no WiFi.
        if (null == networkInfo) {
            System.out.println("isWiFiEnable null:");
            return false;
        }
        // Only the active network's type is checked, so a WiFi link that is not the default
        // network gives false.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        }
        return false;
    }

    /**
     * Must be called before any static method, which would otherwise hit a null context.
     */
    public void init(Context context){
        contextActive = context;
    }
}
