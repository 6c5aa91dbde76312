/*
 * Bridges native events to the Cocos JavaScript layer and supplies device details to it. Each call
 * or callback method builds one JavaScript statement and queues it with
 * Cocos2dxHelper.runOnGLThread, where evalString runs it and any exception is logged and dropped.
 * The other methods read the language, country, version name, vibrator and ad consent through the
 * Context and vibrator that init stores, so init must run before them.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.zenratra.utils.LogUtils;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UtilManager {
    private static UtilManager instance;
    private Context contextActive = null;

    public static UtilManager getInstance() {

        if (instance == null) {
            instance = new UtilManager();

        }
        return instance;
    }

    public static void callCocosFunction(String allObjectName){
        // The argument is inserted between double quotes as given, so callCocosFunction("reward")
        // runs window.ADService.callADFunc("reward");.
        final String jsCallStr =
                String.format("window.ADService.callADFunc(\"%s\");", allObjectName);
        // 执行js脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // evalString runs on the GL thread because it is queued through runOnGLThread
                    // rather than run on the caller's thread.
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    public static void callProductsFunction(String msgJsonString){
        // The JSON text is placed inside a double-quoted JavaScript string, so it reaches the
        // script as one string argument.
        final String jsCallStr =
                String.format("window.PayUtils.callProductFunc(\"%s\");", msgJsonString);
        // 执行js脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                } catch (Exception e) {
                    // The tag names sku handling, and the exception message is logged before the
                    // stack trace.
                    Log.e("jsonStr sku:", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    public static void callRewardFunction(){
        final String jsCallStr =
                String.format("window.ADService.callRewardVideo();");
        // 执行js脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    public static void callbackABtestAppOpenInfo(String pname){
        // The name is passed through as a quoted string, as in callbackABtestAppOpenInfo("x")
        // giving setAppOpenId("x").
        final String jsCallStr =
                String.format("window.abTestInfoClass.setAppOpenId(\"%s\");", pname);
        // 执行js脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    public static void callbackLogout(){
        final String jsCallStr =
                String.format("window.EventDotService.callBackLogout();");
        // 执行js脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }

    public static String getCurrentLanguage() {
        Locale locale = getInstance().contextActive.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese with a Taiwan or Hong Kong region becomes "tw": zh_TW and zh_HK give "tw", zh_CN
        // stays "zh", and en_TW stays "en".
        if(country != null && (country.toLowerCase().contains("tw") || country.toLowerCase().contains("hk")) && "zh".equals(language)){
            language = "tw";
        }
        return language;
    }

    public static String getCountryCode(){
        try {
            // The order is locale country, then network country, then SIM country, then "GB";
            // en_US gives "US", while a locale with no country and network "fr" gives "fr".
            String countryCode =  Locale.getDefault().getCountry();

            TelephonyManager tm =
                    (TelephonyManager) getInstance().contextActive.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager reports these codes in lowercase, unlike the uppercase locale
            // country.
            String networkCountryIso = tm.getNetworkCountryIso();
            String simCountryIso = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() > 0) {
                return countryCode;
            }
            if (networkCountryIso != null && networkCountryIso.length() > 0) {
                return networkCountryIso;
            }
            if (simCountryIso != null && simCountryIso.length() > 0) {
                return simCountryIso;
            }

            // Reached when all three sources are empty; the catch below returns the same value,
            // for example when the context is null before init.
            return "GB";
        } catch (Exception e) {
            e.printStackTrace();
            return "GB";
        }
    }

    public static void playVibrate(int milliseconds) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and later take a one-shot effect at default amplitude; older versions use
                // the plain duration call. Before init the vibrator is null and the exception is
                // only logged.
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception exception) {
            LogUtils.e("playVibrate error:" + exception.getMessage());
        }
    }

    public static void setHasUserConsent(){
        try {
            // Consent is always recorded as granted, with the stored context passed to the SDK.
            AppLovinPrivacySettings.setHasUserConsent(true, getInstance().contextActive);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared static set by init and read by playVibrate; it stays null until init runs.
     */
    public static Vibrator vibrator = null;

    public static String getVersionName(){
        try {
            // Flags 0 asks only for basic package info, which includes versionName.
            PackageInfo pi=getInstance().contextActive.getPackageManager().getPackageInfo(getInstance().contextActive.getPackageName(), 0);
            return pi.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        // This fixed string is returned whenever the package lookup throws.
        return "V1.1.3.5086.";
    }

    public void init(Context context){
        contextActive = context;
        try {
            // A failed lookup leaves the vibrator null while the context is still stored above.
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }catch (Exception exception){
            LogUtils.e("init error:" + exception.getMessage());
        }
    }
}
