/*
 * Turns pairs of an event name and a JSON text into typed property maps and reports them through
 * DataAcquisition.track. Most public methods follow one path: Gson parses the text into a raw
 * HashMap, a fresh output map is filled from a fixed key list, and exact, case-sensitive matches
 * on the name add or withhold groups of keys. The three package-private helpers write into the
 * output map the caller passes and return that same instance, so where they are called decides
 * which keys exist. No state is shared between calls, so each call can run in any order. A parse
 * or conversion exception abandons that event, and it is only logged. trackEvent reads a
 * dash-separated pair instead of JSON, jsonStr only parses, and trackSpin can skip sending.
 */
package org.cocos2dx.javascript.event;

import com.zenratra.sdk.dataacqu.DataAcquisition;
import com.zenratra.utils.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Static mappers for analytics events. Each track method parses a JSON object string, copies a
 * fixed set of keys into a new map and hands the event name and that map to DataAcquisition.track. Integer fields
 * are truncated to int, other numbers stay Double, and Y/N flags become booleans. Missing keys are
 * left out.
 */
public class EasEventManager {

    /**
     * Only the exact string Y gives true; null, lowercase y and "true" all give false. Callers
     * pass toString() of the raw Gson value, so a JSON boolean true arrives as "true" and becomes
     * false, and a JSON number 1 arrives as "1.0" and becomes false.
     */
    static boolean getBooleanValue(String b) {
        return (b != null && "Y".equals(b)) ? true : false;
    }

    /**
     * Copies six coin counters from the parsed source map into newMap and returns the same newMap
     * instance. Each value is re-read from its text: Gson's Double 120.0 prints as "120.0" and
     * parses back to 120.0, and a numeric string "120" also parses. Text that is not a number
     * throws NumberFormatException. That exception is not caught here, so the caller's catch drops
     * the whole event. A key that is absent or maps to null is skipped, and any earlier value in
     * newMap stays.
     */
    static Map getCoinMap(Map map, Map newMap) {
        if (map.get("current_coins") != null) {
            newMap.put("current_coins", Double.valueOf(map.get("current_coins").toString()));
        }
        if (map.get("current_free_coins") != null) {
            newMap.put("current_free_coins", Double.valueOf(map.get("current_free_coins").toString()));
        }
        if (map.get("current_pay_coins") != null) {
            newMap.put("current_pay_coins", Double.valueOf(map.get("current_pay_coins").toString()));
        }
        if (map.get("use_coin_nums") != null) {
            // Unlike the other five coin fields, use_coin_nums is truncated to an Integer.
            // intValue rounds toward zero, so 7.9 becomes 7 and -2.5 becomes -2, and values beyond
            // the int range are clamped to Integer.MAX_VALUE or MIN_VALUE.
            newMap.put("use_coin_nums", Double.valueOf(map.get("use_coin_nums").toString()).intValue());
        }
        if (map.get("use_free_coin_nums") != null) {
            newMap.put("use_free_coin_nums", Double.valueOf(map.get("use_free_coin_nums").toString()));
        }
        if (map.get("use_pay_coin_nums") != null) {
            newMap.put("use_pay_coin_nums", Double.valueOf(map.get("use_pay_coin_nums").toString()));
        }
        return newMap;
    }

    /**
     * Copies eight current_* tool counters, the refresh and rotate counts each in plain, ad, free
     * and pay forms, into newMap as Doubles and returns newMap. It follows the same rules as
     * getCoinMap: missing keys are skipped, values are re-parsed from text, and a
     * NumberFormatException escapes to the caller.
     */
    static Map getCurrItemMap(Map map, Map newMap) {
        if (map.get("current_refresh_tool") != null) {
            newMap.put("current_refresh_tool", Double.valueOf(map.get("current_refresh_tool").toString()));
        }
        if (map.get("current_refresh_ad_tool") != null) {
            newMap.put("current_refresh_ad_tool", Double.valueOf(map.get("current_refresh_ad_tool").toString()));
        }
        if (map.get("current_refresh_free_tool") != null) {
            newMap.put("current_refresh_free_tool", Double.valueOf(map.get("current_refresh_free_tool").toString()));
        }
        if (map.get("current_refresh_pay_tool") != null) {
            newMap.put("current_refresh_pay_tool", Double.valueOf(map.get("current_refresh_pay_tool").toString()));
        }
        if (map.get("current_rotate_tool") != null) {
            newMap.put("current_rotate_tool", Double.valueOf(map.get("current_rotate_tool").toString()));
        }
        if (map.get("current_rotate_ad_tool") != null) {
            newMap.put("current_rotate_ad_tool", Double.valueOf(map.get("current_rotate_ad_tool").toString()));
        }
        if (map.get("current_rotate_free_tool") != null) {
            newMap.put("current_rotate_free_tool", Double.valueOf(map.get("current_rotate_free_tool").toString()));
        }
        if (map.get("current_rotate_pay_tool") != null) {
            newMap.put("current_rotate_pay_tool", Double.valueOf(map.get("current_rotate_pay_tool").toString()));
        }
        return newMap;
    }

    /**
     * Copies ten use_* counters as Doubles: the refresh and rotate tool counts in plain, ad, free
     * and pay forms, plus use_refresh_time and use_rotate_time. Nothing here is truncated, so 3 is
     * reported as 3.0.
     */
    static Map getUseItemMap(Map map, Map newMap) {
        if (map.get("use_refresh_tool") != null) {
            newMap.put("use_refresh_tool", Double.valueOf(map.get("use_refresh_tool").toString()));
        }
        if (map.get("use_refresh_time") != null) {
            newMap.put("use_refresh_time", Double.valueOf(map.get("use_refresh_time").toString()));
        }
        if (map.get("use_refresh_ad_tool") != null) {
            newMap.put("use_refresh_ad_tool", Double.valueOf(map.get("use_refresh_ad_tool").toString()));
        }
        if (map.get("use_refresh_free_tool") != null) {
            newMap.put("use_refresh_free_tool", Double.valueOf(map.get("use_refresh_free_tool").toString()));
        }
        if (map.get("use_refresh_pay_tool") != null) {
            newMap.put("use_refresh_pay_tool", Double.valueOf(map.get("use_refresh_pay_tool").toString()));
        }
        if (map.get("use_rotate_tool") != null) {
            newMap.put("use_rotate_tool", Double.valueOf(map.get("use_rotate_tool").toString()));
        }
        if (map.get("use_rotate_time") != null) {
            newMap.put("use_rotate_time", Double.valueOf(map.get("use_rotate_time").toString()));
        }
        if (map.get("use_rotate_ad_tool") != null) {
            newMap.put("use_rotate_ad_tool", Double.valueOf(map.get("use_rotate_ad_tool").toString()));
        }
        if (map.get("use_rotate_free_tool") != null) {
            newMap.put("use_rotate_free_tool", Double.valueOf(map.get("use_rotate_free_tool").toString()));
        }
        if (map.get("use_rotate_pay_tool") != null) {
            newMap.put("use_rotate_pay_tool", Double.valueOf(map.get("use_rotate_pay_tool").toString()));
        }
        return newMap;
    }

    /**
     * Reports dungeon events. Every name gets the id and type fields, dungeon_chest, the coin
     * fields and the retry counters. Every name except dungeon_start also gets the tips and streak
     * keys. dungeon_sucess, dungeon_fail and dungeon_quit each add their own timing keys on top.
     */
    public static void trackPuzzle(String name, String value) {
        // A null name or value returns before parsing, so nothing is tracked and nothing is
        // logged.
        if (name == null || value == null) { return; }
        try {
            // Gson maps a JSON object into a HashMap with numbers as Double, strings as String and
            // booleans as Boolean. A document that is not an object throws and is caught below. A
            // literal null document makes map null, so the first get throws a
            // NullPointerException, which the same catch handles.
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            if (map.get("entrance") != null) {
                // Gson delivers 3 as 3.0. toString gives "3.0", new Double parses it back, and
                // intValue yields 3, so the reported key is an Integer. A fractional 3.7 would
                // also report 3.
                newMap.put("entrance", (new Double(map.get("entrance").toString())).intValue());
            }
            if (map.get("dungeon_id") != null) {
                newMap.put("dungeon_id", (new Double(map.get("dungeon_id").toString())).intValue());
            }
            if (map.get("dungeon_type") != null) {
                newMap.put("dungeon_type", (new Double(map.get("dungeon_type").toString())).intValue());
            }
            if (map.get("dungeon_sub_type") != null) {
                newMap.put("dungeon_sub_type", (new Double(map.get("dungeon_sub_type").toString())).intValue());
            }
            // dungeon_chest is always written, so it appears even when the input lacks it. "Y"
            // gives true, and anything else, a missing key included, gives false. The raw object
            // is compared, so a JSON boolean true does not equal "Y" and yields false.
            if (map.get("dungeon_chest") != null && "Y".equals(map.get("dungeon_chest"))) {
                newMap.put("dungeon_chest", true);
            } else {
                newMap.put("dungeon_chest", false);
            }
            // Coin fields come after the dungeon keys. No key names overlap, so the call order
            // does not change the result here. The returned map is the same instance, so the
            // reassignment only keeps the local name pointing at it.
            newMap = getCoinMap(map, newMap);
            // restart_times and fail_times stay Double (2 becomes 2.0), although the id fields
            // above are Integer.
            if (map.get("restart_times") != null) {
                newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
            }
            if (map.get("fail_times") != null) {
                newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
            }

            // The empty branch means dungeon_start events carry no use_tips, continue_* or
            // tips_type keys. Every other name, unknown ones included, takes the else branch and
            // gets them.
            if (name.equals("dungeon_start") ) {

            } else {
                // For every name except dungeon_start, use_tips is always present and defaults to
                // false, following the same "Y"-only rule as dungeon_chest.
                if (map.get("use_tips") != null && "Y".equals(map.get("use_tips"))) {
                    newMap.put("use_tips", true);
                } else {
                    newMap.put("use_tips", false);
                }
                // The streak counts keep their Double form here, so 4 is sent as 4.0. tips_type
                // below is truncated to Integer.
                if (map.get("continue_win") != null) {
                    newMap.put("continue_win", Double.valueOf(map.get("continue_win").toString()));
                }
                if (map.get("continue_fail") != null) {
                    newMap.put("continue_fail", Double.valueOf(map.get("continue_fail").toString()));
                }
                if (map.get("tips_type") != null) {
                    newMap.put("tips_type", (new Double(map.get("tips_type").toString())).intValue());
                }
            }

            // Exact, case-sensitive match. Any other spelling still gets tracked with the common
            // keys but gets neither time_success nor dungeon_difficulty.
            if (name.equals("dungeon_sucess")) {
                if (map.get("time_success") != null) {
                    newMap.put("time_success", Double.valueOf(map.get("time_success").toString()));
                }
                // dungeon_difficulty is only reported for the success and fail names, not for
                // dungeon_start or dungeon_quit, and it is kept as a Double.
                if (map.get("dungeon_difficulty") != null) {
                    newMap.put("dungeon_difficulty", Double.valueOf(map.get("dungeon_difficulty").toString()));
                }
            }

            // The success, fail and quit names are mutually exclusive, so at most one of these
            // three timing blocks runs for a given event.
            if (name.equals("dungeon_fail")) {
                if (map.get("time_fail") != null) {
                    newMap.put("time_fail", Double.valueOf(map.get("time_fail").toString()));
                }
                if (map.get("dungeon_difficulty") != null) {
                    newMap.put("dungeon_difficulty", Double.valueOf(map.get("dungeon_difficulty").toString()));
                }
            }

            // dungeon_quit adds only time_quit and gets no difficulty value.
            if (name.equals("dungeon_quit")) {
                if (map.get("time_quit") != null) {
                    newMap.put("time_quit", Double.valueOf(map.get("time_quit").toString()));
                }
            }

            // The event is sent even when newMap holds only defaults. For example, dungeon_start
            // with an empty JSON object sends just {dungeon_chest=false}.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            // Any exception from parsing or number conversion ends up here, so nothing is sent for
            // this event and no partial map is sent. The stack trace goes to standard error, and
            // the message also goes to LogUtils.
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports ad events with one common key set. ad_end additionally carries the duration and
     * completion keys. No helper maps are used, and an empty JSON object still sends an empty map.
     */
    public static void trackAd(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // ad_type becomes an Integer, for example 2.0 becomes 2. A non-numeric string here
            // throws and drops the event.
            if (map.get("ad_type") != null) {
                newMap.put("ad_type", (new Double(map.get("ad_type").toString())).intValue());
            }
            if (map.get("view_reason") != null) {
                // The view_* keys are copied as text with toString. A numeric JSON value 2 would
                // therefore be sent as the string "2.0", not as "2".
                newMap.put("view_reason", map.get("view_reason").toString());
            }
            if (map.get("view_scence") != null) {
                newMap.put("view_scence", map.get("view_scence").toString());
            }
            if (map.get("view_sub_scence") != null) {
                newMap.put("view_sub_scence", map.get("view_sub_scence").toString());
            }

            // Only the exact name ad_end gets ad_duration and view_complete. Other names never
            // send them, even when the JSON includes them.
            if (name.equals("ad_end")) {
                if (map.get("ad_duration") != null) {
                    newMap.put("ad_duration", Double.valueOf(map.get("ad_duration").toString()));
                }
                if (map.get("view_complete") != null) {
                    // view_complete is kept as a string and is not passed through getBooleanValue.
                    // "Y" stays "Y", and a JSON true becomes "true".
                    newMap.put("view_complete", map.get("view_complete").toString());
                }
            }

            // Unlike trackSpin, this method sends with no minimum field count.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Builds an app-end event from flat keys only. No helper maps are used and the method never
     * looks at the name, so every event name passed gets the same key set.
     */
    public static void trackAppEnd(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            if (map.get("user_test_type") != null) {
                // user_test_type is sent as text. If the JSON carries a number, Gson's Double text
                // is sent, so 1 arrives as "1.0".
                newMap.put("user_test_type", map.get("user_test_type").toString());
            }
            if (map.get("level_ctrl_eas_app_endid") != null) {
                // The id, type and mode fields here are truncated to Integer, for example 12.0
                // becomes 12.
                newMap.put("level_ctrl_eas_app_endid", (new Double(map.get("level_ctrl_eas_app_endid").toString())).intValue());
            }
            if (map.get("app_end_luckywheel") != null) {
                newMap.put("app_end_luckywheel", (new Double(map.get("app_end_luckywheel").toString())).intValue());
            }
            if (map.get("stage_type") != null) {
                newMap.put("stage_type", (new Double(map.get("stage_type").toString())).intValue());
            }
            if (map.get("stage_id") != null) {
                newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
            }
            if (map.get("page_type") != null) {
                newMap.put("page_type", (new Double(map.get("page_type").toString())).intValue());
            }
            if (map.get("final_mode") != null) {
                newMap.put("final_mode", (new Double(map.get("final_mode").toString())).intValue());
            }
            // app_end_highest_points is truncated to Integer, while highest_points below stays a
            // Double. An input of 1530.5 gives 1530 for the first key and 1530.5 for the second.
            if (map.get("app_end_highest_points") != null) {
                newMap.put("app_end_highest_points", (new Double(map.get("app_end_highest_points").toString())).intValue());
            }
            if (map.get("in_game") != null) {
                // in_game goes through getBooleanValue, so only the string "Y" becomes true, and a
                // missing key leaves in_game out entirely.
                newMap.put("in_game", getBooleanValue(map.get("in_game").toString()));
            }
            if (map.get("current_points") != null) {
                // The points fields stay Double here, so 1530 arrives and is sent as 1530.0,
                // whereas the id and type fields above become Integer.
                newMap.put("current_points", new Double(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", new Double(map.get("highest_points").toString()));
            }

            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports payment events. Shared purchase, progress and streak keys come first, then
     * name-specific blocks, then the coin, current-item and use-item helper maps, and last the
     * total_* counters. Only the exact name pay omits order_id and login_times. pay_success adds
     * item amounts and pay_fail adds errorcode.
     */
    public static void trackPay(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // trade_id is copied as text. A numeric value passes through Gson's Double form: 12345
            // becomes "12345.0", and 12345678 becomes "1.2345678E7" because Double.toString
            // switches to exponent notation from 10^7.
            if (map.get("trade_id") != null) {
                newMap.put("trade_id", map.get("trade_id").toString());
            }
            if (map.get("pay_entrance") != null) {
                // pay_entrance and the stage fields become Integers, for example 3.0 becomes 3.
                newMap.put("pay_entrance", (new Double(map.get("pay_entrance").toString())).intValue());
            }
            if (map.get("stage_type") != null) {
                newMap.put("stage_type", (new Double(map.get("stage_type").toString())).intValue());
            }
            if (map.get("stage_id") != null) {
                newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
            }
            if (map.get("current_points") != null) {
                newMap.put("current_points", new Double(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", new Double(map.get("highest_points").toString()));
            }
            if (map.get("restart_times") != null) {
                newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
            }
            if (map.get("fail_times") != null) {
                newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
            }
            if (map.get("endless_highest_count") != null) {
                newMap.put("endless_highest_count", (new Double(map.get("endless_highest_count").toString())).intValue());
            }
            // The puzzle streak and id fields are truncated to Integer, so fractions are dropped
            // (5.9 becomes 5).
            if (map.get("continue_win_puzzle") != null) {
                newMap.put("continue_win_puzzle", (new Double(map.get("continue_win_puzzle").toString())).intValue());
            }
            if (map.get("continue_fail_puzzle") != null) {
                newMap.put("continue_fail_puzzle", (new Double(map.get("continue_fail_puzzle").toString())).intValue());
            }
            if (map.get("current_puzzle_normal_id") != null) {
                newMap.put("current_puzzle_normal_id", (new Double(map.get("current_puzzle_normal_id").toString())).intValue());
            }
            if (map.get("current_puzzle_expert_id") != null) {
                newMap.put("current_puzzle_expert_id", (new Double(map.get("current_puzzle_expert_id").toString())).intValue());
            }
            if (map.get("current_puzzle_master_id") != null) {
                newMap.put("current_puzzle_master_id", (new Double(map.get("current_puzzle_master_id").toString())).intValue());
            }
            // limitedevent_type is sent as text, unlike the numeric current_limitedlevel and
            // limited-event streak fields that follow.
            if (map.get("limitedevent_type") != null) {
                newMap.put("limitedevent_type", map.get("limitedevent_type").toString());
            }
            if (map.get("current_limitedlevel") != null) {
                newMap.put("current_limitedlevel", (new Double(map.get("current_limitedlevel").toString())).intValue());
            }
            if (map.get("continue_win_limit") != null) {
                newMap.put("continue_win_limit", (new Double(map.get("continue_win_limit").toString())).intValue());
            }
            if (map.get("continue_fail_limit") != null) {
                newMap.put("continue_fail_limit", (new Double(map.get("continue_fail_limit").toString())).intValue());
            }
            // buy_type is text, and a numeric input becomes its Double text, such as "1.0".
            if (map.get("buy_type") != null) {
                newMap.put("buy_type", map.get("buy_type").toString());
            }
            if (map.get("pay_amount") != null) {
                // pay_amount keeps fractions as a Double, so 4.99 stays 4.99.
                newMap.put("pay_amount", Double.valueOf(map.get("pay_amount").toString()));
            }
            // is_first_pay is true only for the string "Y". A missing key leaves it out rather
            // than writing false.
            if (map.get("is_first_pay") != null) {
                newMap.put("is_first_pay", getBooleanValue(map.get("is_first_pay").toString()));
            }
            // guide_times and total_guide_times stay Double, matching how trackOpenDg reports
            // guide_times.
            if (map.get("guide_times") != null) {
                newMap.put("guide_times", Double.valueOf(map.get("guide_times").toString()));
            }
            if (map.get("total_guide_times") != null) {
                newMap.put("total_guide_times", Double.valueOf(map.get("total_guide_times").toString()));
            }
            // Every name other than exactly "pay" gets order_id and login_times when they are
            // present. That includes pay_success, pay_fail and any unrecognized name.
            if (!name.equals("pay")) {
                if (map.get("order_id") != null) {
                    newMap.put("order_id", map.get("order_id").toString());
                }
                if (map.get("login_times") != null) {
                    // login_times is truncated to Integer, for example 7.0 becomes 7.
                    newMap.put("login_times", (new Double(map.get("login_times").toString())).intValue());
                }
            }

            // item_amount_before and item_amount_after are added only for pay_success and are
            // truncated to Integer.
            if (name.equals("pay_success")) {
                if (map.get("item_amount_before") != null) {
                    newMap.put("item_amount_before", (new Double(map.get("item_amount_before").toString())).intValue());
                }
                if (map.get("item_amount_after") != null) {
                    newMap.put("item_amount_after", (new Double(map.get("item_amount_after").toString())).intValue());
                }
            }
            if (name.equals("pay_fail")) {
                if (map.get("errorcode") != null) {
                    // errorcode is sent as text, so a numeric code 1001 would be sent as "1001.0".
                    newMap.put("errorcode", map.get("errorcode").toString());
                }
            }

            // The helper maps run after all the flat keys. None of their keys were written earlier
            // in this method, so nothing is overwritten. use_coin_nums comes out as Integer and
            // the other coin fields as Double.
            newMap = getCoinMap(map, newMap);
            newMap = getCurrItemMap(map, newMap);
            // The use-item helper adds the ten use_* counters, so a pay event can carry both
            // current and used tool counts.
            newMap = getUseItemMap(map, newMap);

            // The eleven total_* counters are all Double. new Double and Double.valueOf give the
            // same value, so 25 is sent as 25.0 on either path.
            if (map.get("total_coin_nums") != null) {
                newMap.put("total_coin_nums", new Double(map.get("total_coin_nums").toString()));
            }
            if (map.get("total_free_coin_nums") != null) {
                newMap.put("total_free_coin_nums", new Double(map.get("total_free_coin_nums").toString()));
            }
            if (map.get("total_pay_coin_nums") != null) {
                newMap.put("total_pay_coin_nums", new Double(map.get("total_pay_coin_nums").toString()));
            }
            if (map.get("total_refresh_time") != null) {
                newMap.put("total_refresh_time", new Double(map.get("total_refresh_time").toString()));
            }
            if (map.get("total_refresh_ad_tool") != null) {
                newMap.put("total_refresh_ad_tool", new Double(map.get("total_refresh_ad_tool").toString()));
            }
            if (map.get("total_refresh_free_tool") != null) {
                newMap.put("total_refresh_free_tool", new Double(map.get("total_refresh_free_tool").toString()));
            }
            if (map.get("total_refresh_pay_tool") != null) {
                newMap.put("total_refresh_pay_tool", Double.valueOf(map.get("total_refresh_pay_tool").toString()));
            }
            if (map.get("total_rotate_time") != null) {
                newMap.put("total_rotate_time", Double.valueOf(map.get("total_rotate_time").toString()));
            }
            if (map.get("total_rotate_ad_tool") != null) {
                newMap.put("total_rotate_ad_tool", Double.valueOf(map.get("total_rotate_ad_tool").toString()));
            }
            if (map.get("total_rotate_free_tool") != null) {
                newMap.put("total_rotate_free_tool", Double.valueOf(map.get("total_rotate_free_tool").toString()));
            }
            if (map.get("total_rotate_pay_tool") != null) {
                newMap.put("total_rotate_pay_tool", Double.valueOf(map.get("total_rotate_pay_tool").toString()));
            }

            // The event is sent whatever name was passed. Unrecognized names get the common keys
            // plus the non-pay order fields.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports store events. gift_button_show carries only shop_type. Every other name gets shop
     * context, stage, points, user and retry keys. enter_store and buy_item add coin and
     * current-item fields, leave_store adds session spending totals, and buy_item adds purchase
     * details.
     */
    public static void trackStore(String name, String value) {
        // A null name or value returns at once, so a store visit with no JSON payload is never
        // reported.
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();

            // Exact match. Only gift_button_show takes this narrow branch, and every other name,
            // unknown ones included, gets the full store key set.
            if (name.equals("gift_button_show")) {
                if (map.get("shop_type") != null) {
                    newMap.put("shop_type", (new Double(map.get("shop_type").toString())).intValue());
                }
            } else {
                // shop_status, shop_type and shop_entrance become Integers, so 2.0 becomes 2.
                if (map.get("shop_status") != null) {
                    newMap.put("shop_status", (new Double(map.get("shop_status").toString())).intValue());
                }
                if (map.get("shop_type") != null) {
                    newMap.put("shop_type", (new Double(map.get("shop_type").toString())).intValue());
                }
                if (map.get("shop_entrance") != null) {
                    newMap.put("shop_entrance", (new Double(map.get("shop_entrance").toString())).intValue());
                }
                if (map.get("stage_type") != null) {
                    newMap.put("stage_type", (new Double(map.get("stage_type").toString())).intValue());
                }
                if (map.get("stage_id") != null) {
                    newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
                }
                if (map.get("current_points") != null) {
                    newMap.put("current_points", new Double(map.get("current_points").toString()));
                }
                if (map.get("highest_points") != null) {
                    newMap.put("highest_points", new Double(map.get("highest_points").toString()));
                }
                if (map.get("user_value_attribute") != null) {
                    newMap.put("user_value_attribute", (new Double(map.get("user_value_attribute").toString())).intValue());
                }
                // is_ad_user is true only for "Y", and a missing key omits it.
                if (map.get("is_ad_user") != null) {
                    newMap.put("is_ad_user", getBooleanValue(map.get("is_ad_user").toString()));
                }
                if (map.get("restart_times") != null) {
                    newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
                }
                if (map.get("fail_times") != null) {
                    newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
                }
                // current_goodslist_show_type is truncated to Integer through Double.valueOf,
                // which gives the same result as the new Double form used above.
                if (map.get("current_goodslist_show_type") != null) {
                    newMap.put("current_goodslist_show_type", Double.valueOf(map.get("current_goodslist_show_type").toString()).intValue());
                }

                // The coin and current-item helpers run only for enter_store and buy_item, so
                // leave_store and other names send no current_* balances.
                if (name.equals("enter_store") || name.equals("buy_item")) {
                    newMap = getCoinMap(map, newMap);
                    newMap = getCurrItemMap(map, newMap);
                }

                if (name.equals("leave_store")) {
                    // The leave_store totals are all kept as Double, for example buy_times 3
                    // becomes 3.0 and cost_money 9.99 stays 9.99.
                    if (map.get("buy_times") != null) {
                        newMap.put("buy_times", Double.valueOf(map.get("buy_times").toString()));
                    }
                    if (map.get("buy_times_success") != null) {
                        newMap.put("buy_times_success", Double.valueOf(map.get("buy_times_success").toString()));
                    }
                    if (map.get("cost_coins") != null) {
                        newMap.put("cost_coins", Double.valueOf(map.get("cost_coins").toString()));
                    }
                    if (map.get("cost_free_coins") != null) {
                        newMap.put("cost_free_coins", Double.valueOf(map.get("cost_free_coins").toString()));
                    }
                    if (map.get("cost_pay_coins") != null) {
                        newMap.put("cost_pay_coins", Double.valueOf(map.get("cost_pay_coins").toString()));
                    }
                    if (map.get("pay_times") != null) {
                        newMap.put("pay_times", Double.valueOf(map.get("pay_times").toString()));
                    }
                    if (map.get("pay_times_success") != null) {
                        newMap.put("pay_times_success", Double.valueOf(map.get("pay_times_success").toString()));
                    }
                    if (map.get("cost_money") != null) {
                        newMap.put("cost_money", Double.valueOf(map.get("cost_money").toString()));
                    }
                    // stay_time is added only for leave_store here. trackSpin has its own
                    // stay_time for luckywheel_play.
                    if (map.get("stay_time") != null) {
                        newMap.put("stay_time", Double.valueOf(map.get("stay_time").toString()));
                    }
                }

                if (name.equals("buy_item")) {
                    newMap = getCoinMap(map, newMap);
                    newMap = getCurrItemMap(map, newMap);
                    // For buy_item, item_name is text, item_show and price_type are truncated to
                    // Integer, item_price keeps its fraction, and the four is_* flags become true
                    // only for "Y".
                    if (map.get("item_name") != null) {
                        newMap.put("item_name", map.get("item_name").toString());
                    }
                    if (map.get("item_show") != null) {
                        newMap.put("item_show", Double.valueOf(map.get("item_show").toString()).intValue());
                    }
                    if (map.get("price_type") != null) {
                        newMap.put("price_type", Double.valueOf(map.get("price_type").toString()).intValue());
                    }
                    // item_price stays a Double, so 0.99 is sent as 0.99 and not truncated.
                    if (map.get("item_price") != null) {
                        newMap.put("item_price", Double.valueOf(map.get("item_price").toString()));
                    }
                    // Each of these flags is written only when its key is present. A missing
                    // is_trade_success is left out and does not become false.
                    if (map.get("is_view_ad") != null) {
                        newMap.put("is_view_ad", getBooleanValue(map.get("is_view_ad").toString()));
                    }
                    if (map.get("is_first_buy") != null) {
                        newMap.put("is_first_buy", getBooleanValue(map.get("is_first_buy").toString()));
                    }
                    if (map.get("is_first_pay") != null) {
                        newMap.put("is_first_pay", getBooleanValue(map.get("is_first_pay").toString()));
                    }
                    if (map.get("is_trade_success") != null) {
                        newMap.put("is_trade_success", getBooleanValue(map.get("is_trade_success").toString()));
                    }
                }

            }

            // A gift_button_show event with no shop_type still sends an empty map.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports daily-challenge events. Every name gets entrance, daliy_id, retry counts, coin and
     * current-item fields, and is_special_treatment. The three *_start names stop there. All other
     * names also get use-item fields, play stats and tips flags. The point and star success, quit
     * and fail names then add their own timing keys.
     */
    public static void trackDailyPuzzle(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // entrance and daliy_id are truncated to Integer, so 20.0 becomes 20.
            if (map.get("entrance") != null) {
                newMap.put("entrance", (new Double(map.get("entrance").toString())).intValue());
            }
            if (map.get("daliy_id") != null) {
                newMap.put("daliy_id", (new Double(map.get("daliy_id").toString())).intValue());
            }
            if (map.get("restart_times") != null) {
                newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
            }
            if (map.get("fail_times") != null) {
                newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
            }

            // Coin and current-item fields come before the start check, so start events carry
            // balances but no usage counts.
            newMap = getCoinMap(map, newMap);
            newMap = getCurrItemMap(map, newMap);

            // The start names match exactly. Any other name, unknown ones included, takes the else
            // branch.
            if (name.equals("dailychallenge_point_start") ||
                    name.equals("dailychallenge_star_start") ||
                    name.equals("dailychallenge_puzzle_start")) {

            } else {
                // Use-item counters are added only for names that are not start names, so a start
                // event never carries use_refresh_tool and similar keys.
                newMap = getUseItemMap(map, newMap);

                // use_storegrid_times and nospace_times stay Double, while the streak and
                // revive_type fields below are truncated to Integer.
                if (map.get("use_storegrid_times") != null) {
                    newMap.put("use_storegrid_times", Double.valueOf(map.get("use_storegrid_times").toString()));
                }
                if (map.get("nospace_times") != null) {
                    newMap.put("nospace_times", Double.valueOf(map.get("nospace_times").toString()));
                }
                if (map.get("continue_win") != null) {
                    // continue_win becomes an Integer here, whereas trackPuzzle keeps the same key
                    // as a Double.
                    newMap.put("continue_win", Double.valueOf(map.get("continue_win").toString()).intValue());
                }
                if (map.get("continue_fail") != null) {
                    newMap.put("continue_fail", Double.valueOf(map.get("continue_fail").toString()).intValue());
                }
                // is_revive is true only for "Y", and revive_type is truncated to Integer when
                // present.
                if (map.get("is_revive") != null) {
                    newMap.put("is_revive", getBooleanValue(map.get("is_revive").toString()));
                }
                if (map.get("revive_type") != null) {
                    newMap.put("revive_type", Double.valueOf(map.get("revive_type").toString()).intValue());
                }
                // use_tips is always written for non-start names. It is false when missing or not
                // exactly the string "Y".
                if (map.get("use_tips") != null && "Y".equals(map.get("use_tips"))) {
                    newMap.put("use_tips", true);
                } else {
                    newMap.put("use_tips", false);
                }
                if (map.get("tips_type") != null) {
                    newMap.put("tips_type", (new Double(map.get("tips_type").toString())).intValue());
                }
                // The generic time_success, time_quit and time_fail keys are added for every
                // non-start name when present, independent of the point and star keys below.
                if (map.get("time_success") != null) {
                    newMap.put("time_success", Double.valueOf(map.get("time_success").toString()));
                }
                if (map.get("time_quit") != null) {
                    newMap.put("time_quit", Double.valueOf(map.get("time_quit").toString()));
                }
                if (map.get("time_fail") != null) {
                    newMap.put("time_fail", Double.valueOf(map.get("time_fail").toString()));
                }
                // fail_type is written here for every non-start name. The fail branch below reads
                // the same source key and writes the same key, so the value stays the same.
                if (map.get("fail_type") != null) {
                    newMap.put("fail_type", Double.valueOf(map.get("fail_type").toString()).intValue());
                }
            }

            // Each point and star block matches one exact name and adds one timing key as a
            // Double.
            if (name.equals("dailychallenge_point_success")) {
                if (map.get("time_success_point") != null) {
                    newMap.put("time_success_point", Double.valueOf(map.get("time_success_point").toString()));
                }
            }
            if (name.equals("dailychallenge_point_quit")) {
                if (map.get("time_quit_point") != null) {
                    newMap.put("time_quit_point", Double.valueOf(map.get("time_quit_point").toString()));
                }
            }
            if (name.equals("dailychallenge_star_success")) {
                if (map.get("time_success_star") != null) {
                    newMap.put("time_success_star", Double.valueOf(map.get("time_success_star").toString()));
                }
            }
            if (name.equals("dailychallenge_star_quit")) {
                if (map.get("time_quit_star") != null) {
                    newMap.put("time_quit_star", Double.valueOf(map.get("time_quit_star").toString()));
                }
            }
            // The point and star fail names share fail_type, and the nested checks pick the
            // matching time_fail_* key.
            if (name.equals("dailychallenge_point_fail") ||
                    name.equals("dailychallenge_star_fail")) {
                if (map.get("fail_type") != null) {
                    newMap.put("fail_type", Double.valueOf(map.get("fail_type").toString()).intValue());
                }
                if (name.equals("dailychallenge_point_fail")) {
                    if (map.get("time_fail_point") != null) {
                        newMap.put("time_fail_point", Double.valueOf(map.get("time_fail_point").toString()));
                    }
                }
                if (name.equals("dailychallenge_star_fail")) {
                    if (map.get("time_fail_star") != null) {
                        newMap.put("time_fail_star", Double.valueOf(map.get("time_fail_star").toString()));
                    }
                }
            }

            // is_special_treatment is added last and for every name, start names included, with
            // "Y" as the only true value.
            if (map.get("is_special_treatment") != null) {
                newMap.put("is_special_treatment", getBooleanValue(map.get("is_special_treatment").toString()));
            }

            // The map can be empty for an empty JSON object on a start name, and it is still sent.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports guide events with no name branching. guide_type, page_type and icon_type become
     * Integers, and guide_times stays a Double.
     */
    public static void trackOpenDg(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            if (map.get("guide_type") != null) {
                // For example, guide_type 1.0 becomes 1, while guide_times 1.0 is sent as 1.0.
                newMap.put("guide_type", (new Double(map.get("guide_type").toString())).intValue());
            }
            if (map.get("page_type") != null) {
                newMap.put("page_type", (new Double(map.get("page_type").toString())).intValue());
            }
            if (map.get("icon_type") != null) {
                newMap.put("icon_type", (new Double(map.get("icon_type").toString())).intValue());
            }
            if (map.get("guide_times") != null) {
                newMap.put("guide_times", (new Double(map.get("guide_times").toString())));
            }

            // The name is passed through unchanged, so the caller decides which guide event this
            // is.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports endless-mode test data with no name branching. Every key from the fixed list that is
     * present in the JSON is copied. level_ctrl_* settings and rounds become Integer,
     * user_test_type stays text, and all limit, interval, points and timing values stay Double.
     */
    public static void trackEndlessABTest(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // user_test_type is text, so a numeric 2 would be sent as "2.0", the same as in
            // trackAppEnd.
            if (map.get("user_test_type") != null) {
                newMap.put("user_test_type", map.get("user_test_type").toString());
            }
            if (map.get("report_type") != null) {
                // report_type, rounds and the level_ctrl_* values are truncated, so 2.5 becomes 2.
                newMap.put("report_type", (new Double(map.get("report_type").toString())).intValue());
            }
            if (map.get("level_ctrl_n") != null) {
                newMap.put("level_ctrl_n", (new Double(map.get("level_ctrl_n").toString())).intValue());
            }
            if (map.get("rounds") != null) {
                newMap.put("rounds", (new Double(map.get("rounds").toString())).intValue());
            }
            if (map.get("level_ctrl_lowerlimit") != null) {
                newMap.put("level_ctrl_lowerlimit", (new Double(map.get("level_ctrl_lowerlimit").toString())).intValue());
            }
            if (map.get("level_ctrl_interval") != null) {
                newMap.put("level_ctrl_interval", (new Double(map.get("level_ctrl_interval").toString())).intValue());
            }
            if (map.get("level_ctrl_higherlimit") != null) {
                newMap.put("level_ctrl_higherlimit", (new Double(map.get("level_ctrl_higherlimit").toString())).intValue());
            }

            // All three helpers run for every call, so coin, current-item and use-item fields are
            // added whenever present.
            newMap = getCoinMap(map, newMap);
            newMap = getCurrItemMap(map, newMap);
            newMap = getUseItemMap(map, newMap);

            // Points stay Double here, so 980 becomes 980.0, unlike trackEndless which truncates
            // the same keys.
            if (map.get("current_points") != null) {
                newMap.put("current_points", Double.valueOf(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", Double.valueOf(map.get("highest_points").toString()));
            }
            if (map.get("is_highest_points") != null) {
                // is_highest_points and is_revive below are true only for "Y".
                newMap.put("is_highest_points", getBooleanValue(map.get("is_highest_points").toString()));
            }
            // highest_points_dvalue and the limit values are copied unchanged as Doubles. Negative
            // values pass through as they are, for example -40 is sent as -40.0.
            if (map.get("highest_points_dvalue") != null) {
                newMap.put("highest_points_dvalue", Double.valueOf(map.get("highest_points_dvalue").toString()));
            }
            if (map.get("lowerlimit_base") != null) {
                newMap.put("lowerlimit_base", Double.valueOf(map.get("lowerlimit_base").toString()));
            }
            if (map.get("lowerlimit") != null) {
                newMap.put("lowerlimit", Double.valueOf(map.get("lowerlimit").toString()));
            }
            if (map.get("higherlimit_initial") != null) {
                newMap.put("higherlimit_initial", Double.valueOf(map.get("higherlimit_initial").toString()));
            }
            if (map.get("higherlimit") != null) {
                newMap.put("higherlimit", Double.valueOf(map.get("higherlimit").toString()));
            }
            if (map.get("higherlimit_break_count") != null) {
                newMap.put("higherlimit_break_count", Double.valueOf(map.get("higherlimit_break_count").toString()));
            }
            if (map.get("higherlimit_break_points") != null) {
                newMap.put("higherlimit_break_points", Double.valueOf(map.get("higherlimit_break_points").toString()));
            }
            if (map.get("higherlimit_break_points_free") != null) {
                newMap.put("higherlimit_break_points_free", Double.valueOf(map.get("higherlimit_break_points_free").toString()));
            }
            if (map.get("higherlimit_break_points_ad") != null) {
                newMap.put("higherlimit_break_points_ad", Double.valueOf(map.get("higherlimit_break_points_ad").toString()));
            }
            if (map.get("higherlimit_break_points_pay") != null) {
                newMap.put("higherlimit_break_points_pay", Double.valueOf(map.get("higherlimit_break_points_pay").toString()));
            }
            if (map.get("higherlimit_break_points_revive") != null) {
                newMap.put("higherlimit_break_points_revive", Double.valueOf(map.get("higherlimit_break_points_revive").toString()));
            }
            if (map.get("higherlimit_break_points_real") != null) {
                newMap.put("higherlimit_break_points_real", Double.valueOf(map.get("higherlimit_break_points_real").toString()));
            }
            // time and total_time are Doubles, so fractional seconds such as 12.5 are kept.
            if (map.get("time") != null) {
                newMap.put("time", Double.valueOf(map.get("time").toString()));
            }
            if (map.get("total_time") != null) {
                newMap.put("total_time", Double.valueOf(map.get("total_time").toString()));
            }
            if (map.get("is_revive") != null) {
                newMap.put("is_revive", getBooleanValue(map.get("is_revive").toString()));
            }
            if (map.get("revive_points_level") != null) {
                newMap.put("revive_points_level", Double.valueOf(map.get("revive_points_level").toString()));
            }
            if (map.get("use_tool_level") != null) {
                newMap.put("use_tool_level", Double.valueOf(map.get("use_tool_level").toString()));
            }
            // The comb*_time and use_*_time keys repeat in three blocks: lowerlimit, interval and
            // higherlimit. Each block has 13 keys: comb3 to comb6, comb_total, then refresh and
            // rotate in plain, free, ad and pay forms.
            if (map.get("comb3_time_lowerlimit") != null) {
                newMap.put("comb3_time_lowerlimit", Double.valueOf(map.get("comb3_time_lowerlimit").toString()));
            }
            if (map.get("comb4_time_lowerlimit") != null) {
                newMap.put("comb4_time_lowerlimit", Double.valueOf(map.get("comb4_time_lowerlimit").toString()));
            }
            if (map.get("comb5_time_lowerlimit") != null) {
                newMap.put("comb5_time_lowerlimit", Double.valueOf(map.get("comb5_time_lowerlimit").toString()));
            }
            if (map.get("comb6_time_lowerlimit") != null) {
                newMap.put("comb6_time_lowerlimit", Double.valueOf(map.get("comb6_time_lowerlimit").toString()));
            }
            if (map.get("comb_total_time_lowerlimit") != null) {
                newMap.put("comb_total_time_lowerlimit", Double.valueOf(map.get("comb_total_time_lowerlimit").toString()));
            }
            if (map.get("use_refresh_time_lowerlimit") != null) {
                newMap.put("use_refresh_time_lowerlimit", Double.valueOf(map.get("use_refresh_time_lowerlimit").toString()));
            }
            if (map.get("use_free_refresh_time_lowerlimit") != null) {
                newMap.put("use_free_refresh_time_lowerlimit", Double.valueOf(map.get("use_free_refresh_time_lowerlimit").toString()));
            }
            if (map.get("use_ad_refresh_time_lowerlimit") != null) {
                newMap.put("use_ad_refresh_time_lowerlimit", Double.valueOf(map.get("use_ad_refresh_time_lowerlimit").toString()));
            }
            if (map.get("use_pay_refresh_time_lowerlimit") != null) {
                newMap.put("use_pay_refresh_time_lowerlimit", Double.valueOf(map.get("use_pay_refresh_time_lowerlimit").toString()));
            }
            if (map.get("use_rotate_time_lowerlimit") != null) {
                newMap.put("use_rotate_time_lowerlimit", Double.valueOf(map.get("use_rotate_time_lowerlimit").toString()));
            }
            if (map.get("use_free_rotate_time_lowerlimit") != null) {
                newMap.put("use_free_rotate_time_lowerlimit", Double.valueOf(map.get("use_free_rotate_time_lowerlimit").toString()));
            }
            if (map.get("use_ad_rotate_time_lowerlimit") != null) {
                newMap.put("use_ad_rotate_time_lowerlimit", Double.valueOf(map.get("use_ad_rotate_time_lowerlimit").toString()));
            }
            if (map.get("use_pay_rotate_time_lowerlimit") != null) {
                newMap.put("use_pay_rotate_time_lowerlimit", Double.valueOf(map.get("use_pay_rotate_time_lowerlimit").toString()));
            }

            // This is the interval block, with the same 13 key stems as the lowerlimit block
            // above, all kept as Double.
            if (map.get("comb3_time_interval") != null) {
                newMap.put("comb3_time_interval", Double.valueOf(map.get("comb3_time_interval").toString()));
            }
            if (map.get("comb4_time_interval") != null) {
                newMap.put("comb4_time_interval", Double.valueOf(map.get("comb4_time_interval").toString()));
            }
            if (map.get("comb5_time_interval") != null) {
                newMap.put("comb5_time_interval", Double.valueOf(map.get("comb5_time_interval").toString()));
            }
            if (map.get("comb6_time_interval") != null) {
                newMap.put("comb6_time_interval", Double.valueOf(map.get("comb6_time_interval").toString()));
            }
            if (map.get("comb_total_time_interval") != null) {
                newMap.put("comb_total_time_interval", Double.valueOf(map.get("comb_total_time_interval").toString()));
            }
            if (map.get("use_refresh_time_interval") != null) {
                newMap.put("use_refresh_time_interval", Double.valueOf(map.get("use_refresh_time_interval").toString()));
            }
            if (map.get("use_free_refresh_time_interval") != null) {
                newMap.put("use_free_refresh_time_interval", Double.valueOf(map.get("use_free_refresh_time_interval").toString()));
            }
            if (map.get("use_ad_refresh_time_interval") != null) {
                newMap.put("use_ad_refresh_time_interval", Double.valueOf(map.get("use_ad_refresh_time_interval").toString()));
            }
            if (map.get("use_pay_refresh_time_interval") != null) {
                newMap.put("use_pay_refresh_time_interval", Double.valueOf(map.get("use_pay_refresh_time_interval").toString()));
            }
            if (map.get("use_rotate_time_interval") != null) {
                newMap.put("use_rotate_time_interval", Double.valueOf(map.get("use_rotate_time_interval").toString()));
            }
            if (map.get("use_free_rotate_time_interval") != null) {
                newMap.put("use_free_rotate_time_interval", Double.valueOf(map.get("use_free_rotate_time_interval").toString()));
            }
            if (map.get("use_ad_rotate_time_interval") != null) {
                newMap.put("use_ad_rotate_time_interval", Double.valueOf(map.get("use_ad_rotate_time_interval").toString()));
            }
            if (map.get("use_pay_rotate_time_interval") != null) {
                newMap.put("use_pay_rotate_time_interval", Double.valueOf(map.get("use_pay_rotate_time_interval").toString()));
            }

            // This is the higherlimit block, with the same 13 stems. A missing key is skipped, so
            // partial groups are sent as they are.
            if (map.get("comb3_time_higherlimit") != null) {
                newMap.put("comb3_time_higherlimit", Double.valueOf(map.get("comb3_time_higherlimit").toString()));
            }
            if (map.get("comb4_time_higherlimit") != null) {
                newMap.put("comb4_time_higherlimit", Double.valueOf(map.get("comb4_time_higherlimit").toString()));
            }
            if (map.get("comb5_time_higherlimit") != null) {
                newMap.put("comb5_time_higherlimit", Double.valueOf(map.get("comb5_time_higherlimit").toString()));
            }
            if (map.get("comb6_time_higherlimit") != null) {
                newMap.put("comb6_time_higherlimit", Double.valueOf(map.get("comb6_time_higherlimit").toString()));
            }
            if (map.get("comb_total_time_higherlimit") != null) {
                newMap.put("comb_total_time_higherlimit", Double.valueOf(map.get("comb_total_time_higherlimit").toString()));
            }
            if (map.get("use_refresh_time_higherlimit") != null) {
                newMap.put("use_refresh_time_higherlimit", Double.valueOf(map.get("use_refresh_time_higherlimit").toString()));
            }
            if (map.get("use_free_refresh_time_higherlimit") != null) {
                newMap.put("use_free_refresh_time_higherlimit", Double.valueOf(map.get("use_free_refresh_time_higherlimit").toString()));
            }
            if (map.get("use_ad_refresh_time_higherlimit") != null) {
                newMap.put("use_ad_refresh_time_higherlimit", Double.valueOf(map.get("use_ad_refresh_time_higherlimit").toString()));
            }
            if (map.get("use_pay_refresh_time_higherlimit") != null) {
                newMap.put("use_pay_refresh_time_higherlimit", Double.valueOf(map.get("use_pay_refresh_time_higherlimit").toString()));
            }
            if (map.get("use_rotate_time_higherlimit") != null) {
                newMap.put("use_rotate_time_higherlimit", Double.valueOf(map.get("use_rotate_time_higherlimit").toString()));
            }
            if (map.get("use_free_rotate_time_higherlimit") != null) {
                newMap.put("use_free_rotate_time_higherlimit", Double.valueOf(map.get("use_free_rotate_time_higherlimit").toString()));
            }
            if (map.get("use_ad_rotate_time_higherlimit") != null) {
                newMap.put("use_ad_rotate_time_higherlimit", Double.valueOf(map.get("use_ad_rotate_time_higherlimit").toString()));
            }
            if (map.get("use_pay_rotate_time_higherlimit") != null) {
                newMap.put("use_pay_rotate_time_higherlimit", Double.valueOf(map.get("use_pay_rotate_time_higherlimit").toString()));
            }

            // The event is sent with whatever subset was present, including an empty map for an
            // empty JSON object.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports endless-play events. Every name gets entrance, coin and current-item fields. Every
     * name except endlessplay_start adds use-item counts, points and revive data.
     * endlessplay_pause, endlessplay_continue, endlessplay_revive and endlessplay_fail each add
     * their own keys, and fail adds before- and after-revive breakdowns.
     */
    public static void trackEndless(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // entrance becomes an Integer, so 2.0 becomes 2.
            if (map.get("entrance") != null) {
                newMap.put("entrance", (new Double(map.get("entrance").toString())).intValue());
            }
            newMap = getCoinMap(map, newMap);
            newMap = getCurrItemMap(map, newMap);
            // endlessplay_dungeon_id is reported only for the start and fail names, truncated to
            // Integer.
            if (name.equals("endlessplay_start") || name.equals("endlessplay_fail")) {
                if (map.get("endlessplay_dungeon_id") != null) {
                    newMap.put("endlessplay_dungeon_id", Double.valueOf(map.get("endlessplay_dungeon_id").toString()).intValue());
                }
            }

            // The empty branch leaves endlessplay_start without usage, points or revive keys.
            // Every other name, unknown ones included, takes the else branch.
            if (name.equals("endlessplay_start") ) {

            } else {
                // Use-item counters are added for every non-start name, endlessplay_pause and
                // endlessplay_continue included.
                newMap = getUseItemMap(map, newMap);

                // use_storegrid_times and nospace_times stay Double, matching trackDailyPuzzle and
                // trackLimit.
                if (map.get("use_storegrid_times") != null) {
                    newMap.put("use_storegrid_times", Double.valueOf(map.get("use_storegrid_times").toString()));
                }
                if (map.get("nospace_times") != null) {
                    newMap.put("nospace_times", Double.valueOf(map.get("nospace_times").toString()));
                }
                // In this method points are truncated to Integer, so 1530.0 becomes 1530. The
                // other methods here keep points as Double.
                if (map.get("current_points") != null) {
                    newMap.put("current_points", Double.valueOf(map.get("current_points").toString()).intValue());
                }
                if (map.get("highest_points") != null) {
                    newMap.put("highest_points", Double.valueOf(map.get("highest_points").toString()).intValue());
                }
                // is_highest_points is true only for "Y".
                if (map.get("is_highest_points") != null) {
                    newMap.put("is_highest_points", getBooleanValue(map.get("is_highest_points").toString()));
                }
                // endlessplay_revive skips is_revive and revive_type here, and every other
                // non-start name gets them.
                if (!name.equals("endlessplay_revive")) {
                    if (map.get("is_revive") != null) {
                        newMap.put("is_revive", getBooleanValue(map.get("is_revive").toString()));
                    }
                    if (map.get("revive_type") != null) {
                        newMap.put("revive_type", (new Double(map.get("revive_type").toString())).intValue());
                    }
                }
            }

            // pause_time is added only for endlessplay_pause, as a Double.
            if (name.equals("endlessplay_pause")) {
                if (map.get("pause_time") != null) {
                    newMap.put("pause_time", Double.valueOf(map.get("pause_time").toString()));
                }
            }

            // already_time is added only for endlessplay_continue.
            if (name.equals("endlessplay_continue")) {
                if (map.get("already_time") != null) {
                    newMap.put("already_time", Double.valueOf(map.get("already_time").toString()));
                }
            }

            // endlessplay_revive gets its flags and counters here. endless_highest_count stays a
            // Double in this method, while trackPay truncates the same key to Integer.
            if (name.equals("endlessplay_revive")) {
                if (map.get("is_special_treatment") != null) {
                    newMap.put("is_special_treatment", getBooleanValue(map.get("is_special_treatment").toString()));
                }
                if (map.get("is_ad_user") != null) {
                    newMap.put("is_ad_user", getBooleanValue(map.get("is_ad_user").toString()));
                }
                if (map.get("play_time") != null) {
                    newMap.put("play_time", Double.valueOf(map.get("play_time").toString()));
                }
                if (map.get("endless_highest_count") != null) {
                    newMap.put("endless_highest_count", Double.valueOf(map.get("endless_highest_count").toString()));
                }
            }

            // endlessplay_fail also passed the is_revive block above. The write in this block
            // reads the same source, so the value does not change.
            if (name.equals("endlessplay_fail")) {
                if (map.get("fail_type") != null) {
                    newMap.put("fail_type", (new Double(map.get("fail_type").toString())).intValue());
                }
                if (map.get("is_quit") != null) {
                    newMap.put("is_quit", getBooleanValue(map.get("is_quit").toString()));
                }
                if (map.get("is_revive") != null) {
                    newMap.put("is_revive", getBooleanValue(map.get("is_revive").toString()));
                }
                if (map.get("is_view_revivevideo") != null) {
                    newMap.put("is_view_revivevideo", getBooleanValue(map.get("is_view_revivevideo").toString()));
                }
                if (map.get("is_revive_coins") != null) {
                    newMap.put("is_revive_coins", getBooleanValue(map.get("is_revive_coins").toString()));
                }
                // revive_points and revive_time_extra are Doubles, so 2.5 stays 2.5.
                if (map.get("revive_points") != null) {
                    newMap.put("revive_points", Double.valueOf(map.get("revive_points").toString()));
                }
                if (map.get("revive_time_extra") != null) {
                    newMap.put("revive_time_extra", Double.valueOf(map.get("revive_time_extra").toString()));
                }
                if (map.get("endless_highest_count") != null) {
                    newMap.put("endless_highest_count", Double.valueOf(map.get("endless_highest_count").toString()));
                }
                if (map.get("endless_play_time") != null) {
                    newMap.put("endless_play_time", Double.valueOf(map.get("endless_play_time").toString()));
                }

                // The before-revive counters mirror the use-item and coin keys with a
                // _before_revive suffix, all kept as Double. They are separate keys, so they never
                // overwrite the unsuffixed values from getUseItemMap.
                if (map.get("use_refresh_tool_before_revive") != null) {
                    newMap.put("use_refresh_tool_before_revive", Double.valueOf(map.get("use_refresh_tool_before_revive").toString()));
                }
                if (map.get("use_refresh_ad_tool_before_revive") != null) {
                    newMap.put("use_refresh_ad_tool_before_revive", Double.valueOf(map.get("use_refresh_ad_tool_before_revive").toString()));
                }
                if (map.get("use_refresh_free_tool_before_revive") != null) {
                    newMap.put("use_refresh_free_tool_before_revive", Double.valueOf(map.get("use_refresh_free_tool_before_revive").toString()));
                }
                if (map.get("use_refresh_pay_tool_before_revive") != null) {
                    newMap.put("use_refresh_pay_tool_before_revive", Double.valueOf(map.get("use_refresh_pay_tool_before_revive").toString()));
                }
                if (map.get("use_rotate_tool_before_revive") != null) {
                    newMap.put("use_rotate_tool_before_revive", Double.valueOf(map.get("use_rotate_tool_before_revive").toString()));
                }
                if (map.get("use_rotate_ad_tool_before_revive") != null) {
                    newMap.put("use_rotate_ad_tool_before_revive", Double.valueOf(map.get("use_rotate_ad_tool_before_revive").toString()));
                }
                if (map.get("use_rotate_free_tool_before_revive") != null) {
                    newMap.put("use_rotate_free_tool_before_revive", Double.valueOf(map.get("use_rotate_free_tool_before_revive").toString()));
                }
                if (map.get("use_rotate_pay_tool_before_revive") != null) {
                    newMap.put("use_rotate_pay_tool_before_revive", Double.valueOf(map.get("use_rotate_pay_tool_before_revive").toString()));
                }
                // Unlike use_coin_nums from getCoinMap, which becomes an Integer, the suffixed
                // coin counts here stay Double.
                if (map.get("use_coin_nums_before_revive") != null) {
                    newMap.put("use_coin_nums_before_revive", Double.valueOf(map.get("use_coin_nums_before_revive").toString()));
                }
                if (map.get("use_free_coin_nums_before_revive") != null) {
                    newMap.put("use_free_coin_nums_before_revive", Double.valueOf(map.get("use_free_coin_nums_before_revive").toString()));
                }
                if (map.get("use_pay_coin_nums_before_revive") != null) {
                    newMap.put("use_pay_coin_nums_before_revive", Double.valueOf(map.get("use_pay_coin_nums_before_revive").toString()));
                }
                if (map.get("before_revive_comb3_time") != null) {
                    newMap.put("before_revive_comb3_time", Double.valueOf(map.get("before_revive_comb3_time").toString()));
                }
                if (map.get("before_revive_comb4_time") != null) {
                    newMap.put("before_revive_comb4_time", Double.valueOf(map.get("before_revive_comb4_time").toString()));
                }
                if (map.get("before_revive_comb5_time") != null) {
                    newMap.put("before_revive_comb5_time", Double.valueOf(map.get("before_revive_comb5_time").toString()));
                }
                if (map.get("before_revive_comb6_time") != null) {
                    newMap.put("before_revive_comb6_time", Double.valueOf(map.get("before_revive_comb6_time").toString()));
                }
                if (map.get("before_revive_comb_time_total") != null) {
                    newMap.put("before_revive_comb_time_total", Double.valueOf(map.get("before_revive_comb_time_total").toString()));
                }
                // The after-revive keys mirror the before-revive set with the _after_revive suffix
                // and use the same Double conversion.
                if (map.get("use_refresh_tool_after_revive") != null) {
                    newMap.put("use_refresh_tool_after_revive", Double.valueOf(map.get("use_refresh_tool_after_revive").toString()));
                }
                if (map.get("use_refresh_ad_tool_after_revive") != null) {
                    newMap.put("use_refresh_ad_tool_after_revive", Double.valueOf(map.get("use_refresh_ad_tool_after_revive").toString()));
                }
                if (map.get("use_refresh_free_tool_after_revive") != null) {
                    newMap.put("use_refresh_free_tool_after_revive", Double.valueOf(map.get("use_refresh_free_tool_after_revive").toString()));
                }
                if (map.get("use_refresh_pay_tool_after_revive") != null) {
                    newMap.put("use_refresh_pay_tool_after_revive", Double.valueOf(map.get("use_refresh_pay_tool_after_revive").toString()));
                }
                if (map.get("use_rotate_tool_after_revive") != null) {
                    newMap.put("use_rotate_tool_after_revive", Double.valueOf(map.get("use_rotate_tool_after_revive").toString()));
                }
                if (map.get("use_rotate_ad_tool_after_revive") != null) {
                    newMap.put("use_rotate_ad_tool_after_revive", Double.valueOf(map.get("use_rotate_ad_tool_after_revive").toString()));
                }
                if (map.get("use_rotate_free_tool_after_revive") != null) {
                    newMap.put("use_rotate_free_tool_after_revive", Double.valueOf(map.get("use_rotate_free_tool_after_revive").toString()));
                }
                if (map.get("use_rotate_pay_tool_after_revive") != null) {
                    newMap.put("use_rotate_pay_tool_after_revive", Double.valueOf(map.get("use_rotate_pay_tool_after_revive").toString()));
                }
                if (map.get("use_coin_nums_after_revive") != null) {
                    newMap.put("use_coin_nums_after_revive", Double.valueOf(map.get("use_coin_nums_after_revive").toString()));
                }
                if (map.get("use_free_coin_nums_after_revive") != null) {
                    newMap.put("use_free_coin_nums_after_revive", Double.valueOf(map.get("use_free_coin_nums_after_revive").toString()));
                }
                if (map.get("use_pay_coin_nums_after_revive") != null) {
                    newMap.put("use_pay_coin_nums_after_revive", Double.valueOf(map.get("use_pay_coin_nums_after_revive").toString()));
                }
                if (map.get("after_revive_comb3_time") != null) {
                    newMap.put("after_revive_comb3_time", Double.valueOf(map.get("after_revive_comb3_time").toString()));
                }
                if (map.get("after_revive_comb4_time") != null) {
                    newMap.put("after_revive_comb4_time", Double.valueOf(map.get("after_revive_comb4_time").toString()));
                }
                if (map.get("after_revive_comb5_time") != null) {
                    newMap.put("after_revive_comb5_time", Double.valueOf(map.get("after_revive_comb5_time").toString()));
                }
                if (map.get("after_revive_comb6_time") != null) {
                    newMap.put("after_revive_comb6_time", Double.valueOf(map.get("after_revive_comb6_time").toString()));
                }
                if (map.get("after_revive_comb_time_total") != null) {
                    newMap.put("after_revive_comb_time_total", Double.valueOf(map.get("after_revive_comb_time_total").toString()));
                }

                // revive_block_comb is a Double, and the four buy and pay flags that follow are
                // true only for "Y".
                if (map.get("revive_block_comb") != null) {
                    newMap.put("revive_block_comb", Double.valueOf(map.get("revive_block_comb").toString()));
                }
                if (map.get("is_buy_before_revive") != null) {
                    newMap.put("is_buy_before_revive", getBooleanValue(map.get("is_buy_before_revive").toString()));
                }
                if (map.get("is_pay_before_revive") != null) {
                    newMap.put("is_pay_before_revive", getBooleanValue(map.get("is_pay_before_revive").toString()));
                }
                if (map.get("is_buy_after_revive") != null) {
                    newMap.put("is_buy_after_revive", getBooleanValue(map.get("is_buy_after_revive").toString()));
                }
                if (map.get("is_pay_after_revive") != null) {
                    newMap.put("is_pay_after_revive", getBooleanValue(map.get("is_pay_after_revive").toString()));
                }
            }

            // There is no minimum field count here. Even a start event with an empty JSON object
            // sends an empty map.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports lucky-wheel events. Common stage, points and user keys come first. luckywheel_show
     * adds a price, and luckywheel_play adds spending and play counts. The event is sent only when
     * more than two fields were filled.
     */
    public static void trackSpin(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // enterway and the stage fields become Integers, so 1.0 becomes 1.
            if (map.get("enterway") != null) {
                newMap.put("enterway", (new Double(map.get("enterway").toString())).intValue());
            }
            if (map.get("stage_type") != null) {
                newMap.put("stage_type", (new Double(map.get("stage_type").toString())).intValue());
            }
            if (map.get("stage_id") != null) {
                newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
            }
            // The points fields stay Double, for example 800 becomes 800.0.
            if (map.get("current_points") != null) {
                newMap.put("current_points", new Double(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", new Double(map.get("highest_points").toString()));
            }
            if (map.get("user_value_attribute") != null) {
                newMap.put("user_value_attribute", (new Double(map.get("user_value_attribute").toString())).intValue());
            }
            // Both flags are true only for "Y". A present key with any other text still counts as
            // a filled field in the check below, because false is a non-null value.
            if (map.get("is_special_treatment") != null) {
                newMap.put("is_special_treatment", getBooleanValue(map.get("is_special_treatment").toString()));
            }
            if (map.get("is_ad_user") != null) {
                newMap.put("is_ad_user", getBooleanValue(map.get("is_ad_user").toString()));
            }

            // luckywheel_price is added only for luckywheel_show and kept as a Double.
            if (name.equals("luckywheel_show")) {
                if (map.get("luckywheel_price") != null) {
                    newMap.put("luckywheel_price", Double.valueOf(map.get("luckywheel_price").toString()));
                }
            }
            // luckywheel_play adds stay_time and the cost totals as Doubles, and pay_type and
            // play_count as Integers.
            if (name.equals("luckywheel_play")) {
                if (map.get("stay_time") != null) {
                    newMap.put("stay_time", Double.valueOf(map.get("stay_time").toString()));
                }
                if (map.get("pay_type") != null) {
                    newMap.put("pay_type", (new Double(map.get("pay_type").toString())).intValue());
                }
                if (map.get("play_count") != null) {
                    newMap.put("play_count", (new Double(map.get("play_count").toString())).intValue());
                }
                if (map.get("cost_total") != null) {
                    newMap.put("cost_total", Double.valueOf(map.get("cost_total").toString()));
                }
                if (map.get("cost_free") != null) {
                    newMap.put("cost_free", Double.valueOf(map.get("cost_free").toString()));
                }
                if (map.get("cost_pay") != null) {
                    newMap.put("cost_pay", Double.valueOf(map.get("cost_pay").toString()));
                }
            }

            int validValue = 0;
            // Counts entries with non-null values. Every put above is guarded by a non-null source
            // check and stores a converted, non-null object, so the count equals newMap.size().
            for (Object v: newMap.values()) {
                if (v != null) {
                    validValue++;
                }
            }

            // too few fields filled in: skip reporting
            if (validValue <= 2) {
                // With two or fewer fields, for example only stage_type and stage_id, the map is
                // printed to standard output and not sent. Adding current_points makes three
                // fields, and the event is sent.
                System.out.println(" jsonStr trackSpin newMap is null:" + newMap);
            } else {
                // Three or more filled fields reach the tracker with no further filtering.
                DataAcquisition.track(name, newMap);
            }
        } catch (Exception e){
            e.printStackTrace();
            // A conversion failure in any field also stops the send, so a bad luckywheel_price
            // drops the whole event rather than sending it without that key.
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports a resource change with one flat key set and no name branching. change_type,
     * resource_name and change_reason are text. The numeric counts are Doubles, so values 30, 100
     * and 70 are sent as 30.0, 100.0 and 70.0.
     */
    public static void trackResourceChange(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            if (map.get("stage_id") != null) {
                newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
            }
            if (map.get("stage_type") != null) {
                newMap.put("stage_type", (new Double(map.get("stage_type").toString())).intValue());
            }
            if (map.get("change_type") != null) {
                // change_type is text, while change_scence on the next key is truncated to
                // Integer.
                newMap.put("change_type", map.get("change_type").toString());
            }
            if (map.get("change_scence") != null) {
                newMap.put("change_scence", (new Double(map.get("change_scence").toString())).intValue());
            }
            if (map.get("resource_name") != null) {
                newMap.put("resource_name", map.get("resource_name").toString());
            }
            if (map.get("change_reason") != null) {
                newMap.put("change_reason", map.get("change_reason").toString());
            }
            // change_num, change_before and change_after are each taken as given; the code does
            // not check that they agree with each other.
            if (map.get("change_num") != null) {
                newMap.put("change_num", Double.valueOf(map.get("change_num").toString()));
            }
            if (map.get("change_before") != null) {
                newMap.put("change_before", Double.valueOf(map.get("change_before").toString()));
            }
            if (map.get("change_after") != null) {
                newMap.put("change_after", Double.valueOf(map.get("change_after").toString()));
            }
            if (map.get("current_points") != null) {
                newMap.put("current_points", new Double(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", new Double(map.get("highest_points").toString()));
            }
            if (map.get("restart_times") != null) {
                newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
            }
            if (map.get("fail_times") != null) {
                newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
            }

            // The event is sent even with an empty map when the JSON object has none of these
            // keys.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports chest events from flat keys plus the coin and current-item helpers, with no name
     * branching.
     */
    public static void trackBox(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();

            // chest_type_new, the scene fields, stage_id and reward_count are truncated to
            // Integer. reward_type stays text.
            if (map.get("chest_type_new") != null) {
                newMap.put("chest_type_new", (new Double(map.get("chest_type_new").toString())).intValue());
            }
            if (map.get("chest_scence") != null) {
                newMap.put("chest_scence", (new Double(map.get("chest_scence").toString())).intValue());
            }
            if (map.get("sub_scence") != null) {
                newMap.put("sub_scence", (new Double(map.get("sub_scence").toString())).intValue());
            }
            if (map.get("stage_id") != null) {
                newMap.put("stage_id", (new Double(map.get("stage_id").toString())).intValue());
            }
            if (map.get("reward_count") != null) {
                newMap.put("reward_count", (new Double(map.get("reward_count").toString())).intValue());
            }
            if (map.get("reward_type") != null) {
                // reward_type is text, so a numeric 3 would be sent as "3.0".
                newMap.put("reward_type", map.get("reward_type").toString());
            }
            if (map.get("current_points") != null) {
                newMap.put("current_points", new Double(map.get("current_points").toString()));
            }
            if (map.get("highest_points") != null) {
                newMap.put("highest_points", new Double(map.get("highest_points").toString()));
            }
            if (map.get("restart_times") != null) {
                newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
            }
            if (map.get("fail_times") != null) {
                newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
            }

            // The helpers run after the flat keys. No keys overlap, so the order leaves every
            // value intact.
            newMap = getCoinMap(map, newMap);
            newMap = getCurrItemMap(map, newMap);

            // Chest events have no minimum field count.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports limited-event activity. The exact name limitedevent gets only the type keys, the
     * entrance and the status. Every other name gets play context, coin and item fields. Every
     * name except limitedevent_puzzle_type_start also gets usage and streak fields, and the
     * success, quit and fail names add their timing keys.
     */
    public static void trackLimit(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();
            // Both type keys are text and are added for every name.
            if (map.get("limitedevent_type") != null) {
                newMap.put("limitedevent_type", map.get("limitedevent_type").toString());
            }
            if (map.get("limitedevent_puzzle_type") != null) {
                newMap.put("limitedevent_puzzle_type", map.get("limitedevent_puzzle_type").toString());
            }

            // Exact match. Only limitedevent uses limitedevent_entrance, and every other name
            // reads the plain entrance key.
            if (name.equals("limitedevent")) {
                if (map.get("limitedevent_entrance") != null) {
                    newMap.put("limitedevent_entrance", new Double(map.get("limitedevent_entrance").toString()).intValue());
                }
            }
            else {
                // entrance and dungeon_id become Integer, while limitedevent_dungeon_type stays
                // text.
                if (map.get("entrance") != null) {
                    newMap.put("entrance", new Double(map.get("entrance").toString()).intValue());
                }
                if (map.get("limitedevent_dungeon_type") != null) {
                    newMap.put("limitedevent_dungeon_type", map.get("limitedevent_dungeon_type").toString());
                }
                if (map.get("dungeon_id") != null) {
                    newMap.put("dungeon_id", new Double(map.get("dungeon_id").toString()).intValue());
                }
                if (map.get("restart_times") != null) {
                    newMap.put("restart_times", Double.valueOf(map.get("restart_times").toString()));
                }
                if (map.get("fail_times") != null) {
                    newMap.put("fail_times", Double.valueOf(map.get("fail_times").toString()));
                }

                // getCoinMap runs first and its returned map feeds getCurrItemMap. Both write to
                // the same instance, so this is the same as two calls in a row.
                newMap = getCurrItemMap(map, getCoinMap(map, newMap));

                if (!name.equals("limitedevent_puzzle_type_start")) {
                    // Use-item counters and play stats are added for every name that is neither
                    // limitedevent nor limitedevent_puzzle_type_start.
                    newMap = getUseItemMap(map, newMap);

                    if (map.get("use_storegrid_times") != null) {
                        newMap.put("use_storegrid_times", Double.valueOf(map.get("use_storegrid_times").toString()));
                    }
                    if (map.get("nospace_times") != null) {
                        newMap.put("nospace_times", Double.valueOf(map.get("nospace_times").toString()));
                    }
                    // The streak counts and revive_type are truncated to Integer, and is_revive is
                    // true only for "Y".
                    if (map.get("continue_win") != null) {
                        newMap.put("continue_win", Double.valueOf(map.get("continue_win").toString()).intValue());
                    }
                    if (map.get("continue_fail") != null) {
                        newMap.put("continue_fail", Double.valueOf(map.get("continue_fail").toString()).intValue());
                    }
                    if (map.get("is_revive") != null) {
                        newMap.put("is_revive", getBooleanValue(map.get("is_revive").toString()));
                    }
                    if (map.get("revive_type") != null) {
                        newMap.put("revive_type", Double.valueOf(map.get("revive_type").toString()).intValue());
                    }
                }
            }

            // Each of these three blocks matches one exact name string and adds its timing key as
            // a Double. fail_type is truncated to Integer.
            if (name.equals("limitedevent_puzzle_type_success")) {
                if (map.get("time_success") != null) {
                    newMap.put("time_success", Double.valueOf(map.get("time_success").toString()));
                }
            }
            if (name.equals("limitedevent_puzzle_type__quit")) {
                if (map.get("time_quit") != null) {
                    newMap.put("time_quit", Double.valueOf(map.get("time_quit").toString()));
                }
            }
            if (name.equals("limitedevent_puzzle_type__fail")) {
                if (map.get("fail_type") != null) {
                    newMap.put("fail_type", Double.valueOf(map.get("fail_type").toString()).intValue());
                }
                if (map.get("time_fail") != null) {
                    newMap.put("time_fail", Double.valueOf(map.get("time_fail").toString()));
                }
            }

            // limitedevent_status is added for every name, truncated to Integer, so 1.0 becomes 1.
            if (map.get("limitedevent_status") != null) {
                newMap.put("limitedevent_status", Double.valueOf(map.get("limitedevent_status").toString()).intValue());
            }

            // Sent without a minimum field count, so limitedevent with an empty JSON object sends
            // an empty map.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports ranking events. Every name gets entrance. ranking_sign_in adds the profile keys, and
     * every other name adds the ranking type and points.
     */
    public static void trackRankList(String name, String value) {
        if (name == null || value == null) { return; }
        try {
            Map map = new Gson().fromJson(value, HashMap.class);
            Map newMap = new HashMap();

            if (map.get("entrance") != null) {
                newMap.put("entrance", (new Double(map.get("entrance").toString())).intValue());
            }

            // Exact match. Any other name, unknown ones included, takes the ranking branch.
            if (name.equals("ranking_sign_in")) {
                if (map.get("icon_type") != null) {
                    newMap.put("icon_type", (new Double(map.get("icon_type").toString())).intValue());
                }
                if (map.get("avatar_id") != null) {
                    newMap.put("avatar_id", (new Double(map.get("avatar_id").toString())).intValue());
                }
                if (map.get("user_name") != null) {
                    // user_name is copied as text.
                    newMap.put("user_name", map.get("user_name").toString());
                }
            }
            else {
                // ranking_type is an Integer, the points stay Double, and is_highest_points is
                // true only for "Y".
                if (map.get("ranking_type") != null) {
                    newMap.put("ranking_type", (new Double(map.get("ranking_type").toString())).intValue());
                }
                if (map.get("highest_points") != null) {
                    newMap.put("highest_points", new Double(map.get("highest_points").toString()));
                }
                if (map.get("current_points") != null) {
                    newMap.put("current_points", new Double(map.get("current_points").toString()));
                }
                if (map.get("is_highest_points") != null) {
                    newMap.put("is_highest_points", getBooleanValue(map.get("is_highest_points").toString()));
                }
            }

            // An empty map is sent when none of the keys are present.
            DataAcquisition.track(name, newMap);
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Parses value and then ignores the result, so nothing is tracked. The only effect that can be
     * seen is a LogUtils error line when the text does not parse into a map.
     */
    public static void jsonStr(String name, String value) {
        if (name == null || value == null) { return; }
        try{
            Map map = new Gson().fromJson(value, HashMap.class);

        } catch (Exception e){
            // No stack trace is printed here, unlike the track methods.
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports an event whose payload is at most one key/value pair given as plain text. Only key
     * has to be non-null. A null or empty value still sends the event, with an empty map.
     */
    public static void trackEvent(String key, String value) {
        if (key == null) { return; }
        try{
            Map newMap = new HashMap();
            // value is expected as "param-value"
            if (value != null && value.length() > 0) {
                // split treats "-" as a plain character and drops trailing empty parts. "level-5"
                // gives ["level","5"]. "a-b-c" gives three parts and "level-" gives one, so both
                // of those send an empty map.
                String[] arr = value.split("-");
                if (arr.length == 2) {
                    // Both parts stay strings, so "level-5" sends level="5", with no conversion to
                    // a number.
                    newMap.put(arr[0], arr[1]);
                }
            }
            // Sent whether or not the pair was accepted, so a malformed value still produces an
            // event with no properties.
            DataAcquisition.track(key, newMap);
        } catch (Exception e){
            // Only the message is logged here; no stack trace is printed.
            LogUtils.e("trackEvent2 error" + e.getMessage());
        }
    }

}
