/*
 * Sends tracking events to Adjust. putAdEvent tags one fixed event token with the MaxAd's unit id
 * and network name, the caller's ad type and event label, ADManager.START_AD_PAGE and a seconds
 * timestamp, and swallows any error. putEvent sends a bare event for whatever token it is given.
 */
package org.cocos2dx.javascript.event;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;

import org.cocos2dx.javascript.ad.ADManager;

public class AdjustManager {



    /**
     * Sends one Adjust event per call, carrying six callback parameters. Any exception, such as a
     * null ad, is caught and printed, and the event is then not tracked. ad_date is the current
     * time in whole seconds as text: 123456789 ms becomes "123456".
     */
    public static void putAdEvent(MaxAd ad,String eventstr,String adtype){
        try {
            String adpid_key = "ad_pid";
            String adtype_key = "ad_adtype";
            String adnet_key = "ad_adnet";
            String adpage_key = "ad_page";
            String adevent_key = "ad_event";
            String addate_key = "ad_date";

            // 新建事件
            AdjustEvent event = new AdjustEvent("65f7vj");
            // 广告位id
            event.addCallbackParameter(adpid_key, ad.getAdUnitId());
            // 广告类型
            event.addCallbackParameter(adtype_key, adtype);
            // 广告源
            event.addCallbackParameter(adnet_key, ad.getNetworkName());
            // 加载页面
            event.addCallbackParameter(adpage_key, ADManager.START_AD_PAGE);
            // 事件点
            event.addCallbackParameter(adevent_key, eventstr);
            // 事件时间
            event.addCallbackParameter(addate_key, "" + (int)(System.currentTimeMillis() / 1000));
            // 追踪事件
            Adjust.trackEvent(event);
        }catch (Exception e){
            e.printStackTrace();

        }
    }



    /**
     * eventToken is used as the Adjust event token; unlike putAdEvent, nothing here catches
     * exceptions.
     */
    public static void putEvent(String eventToken,String eventname){
        // 新建事件
        AdjustEvent event = new AdjustEvent(eventToken);
        // 追踪事件
        Adjust.trackEvent(event);
    }
}
