/*
 * Turns game-side values into user properties for the DataAcquisition SDK. The three trackUser
 * methods each parse one "key#value" string into a map with at most one entry, sending Y or N as
 * booleans. They differ only in which DataAcquisition call receives the map: userAdd, userSet or
 * userSetOnce. trackUserFirstLogin builds its once-only map from the clock, the device model, and
 * Adjust's id and attribution. The three get...Map helpers copy fixed numeric keys from one map
 * into another as numbers.
 */
package org.cocos2dx.javascript.event;

import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.zenratra.sdk.dataacqu.DataAcquisition;
import com.zenratra.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EasUserManager {

    /**
     * Copies up to six coin keys from old_map into data_map and returns data_map itself, which is
     * changed in place. Each present value is turned to text and parsed, so Integer 5 or "5" both
     * become 5.0. Keys that are missing or mapped to null are skipped, and a value already in
     * data_map under the same key is overwritten. Text that is not a number throws
     * NumberFormatException out of this method, leaving the keys copied so far in place.
     */
    static Map getCoinMap(Map old_map, Map data_map){
        if (old_map.get("current_coins")!=null){
            data_map.put("current_coins", Double.valueOf(old_map.get("current_coins").toString()));
        }
        if (old_map.get("current_free_coins")!=null){
            data_map.put("current_free_coins", Double.valueOf(old_map.get("current_free_coins").toString()));
        }
        if (old_map.get("current_pay_coins")!=null){
            data_map.put("current_pay_coins", Double.valueOf(old_map.get("current_pay_coins").toString()));
        }
        if (old_map.get("use_coin_nums")!=null){
            // Only this key is stored as an Integer: "3.7" parses to 3.7 and intValue truncates it
            // to 3, while the other coin keys stay Double.
            data_map.put("use_coin_nums", Double.valueOf(old_map.get("use_coin_nums").toString()).intValue());
        }
        if (old_map.get("use_free_coin_nums")!=null){
            data_map.put("use_free_coin_nums", Double.valueOf(old_map.get("use_free_coin_nums").toString()));
        }
        if (old_map.get("use_pay_coin_nums")!=null){
            data_map.put("use_pay_coin_nums", Double.valueOf(old_map.get("use_pay_coin_nums").toString()));
        }
        return data_map;
    }

    /**
     * Uses the same copy-and-parse pattern as getCoinMap for the eight current refresh and rotate
     * tool counts, each stored as a Double. It also mutates data_map and returns it.
     */
    static Map getCurrItemMap(Map old_map, Map data_map){
        if (old_map.get("current_refresh_tool")!=null){
            data_map.put("current_refresh_tool", Double.valueOf(old_map.get("current_refresh_tool").toString()));
        }
        if (old_map.get("current_refresh_ad_tool")!=null){
            data_map.put("current_refresh_ad_tool", Double.valueOf(old_map.get("current_refresh_ad_tool").toString()));
        }
        if (old_map.get("current_refresh_free_tool")!=null){
            data_map.put("current_refresh_free_tool", Double.valueOf(old_map.get("current_refresh_free_tool").toString()));
        }
        if (old_map.get("current_refresh_pay_tool")!=null){
            data_map.put("current_refresh_pay_tool", Double.valueOf(old_map.get("current_refresh_pay_tool").toString()));
        }
        if (old_map.get("current_rotate_tool")!=null){
            data_map.put("current_rotate_tool", Double.valueOf(old_map.get("current_rotate_tool").toString()));
        }
        if (old_map.get("current_rotate_ad_tool")!=null){
            data_map.put("current_rotate_ad_tool", Double.valueOf(old_map.get("current_rotate_ad_tool").toString()));
        }
        if (old_map.get("current_rotate_free_tool")!=null){
            data_map.put("current_rotate_free_tool", Double.valueOf(old_map.get("current_rotate_free_tool").toString()));
        }
        if (old_map.get("current_rotate_pay_tool")!=null){
            data_map.put("current_rotate_pay_tool", Double.valueOf(old_map.get("current_rotate_pay_tool").toString()));
        }
        return data_map;
    }

    /**
     * Same pattern again for the eight use_ counters, all kept as Double, with none of the int
     * truncation applied to use_coin_nums.
     */
    static Map getUseItemMap(Map old_map, Map data_map){
        if (old_map.get("use_refresh_time")!=null){
            data_map.put("use_refresh_time", Double.valueOf(old_map.get("use_refresh_time").toString()));
        }
        if (old_map.get("use_refresh_ad_tool")!=null){
            data_map.put("use_refresh_ad_tool", Double.valueOf(old_map.get("use_refresh_ad_tool").toString()));
        }
        if (old_map.get("use_refresh_free_tool")!=null){
            data_map.put("use_refresh_free_tool", Double.valueOf(old_map.get("use_refresh_free_tool").toString()));
        }
        if (old_map.get("use_refresh_pay_tool")!=null){
            data_map.put("use_refresh_pay_tool", Double.valueOf(old_map.get("use_refresh_pay_tool").toString()));
        }
        if (old_map.get("use_rotate_time")!=null){
            data_map.put("use_rotate_time", Double.valueOf(old_map.get("use_rotate_time").toString()));
        }
        if (old_map.get("use_rotate_ad_tool")!=null){
            data_map.put("use_rotate_ad_tool", Double.valueOf(old_map.get("use_rotate_ad_tool").toString()));
        }
        if (old_map.get("use_rotate_free_tool")!=null){
            data_map.put("use_rotate_free_tool", Double.valueOf(old_map.get("use_rotate_free_tool").toString()));
        }
        if (old_map.get("use_rotate_pay_tool")!=null){
            data_map.put("use_rotate_pay_tool", Double.valueOf(old_map.get("use_rotate_pay_tool").toString()));
        }
        return data_map;
    }

    /**
     * parms must be "key#value". null sends nothing, while an empty string still hands an empty
     * map to DataAcquisition.userAdd. Any error is only logged.
     */
    public static void trackUserAdd(String parms) {
        if(parms==null){
            return;
        }
        try{
            Map<String, Object> data = new HashMap<String, Object>();
            if(parms.length()>0){
                // split drops trailing empty pieces. "vip#Y" gives two parts, while "vip#" gives
                // only ["vip"] and returns without sending. "a#b#c" gives three parts and also
                // returns, and "#x" gives an empty key.
                String[] array=parms.split("#");
                if(array.length!=2){
                    return;
                }
                //Y/N 按布尔值上报，其余按字符串上报
                if(array[1]!=null && (array[1].equals("Y")||array[1].equals("N"))){
                    data.put(array[0], EasEventManager.getBooleanValue(array[1]));
                }else{
                    data.put(array[0], array[1]);
                }
            }
            DataAcquisition.userAdd(data);
        }catch (Exception e){
            LogUtils.e("trackUserAdd error"+ e.getMessage());
        }
    }

    /**
     * Records the first login through userSetOnce; neither parameter is read. If Adjust returns no
     * attribution, the map holds only first_login_time, adjust_id and device_info, with no network
     * or campaign keys.
     */
    public static void trackUserFirstLogin(String parms, String parms1) {
        try{
            // Formatted in the device's default time zone and locale, so a login at 9:05:07 in the
            // evening yields a value ending in "21:05:07".
            String first_login_time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            AdjustAttribution attribution= Adjust.getAttribution();
            String adid=Adjust.getAdid();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("first_login_time", first_login_time);
            data.put("adjust_id", adid);
            data.put("device_info", Build.MODEL);
            if(null != attribution){
                // A non-empty Facebook install referrer takes priority: it becomes the campaign,
                // and network is set to "fb". Otherwise network and campaign are copied as Adjust
                // reports them, and HashMap accepts them even when they are null.
                if(null!= attribution.fbInstallReferrer && attribution.fbInstallReferrer.length()>0){
                    data.put("campaign", attribution.fbInstallReferrer);
                    data.put("network","fb");
                }else{
                    data.put("network", attribution.network);
                    data.put("campaign", attribution.campaign);
                }
            }
            // This goes through the same DataAcquisition.userSetOnce call as trackUserSetOnce.
            DataAcquisition.userSetOnce(data);
        }catch (Exception e){
            // The message reuses the trackUserSetOnce label, so log lines from this method and
            // from trackUserSetOnce read the same.
            LogUtils.e("trackUserSetOnce error"+ e.getMessage());
        }
    }

    /**
     * Same "key#value" parsing and early returns as trackUserAdd, but the map goes to DataAcquisition.userSet. An
     * empty parms still sends an empty map.
     */
    public static void trackUserSet(String parms) {
        if(parms==null){
            return;
        }
        try{
            Map<String, Object> data = new HashMap<String, Object>();
            if(parms.length()>0){
                // Split rules match trackUserAdd: anything other than exactly two pieces returns
                // before userSet is called.
                String[] array=parms.split("#");
                if(array.length!=2){
                    return;
                }
                //Y/N 按布尔值上报，其余按字符串上报
                if(array[1]!=null && (array[1].equals("Y")||array[1].equals("N"))){
                    data.put(array[0], EasEventManager.getBooleanValue(array[1]));
                }else{
                    data.put(array[0], array[1]);
                }
            }
            DataAcquisition.userSet(data);
        }catch (Exception e){
            // Errors here are logged under the trackUserAdd label, so the log text alone does not
            // tell this method apart from trackUserAdd.
            LogUtils.e("trackUserAdd error"+ e.getMessage());
        }
    }

    /**
     * Same parsing again, handed to DataAcquisition.userSetOnce, which trackUserFirstLogin also uses.
     */
    public static void trackUserSetOnce(String parms){
        if(parms==null){
            return;
        }
        try{
            Map<String, Object> data = new HashMap<String, Object>();
            if(parms.length()>0){
                // As in the other two parsers, "key#" or "a#b#c" returns early and DataAcquisition
                // is not called.
                String[] array=parms.split("#");
                if(array.length!=2){
                    return;
                }
                //Y/N 按布尔值上报，其余按字符串上报
                if(array[1]!=null && (array[1].equals("Y")||array[1].equals("N"))){
                    data.put(array[0], EasEventManager.getBooleanValue(array[1]));
                }else{
                    data.put(array[0], array[1]);
                }
            }
            DataAcquisition.userSetOnce(data);
        }catch (Exception e){
            LogUtils.e("trackUserSetOnce error"+ e.getMessage());
        }
    }



}
