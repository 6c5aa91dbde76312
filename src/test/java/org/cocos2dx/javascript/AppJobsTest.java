/*
 * Runs the app's ad, attribution, purchase, device-helper and script-callback paths against a real
 * AppActivity under Robolectric and checks what each one leaves behind. Every test gets the same
 * setup: standard output is captured and then the activity is built, so checks can look for the
 * script text the app prints for each evaluation. Work posted to the main thread only runs when
 * the main looper is idled, so evaluated and the tests idle it before asserting. Analytics rows
 * are saved on other threads, so stored polls the event cache repeatedly instead of reading it
 * once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.zenratra.sdk.dataacqu.upload.EventCache;

import org.cocos2dx.javascript.ad.ADManager;
import org.cocos2dx.javascript.event.AdjustManager;
import org.cocos2dx.javascript.pay.PurchaseMng;
import org.cocos2dx.javascript.util.DataMng;
import org.cocos2dx.javascript.util.NetworkManager;
import org.cocos2dx.javascript.util.UtilManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The app-side jobs (ads, attribution, purchases, device helpers, settings, JS calls), each through
 * the start, called as the game's scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Holds everything printed during one test; JUnit builds a new instance per test, so earlier
     * tests' output never matches.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so restore can put it back.
     */
    private PrintStream stdout;
    private AppActivity activity;

    @Before
    public void start() {
        stdout = System.out;
        // Redirected before the activity is built so output printed during its launch is captured
        // too.
        System.setOut(new PrintStream(out, true));
        // setup() runs the activity's lifecycle through resume, so whatever it starts at launch
        // exists before a test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs callbacks posted during launch, such as ad loads, so readiness checks can already
        // be true when a test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /**
     * Idles first because evaluations may be posted to the main thread; matching uses contains, so
     * a caller may pass just the start of a script, as purchasesAnswerUnpaid does.
     */
    private boolean evaluated(String script) {
        ShadowLooper.idleMainLooper();
        return out.toString().contains("evalString: " + script);
    }

    @Test
    public void rewardedVideoRewardsThenReloads() throws Exception {
        // The ad checks below only mean something once the SDK reports initialized after launch.
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertTrue(ADManager.hasVideo("video"));
        // Showing takes the loaded ad at once, so readiness drops before the looper runs; display,
        // reward and hide wait on the main looper.
        ADManager.showVideo("continueEndless", "main");
        assertFalse(ADManager.hasVideo("video"));
        // evaluated idles the looper, which plays the show through, and the reward script is
        // expected afterwards.
        assertTrue(evaluated("window.ADService.callRewardVideo();"));
        // True again only if the show path queued a new load and that load ran in the same idle.
        assertTrue(ADManager.hasVideo("video"));
        // one ad_end for one rewarded view
        String stored = stored("\"ad_type\":1");
        // Gives a late second rewarded ad_end time to be saved before one more read of the cache.
        Thread.sleep(500);
        stored += stored();
        // Splitting on the marker gives 2 pieces when it occurs exactly once with text after it; 3
        // would mean a second rewarded ad_end.
        assertEquals(stored, 2, stored.split("\"ad_type\":1").length);
    }

    /**
     * What the analytics store holds once all parts have arrived (saving runs on the sender's
     * threads), or what it got within 3 s.
     */
    private String stored(String... parts) throws InterruptedException {
        String stored = "";
        // 60 tries 50 ms apart cap the wait near 3 s; with no parts, all stays true and the first
        // read is returned.
        for (int i = 0; i < 60; i++) {
            // Reads are appended, so parts that arrive on different reads still count together.
            stored += EventCache.getInstance(activity).getEventData();
            boolean all = true;
            for (String part : parts) {
                all &= stored.contains(part);
            }
            if (all) {
                break;
            }
            Thread.sleep(50);
        }
        return stored;
    }

    @Test
    public void interstitialAndAppOpenShowAndAreCounted() throws Exception {
        assertTrue(ADManager.hasInterstitial("inter"));
        ADManager.showInterstitial("level", "end");
        // The show takes the loaded interstitial synchronously; the next idle runs display and
        // hide and, per the following check, a fresh load.
        assertFalse(ADManager.hasInterstitial("inter"));
        ShadowLooper.idleMainLooper();
        assertTrue(ADManager.hasInterstitial("inter"));
        // Waits for both the view reason and the counter, which may be saved at different times.
        String stored = stored("\"view_reason\":\"level\"", "\"total_video_interstitial_watch\"");
        assertTrue(stored, stored.contains("\"__event_name\":\"ad_end\""));
        assertTrue(stored, stored.contains("\"view_reason\":\"level\""));
        assertTrue(stored, stored.contains("\"total_video_interstitial_watch\""));

        // The tap and the app-open show are queued before one idle, so their rows are awaited
        // together; the login reason is expected after showAppOpen.
        ADManager.clickWatchAd(2);
        ADManager.showAppOpen();
        ShadowLooper.idleMainLooper();
        stored = stored("\"ad_tap\"", "\"total_video_interstitial_click\"", "\"view_reason\":\"login\"");
        assertTrue(stored, stored.contains("\"__event_name\":\"ad_tap\""));
        assertTrue(stored, stored.contains("\"total_video_interstitial_click\""));
        assertTrue(stored, stored.contains("\"view_reason\":\"login\""));
    }

    @Test
    public void bannerShowsAndHides() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = null;
        // Scans the content view's direct children for the banner view; if several match, the last
        // one is kept.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                banner = content.getChildAt(i);
            }
        }
        assertNotNull(banner);
        // The banner starts hidden after launch, and showBanner and hideBanner change its
        // visibility synchronously, without a looper idle.
        assertEquals(View.GONE, banner.getVisibility());
        ADManager.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        ADManager.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adjustEventsReachAdjust() {
        AdjustManager.putEvent("tok123", "level_up");
        // trackedEvents is static and shared by every test in the JVM, so the newest entry is the
        // one this call added.
        AdjustEvent event = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("tok123", event.eventToken);
    }

    @Test
    public void purchasesAnswerUnpaid() {
        PurchaseMng mng = PurchaseMng.getInstance();
        // The product-list callback is matched by its prefix with the first product and its price;
        // the next check looks for the no-ads price anywhere in the printed text.
        assertTrue(evaluated("window.PayUtils.callProductFunc(\"" + mng.sku_coin1000 + "-$0.99#"));
        assertTrue(out.toString().contains(mng.sku_noads + "-$4.99#"));

        PurchaseMng.payProduct(mng.sku_coin2000);
        // Buying this product is expected to report its status at once with exactly this script.
        assertTrue(evaluated("window.PayUtils.callPayUpdStatusFunc(\"" + mng.sku_coin2000 + "-2-0\");"));
        PurchaseMng.payProduct("g7_coba010610001.gems.99");
        // This id is expected to produce no status callback at all.
        assertFalse(evaluated("window.PayUtils.callPayUpdStatusFunc(\"g7_coba010610001.gems.99"));

        PurchaseMng.checkAdsOrder(PurchaseMng.GET_TYPE_START);
        PurchaseMng.consumeOrder(PurchaseMng.GET_TYPE_MAIN);
        // Neither order check is expected to hand an order back to the scripts.
        assertFalse(evaluated("window.PayUtils.callOrder"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void deviceInfoSettingsAndConsent() {
        // With the Taiwan Chinese locale from the qualifier, the language helper is expected to
        // answer tw and the country helper TW.
        assertEquals("tw", UtilManager.getCurrentLanguage());
        assertEquals("TW", UtilManager.getCountryCode());
        assertEquals("1.0.0", UtilManager.getVersionName());

        DataMng.getInstance().setData("userType", "2");
        DataMng.getInstance().setIntData("level", 7);
        assertEquals("2", DataMng.getInstance().getData("userType", ""));
        assertEquals(7, DataMng.getInstance().getIntData("level", 0));
        // A key that was never set returns the caller's default.
        assertEquals("none", DataMng.getInstance().getData("absent", "none"));

        // Consent starts unset in the fresh environment, and the helper turns it on.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        UtilManager.setHasUserConsent();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void networkStateVibrateAndStore() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one makes both the Wi-Fi check and the general
        // check true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkManager.isWiFiEnable());
        assertTrue(NetworkManager.isNet());
        // With no active network and mobile reported disconnected, every check is false; clearing
        // the mobile entry next covers the null NetworkInfo case.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkManager.isWiFiEnable());
        assertFalse(NetworkManager.isMobileEnable());
        assertFalse(NetworkManager.isNet());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(NetworkManager.isMobileEnable());

        UtilManager.playVibrate(300);
        // The shadow vibrator records the duration of the last request.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        String store = "market://details?id=" + activity.getPackageName();
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.app";
        storeApp.activityInfo.name = "store.app.Details";
        // Registers an activity for the market details intent so it resolves; the store helper is
        // expected to start an intent carrying this exact URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);
        NetworkManager.gotoPlayStore();
        assertEquals(Uri.parse(store), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void callHelpersEvaluateTheirScripts() {
        // All five helpers are called before any check, since one idle inside evaluated is enough
        // to run whatever they posted.
        UtilManager.callCocosFunction("onAdClose");
        UtilManager.callProductsFunction("error");
        UtilManager.callRewardFunction();
        UtilManager.callbackABtestAppOpenInfo("open_b");
        UtilManager.callbackLogout();
        assertTrue(evaluated("window.ADService.callADFunc(\"onAdClose\");"));
        assertTrue(evaluated("window.PayUtils.callProductFunc(\"error\");"));
        assertTrue(evaluated("window.ADService.callRewardVideo();"));
        assertTrue(evaluated("window.abTestInfoClass.setAppOpenId(\"open_b\");"));
        assertTrue(evaluated("window.EventDotService.callBackLogout();"));
    }
}
