/*
 * Turns '#'-joined field strings from the game layer into key-value maps and hands them to the
 * DataAcquisition SDK, one static method per event family. Most methods null-check their inputs,
 * split the string, read fields by slot, turn empty numeric fields into 0 or leave them out, and
 * map exact Y/N flags to booleans. Each one then makes one or more DataAcquisition calls: track
 * for events, and userSet, userSetOnce or userAdd for user properties. Shared state is limited:
 * trackUserABtestSet keeps a per-group end counter in DataMng, and trackUserSetOnce reads the
 * Adjust attribution and id.
 */
package org.cocos2dx.javascript.event;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.zenratra.sdk.dataacqu.DataAcquisition;
import com.zenratra.utils.LogUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.util.DataMng;

/**
 * Every track method takes a '#'-joined field string and indexes the parts by position, so a
 * field's meaning is fixed by its slot. Where empty fields are checked, split keeps trailing empty
 * strings ("5#Y##" gives four parts). Any index past the end throws, the catch only logs, and no
 * event is passed on. The same applies when Integer.valueOf gets a non-number or a value outside
 * int range.
 */
public class EasManager {

    /**
     * Parses the JSON text with Gson into a raw HashMap and prints it. Nothing is passed to
     * DataAcquisition here. With HashMap.class, Gson builds nested objects as maps and JSON
     * numbers as Double, so {"a":1} prints as {a=1.0}. Malformed JSON throws inside the try and is
     * only logged.
     */
    public static void jsonStr(String eventId,String json){
        if(eventId == null || json == null){
            return;
        }
        try {
            HashMap newMap = new Gson().fromJson(json, HashMap.class);
            System.out.println(" jsonStr newMap:" + newMap);

        } catch (Exception e) {
            LogUtils.e("jsonStr error" + e.getMessage());
        }
    }
    /**
     * Builds a shop-entry event from up to four fields: entry path, ad flag, item name and price.
     */
    public static void trackStore(String eventId,String eventParam) {
        if(eventId == null || eventParam == null){
            return;
        }
        // At least two fields are needed. The item name in slot 2 and the price in slot 3 are
        // optional.
        String[] split = eventParam.split("#", -1);
        if(split.length <= 1 ){
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            // An empty entry path is left out instead of being sent as an empty string, so the key
            // may be missing from the map.
            if(!split[0].equals("")){
                params.put("enter", split[0]); //进入商店途径
            }

            if(split[1] != null ){
                // Only the exact strings Y and N set is_view_ad. Any other value, including
                // lowercase y or an empty field, leaves the key out rather than defaulting to
                // false.
                if(split[1].equals("Y")){
                    params.put("is_view_ad", true); //是否观看广告
                }else if(split[1].equals("N")){
                    params.put("is_view_ad", false); //是否观看广告
                }
            }
            if(split.length > 2 && !split[2].equals("")){
                params.put("item_name", split[2]); //商品名称
            }
            if(split.length > 3 && !split[3].equals("")){
                // The price must be a whole number, so "4.99" makes Integer.valueOf throw and the
                // whole event is dropped, not just the price. For example "home#Y#gem#" splits
                // into four parts with an empty last one, so it sends enter, is_view_ad and
                // item_name but no price.
                params.put("item_price", Integer.valueOf(split[3])); //商品定价
            }
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackLevels error" + e.getMessage());
        }


    }

    // endless
    public static void trackEndless(String eventId,String eventParam) {
        //    `current_refresh_tool` 当前刷新道具数量 int
        //    `current_rotate_tool` 当前旋转道具数量 int
        //    `current_coins` 当前金币情况 int
        //    `current_points` 当前三方的分数 int
        //    `is_view_ad` 是否看广告 bit
        //    `is_highest_points` 是否平历史新高 bit
        //    `start_time` 开始时间
        //    `pause_time` 暂停时间
        //    `end_time` 结束时间
        //    `revive_time ` 复活时间
        //    `use_coin_nums` 复活花费金币 int
        //    `endlessplay_dungeon_id` 无尽玩法关卡 int
        //    `is_revive_coins` 是否为花费金币复活 bit
        //    `is_view_revivevideo` 用户是否观看复活视频 bit
        //    `is_quit` 是否退出 bit
        //    `dungeon_guide_pop_time` 提示弹出时间 int
        //    `dungeon_guide_click_time` 提示点击次数 int
        //区分开始，暂停，复活，结束事件

        if(eventId == null || eventParam == null){
            return;
        }
        // Slots 0 to 3 are read after the branch for every eventId, so any call with fewer than
        // four fields throws into the catch. The length check below only turns away a single-field
        // input.
        String[] split = eventParam.split("#", -1);
        if(split.length <= 1 ){
            return;
        }
        try {

            Map<String, Object> param = new HashMap<>();
            // The eventId first picks the event-specific fields. The inventory and score fields
            // after this branch are added for every eventId, including ids that match no branch.
            if(eventId.equals("endlessplay_start")){
                param.put("start_time",System.currentTimeMillis());
                // A start call parses slot 6 as the level, so it needs at least seven fields. An
                // empty slot 6 throws rather than being skipped, because Integer.valueOf("")
                // fails.
                if(split[6] != null){
                    param.put("endlessplay_dungeon_id",Integer.valueOf(split[6]));
                }
                param.put("start_time",System.currentTimeMillis());
            }else if(eventId.equals("endlessplay_pause")){
                param.put("pause_time",System.currentTimeMillis());
                // On pause, slot 5 is a coin count and must be an integer. This is why the Y/N ad
                // check further down skips pause events.
                param.put("use_coin_nums",Integer.valueOf(split[5]));
            }else if(eventId.equals("endlessplay_continue")){
                // A continue event adds only its timestamp here. Its slot 5 is read later as the
                // Y/N ad flag.
                param.put("revive_time",System.currentTimeMillis());
            }else if(eventId.equals("endlessplay_fail")){
                // The result fields are added only when at least nine fields arrive. With fewer,
                // the fail event still carries end_time and the shared inventory fields.
                param.put("end_time",System.currentTimeMillis());
                if(split.length >= 9 ){
                    param.put("endless_play_time", Integer.valueOf(split[5])); //无尽结算界面停留总时长
                    param.put("endlessplay_dungeon_id", Integer.valueOf(split[6])); //无尽玩法关卡
                    // Slot 7 encodes how the player revived: 0 means neither way, 1 means by video
                    // and 2 means by coins. Any other value, including an empty field, leaves both
                    // keys out.
                    if(split[7].equals("0")){
                        param.put("is_revive_coins", false);
                        param.put("is_view_revivevideo", false);
                    }else if(split[7].equals("1")){
                        param.put("is_revive_coins", false);
                        param.put("is_view_revivevideo", true);
                    }else if(split[7].equals("2")){
                        param.put("is_revive_coins", true);
                        param.put("is_view_revivevideo", false);
                    }
                    // Any slot 8 value other than exactly "0", including an empty string, is sent
                    // as is_quit true.
                    if(split[8].equals("0")){
                        param.put("is_quit", false); //是否退出
                    }else{
                        param.put("is_quit", true); //是否退出
                    }
                    if(split.length > 9 ){
                        param.put("use_refresh_tool", Integer.valueOf(split[9])); //使用刷新道具
                    }
                    if(split.length > 10 ){
                        param.put("use_rotate_tool", Integer.valueOf(split[10])); //使用旋转道具
                    }
                    // use_coin_nums is added only when exactly twelve fields arrive, so a
                    // thirteenth field drops it. For example "1#2#30#400#N#60#5#1#0#3#2#50" sends
                    // endless_play_time 60, level 5, is_view_revivevideo true, is_quit false,
                    // use_refresh_tool 3, use_rotate_tool 2 and use_coin_nums 50.
                    if(split.length == 12 && !split[11].equals("") ){
                        param.put("use_coin_nums", Integer.valueOf(split[11])); //复活花费金币
                    }
                }
            }else if(eventId.equals("enter_chest_activity") && split.length > 6){
                param.put("reward_type", split[6]); //宝箱奖励类型
            }else if(eventId.equals("enter_chest_activity") && split.length == 6 && split[5] != null){
                param.put("endlessplay_revive", Integer.valueOf(split[5]));
            }


            // Slot 0 feeds current_rotate_tool and slot 1 feeds current_refresh_tool. Empty
            // inventory counts default to 0.
            if(split[0].equals("")){
                param.put("current_rotate_tool",0); //当前旋转道具 int
            }else{
                param.put("current_rotate_tool",Integer.valueOf(split[0])); //当前旋转道具
            }
            if(split[1].equals("")){
                param.put("current_refresh_tool",0); //当前刷新道具 int
            }else{
                param.put("current_refresh_tool",Integer.valueOf(split[1])); //当前刷新道具
            }

            if(split[2].equals("")){
                param.put("current_coins",0); //当前金币 int
            }else{
                param.put("current_coins",Integer.valueOf(split[2])); //当前金币
            }

            // An empty score in slot 3 is left out instead of becoming 0, unlike the three counts
            // above.
            if(!split[3].equals("")){
                param.put("current_points",Integer.valueOf(split[3])); //当前分数
            }
            // is_highest_points comes only from an exact Y or N in slot 4. Other values leave the
            // key out.
            if(split.length >= 5 && !split[4].equals("")){
                if(split[4].equals("Y")){
                    param.put("is_highest_points", true); //是否平历史新高 bit
                }else if(split[4].equals("N")){
                    param.put("is_highest_points", false); //是否平历史新高 bit
                }
            }

            // Fail and pause events read slot 5 as a number, so only the other events read slot 5
            // as the Y/N ad flag.
            if(!eventId.equals("endlessplay_fail") && !eventId.equals("endlessplay_pause")){
                if(split.length >= 6  && split[5] != null ){
                    if(split[5].equals("Y")){
                        param.put("is_view_ad", true); //是否看广告 bit
                    }else if(split[5].equals("N")){
                        param.put("is_view_ad", false); //是否看广告 bit
                    }
                }
                if(split.length >= 8  && split[7] != null ){
                    // The guide keys carry the constant 1 as soon as the field count reaches eight
                    // or nine. The contents of slots 7 and 8 are not read here.
                    param.put("dungeon_guide_pop_time", 1); //提示弹出时间 int
                }
                if(split.length >= 9  && split[8] != null ){
                    param.put("dungeon_guide_click_time", 1); //提示点击次数 int
                }
            }
            DataAcquisition.track(eventId, param);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }




    public static String PUZZLE_0 = "0";
    public static String PUZZLE_1 = "1";
    public static String PUZZLE_2 = "2";
    public static String PUZZLE_SUBTYPE_PUZZLE = "puzzle";
    public static String PUZZLE_SUBTYPE_IQ = "iq";

    //关卡事件
    public static void trackLevels(String eventId, String eventParam) {

        if(eventId == null || eventParam == null){
            return;
        }
        // Slots 0 to 9 are read without length checks, so a level event needs at least ten fields.
        // Only slot 10 is optional.
        String[] split = eventParam.split("#", -1);
        if(split.length <= 1 ){
            return;
        }
        try {

            Map<String, Object> params = new HashMap<>();
            // The level id is required. An empty or non-numeric slot 0 throws and drops the event,
            // unlike the count fields below, which default to 0.
            params.put("dungeon_id", Integer.valueOf(split[0])); //关卡id int
            // Type 3 is sent as "2". Every other type passes through unchanged, so dungeon_type is
            // a string on both paths.
            if(split[1].equals("3")){
                params.put("dungeon_type", "2"); //类型3按2上报
            }else{
                params.put("dungeon_type", split[1]); //关卡类型
            }
            params.put("dungeon_sub_type", split[2]); //难度
            // Any slot 3 value other than exactly Y, including an empty string, sends
            // dungeon_chest false. The flags in slots 7 to 9 behave differently: they are left out
            // unless they are exactly Y or N.
            if(split[3].equals("Y")){
                //是否需要打开宝箱
                params.put("dungeon_chest", true); //dungeon_chest
            }else{
                params.put("dungeon_chest", false); //dungeon_chest
            }
            if(split[4].equals("")){
                params.put("current_coins", 0); //当前金币
            }else{
                params.put("current_coins", Integer.valueOf(split[4])); //当前金币
            }
            if(split[5].equals("")){
                params.put("restart_times", 0); //restart_times int
            }else{
                params.put("restart_times", Integer.valueOf(split[5])); //重开次数
            }
            if(split[6].equals("")){
                params.put("fail_times", 0); //fail_times int
            }else{
                params.put("fail_times", Integer.valueOf(split[6])); //失败次数
            }
            if(split[7] != null ){
                if(split[7].equals("Y")){
                    params.put("is_view_ad", true); //是否看广告 bit
                }else if(split[7].equals("N")){
                    params.put("is_view_ad", false); //是否看广告 bit
                }
            }

            if(split[8] != null ){
                if(split[8].equals("Y")){
                    params.put("use_tips", true); //是否用图片提示 bit
                }else if(split[8].equals("N")){
                    params.put("use_tips", false); //是否用图片提示 bit
                }
            }
            if(split[9] != null ){
                if(split[9].equals("Y")){
                    params.put("use_coin_tips", true); //是否用金币提示 bit
                }else if(split[9].equals("N")){
                    params.put("use_coin_tips", false); //是否用金币提示 bit
                }
            }

            // use_coin_nums needs exactly eleven fields and a non-empty last field. For example
            // "12#1#easy#Y#300#0#2#N#Y#N#40" sends dungeon_type "1", dungeon_chest true,
            // current_coins 300 and use_coin_nums 40. Adding a twelfth field would drop
            // use_coin_nums.
            if(split.length == 11  && !split[10].equals("") ) {
                params.put("use_coin_nums", Integer.valueOf(split[10])); //使用金币数量
            }
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackLevels error levelMaps" + e.getMessage());
        }
    }



    //下一关
    public static void trackNextLevels(String eventId, String eventParam) {

        if(eventId == null || eventParam == null){
            return;
        }
        // Five fields are read by position, so fewer than five throw into the catch, and extra
        // fields are ignored.
        String[] split = eventParam.split("#", -1);
        if(split.length <= 1 ){
            return;
        }
        try {

            Map<String, Object> params = new HashMap<>();
            params.put("dungeon_id", Integer.valueOf(split[0])); //关卡id int
            // Type 3 is sent as "2", the same remap used by the level, level-box and payment
            // events.
            if(split[1].equals("3")){
                params.put("dungeon_type", "2"); //类型3按2上报
            }else{
                params.put("dungeon_type", split[1]); //关卡类型
            }
            params.put("dungeon_sub_type", split[2]); //难度
            // Empty win and loss streaks default to 0, while a non-numeric streak throws and drops
            // the event.
            if(split[3].equals("")){
                params.put("continue_win", 0); //连胜次数
            }else{
                params.put("continue_win", Integer.valueOf(split[3])); //连胜次数
            }
            if(split[4].equals("")){
                params.put("continue_fail", 0); //连输次数
            }else{
                params.put("continue_fail", Integer.valueOf(split[4])); //连输次数
            }
            // challenge_type is fixed to puzzle here, while trackLimitNextLevels sends limit. The
            // two events share a shape and are told apart by this value.
            params.put("challenge_type", "puzzle"); //挑战类型
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }


    // 玩法活动通用
    public static void trackLimitEvent(String eventId, String eventParam) {
        //     {`limitedevent_type` 活动类型
        //    `limitedevent_puzzle_type` 活动具体玩法
        //    `limitedevent_type_show` 当日是否未点击过
        //    `limitedevent_type_click` 当日是否点击过
        //  活动如果有多个类型，需要多次发送，原因是有新标，点击一次就失效，统计单个活动玩法类型所以需要多次发送
        // }
        if(eventId == null || eventParam == null){
            return;
        }
        // Four fields are read, so a three-field input throws at slot 3 after the other values are
        // parsed, and nothing is sent.
        String[] split = eventParam.split("#", -1);
        if(split.length <= 1 ){
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();

            // The activity type is sent as given, even when empty.
            params.put("limitedevent_type", split[0]); //活动类型
            // The show and click values are sent as ints, 0 when empty. A non-number such as Y
            // throws.
            if(split[1].equals("")){
                params.put("limitedevent_type_show", 0); //当日是否未点击过 int
            }else{
                params.put("limitedevent_type_show", Integer.valueOf(split[1])); //是否显示new
            }
            if(split[2].equals("")){
                params.put("limitedevent_type_click", 0); //当日是否点击过 int
            }else{
                params.put("limitedevent_type_click", Integer.valueOf(split[2])); //是否点击new
            }

            params.put("limitedevent_puzzle_type", split[3]); //活动玩法类型 string
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackLimitEvent error" + e.getMessage());
        }
    }

    //解锁打开方式动画
    public static void trackOpenEvent(String eventId, String eventParam) {

        if(eventId == null || eventParam == null){
            return;
        }
        // Unlike most methods here, this split drops trailing empty fields. "tip#" gives one part
        // and returns at the length check. "tip#3#" gives two parts, which is enough for the enter
        // event but throws at slot 2 for any other eventId.
        String[] split = eventParam.split("#");
        if(split.length <= 1 ){
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();

            // The pop-up enter event reads two fields, and every other eventId reads three. All
            // values are sent as strings without parsing.
            if("pop-up_guide_enter".equals(eventId)){
                params.put("guide_type", split[0]);//提示类型
                params.put("enterway", split[1]);//进入途径
            }else{
                params.put("guide_type", split[0]); //提示类型
                params.put("guide_times", split[1]); //提示次数
                params.put("guide_clickway", split[2]);//点击内容
            }

            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackOpenEvent error" + e.getMessage());
        }
    }

    /**
     * 无参数事件
     */
    public static void trackEvent(String eventId) {
        if (eventId == null) {
            return;
        }
        try {
            // An empty map is passed instead of null, so the event call carries no properties.
            Map<String, Object> params = new HashMap<>();
            DataAcquisition.track(eventId, params);
        } catch (Exception e) {
            LogUtils.e("trackEvent error" + e.getMessage());
        }
    }

    /**
     * 单个键值对事件，参数格式 key-value
     */
    public static void trackEvent2(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        try {
            // Splits on '-' instead of '#' and uses only the first two parts. "mode-easy" sends
            // {mode: easy}, "a-b-c" drops c, and a value that itself contains '-' is cut at it.
            // "k-" splits to one part, because trailing empties are dropped, and throws at index
            // 1.
            String[] split = eventParam.split("-");
            Map<String, Object> params = new HashMap<>();
            params.put(split[0], split[1]);
            DataAcquisition.track(eventId, params);
        } catch (Exception e) {
            LogUtils.e("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * 物品变动
     */
    public static void trackItemEvent(String eventId, String eventParam) {
        //    `resource_id` 物品id
        //    `resource_name` 物品名字
        //    `change_type` 变动类型 减少为"-",增加为"+",刷新为"刷新",旋转为"旋转"，购买为"购买",继承为"继承";
        //    `change_num` 物品变动数量
        //    `change_before` 变动前当前物品拥有数量
        //    `change_after`  变动后当前物品拥有数量
        //    `change_reason` 变动原因 例如免广告1天，商店，supply提供，小关卡完成，每日挑战，三消挑战,限时活动，转关卡箱子，转关卡箱子并获得通用宝箱，把体力转成金币
        //    `dungeon_id` 关卡id
        //     `coin_change_type` 金币使用类型 R：红包  W：金币
        // }
        if (eventId == null || eventParam == null) {
            return;
        }
        // This split drops trailing empty fields and the first seven slots are required. An empty
        // change_reason at the end, as in "1#coin#+#5#10#15#", leaves six parts and throws at slot
        // 6, so nothing is sent.
        String[] split = eventParam.split("#");
        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("resource_id", split[0]); //物品ID
            params.put("resource_name", split[1]); //物品名称

            params.put("change_type", split[2]); //变动类型
            // The three counts are parsed as int. Signed text such as -5 is accepted, but 5.0 or
            // an empty field throws.
            params.put("change_num", Integer.valueOf(split[3])); //变动数量
            params.put("change_before", Integer.valueOf(split[4])); //变动前拥有数量
            params.put("change_after", Integer.valueOf(split[5])); //变动后拥有数量
            params.put("change_reason", split[6]); //变动原因
            // A level id of "0" means no level and is left out. Any other eighth field must parse
            // as an int.
            if(split.length > 7 && split[7] != null && !split[7].equals("0")){
                params.put("dungeon_id", Integer.valueOf(split[7])); //关卡id int
            }
            // coin_change_type is sent as given when a ninth field is present.
            if(split.length > 8 && split[8] != null){
                params.put("coin_change_type", split[8]); //金币使用类型
            }
            System.out.println("trackItemEvent levelMaps:" + params);
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackItemEvent error" + e.getMessage());
        }
    }

    /**
     * 语言
     */
    public static void trackLanguageEvent(String eventId, String eventParam) {
        // Only eventId is checked. eventParam is stored whole as after_language, so a null value
        // is put into the map as null.
        if (eventId == null) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("after_language", eventParam);
            DataAcquisition.track(eventId, params);
        } catch (Exception e) {
            LogUtils.e("trackLanguageEvent error" + e.getMessage());
        }
    }

    public static void trackAdEvent(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        // This split drops trailing empties, so the length check only catches inputs made of '#'
        // alone, such as "##", which give no parts. An empty string gives one empty part, and the
        // map sent may then be empty.
        String[] split = eventParam.split("#");
        if (split.length <= 0) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            if (!split[0].equals("")) {
                params.put("view_reason", split[0]); //原因
            }
            // A duration that is empty or "0" is left out. Otherwise the same int goes under both
            // ad_time and ad_duration. For example "revive#15#Y" sends view_reason revive, both
            // durations 15 and view_complete true.
            if (split.length>=2&&!split[1].equals("") && !split[1].equals("0")) {
                params.put("ad_time", Integer.valueOf(split[1])); //时长
                params.put("ad_duration", Integer.valueOf(split[1])); //时长
            }
            if (split.length > 2 && split[2] != null) {
                if (split[2].equals("Y")) {
                    params.put("view_complete", true);//是否看完
                } else if (split[2].equals("N")) {
                    params.put("view_complete", false);//是否看完
                }
            }
            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }


    /**
     * eventId is not checked, and a null eventParam only leaves out test_id. The map goes to DataAcquisition.userSetOnce
     * instead of being sent under an event name.
     */
    public static void trackUserSetOnce(String eventId, String eventParam) {

        try {

            //渠道参数
            AdjustAttribution attr = com.adjust.sdk.Adjust.getAttribution();
            // HH is the 24-hour field and the pattern uses the device's default time zone, so a
            // send at 2:05:09 p.m. local time is stored as 14:05:09.
            Map<String, Object> params = new HashMap<>();

            //首次登录时间: 发送事件时的时间（不是登录时间）
            params.put("first_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));


            params.put("adjust_id", Adjust.getAdid()); //adjustID
            // With no attribution, network and campaign are left out while adjust_id and the time
            // are still put in the map.
            if (attr != null){
                params.put("network", attr.network); //渠道
                params.put("campaign", attr.campaign);//计划ID
            }
            if(eventParam != null){
                params.put("test_id", eventParam);//ab 测试
            }

            DataAcquisition.userSetOnce(params);

        } catch (Exception e) {
            LogUtils.e("trackUserSetOnce error" + e.getMessage());
        }
    }


    //玩法统计
    public static void trackUserSet(String eventId, String eventParam) {
        //登出时上报当前状态，其余事件上报累计数据


        if (eventId == null || eventParam == null) {
            return;
        }
        String[] split = eventParam.split("#", -1);
        if (split.length <= 0) {
            return;
        }
        try {

            Map<String, Object> params = new HashMap<>();
            // "logout" sends a state snapshot through DataAcquisition.userSet and "coin" sends a running total
            // through DataAcquisition.userAdd. Every other eventId goes through DataAcquisition.userSet, with an empty map if the id
            // matches none of the names below.
            if (eventId.equals("logout")) {
                //登出
                if (split[0] != null) {
                    // Slots 0 to 6 are read by position, so a logout input with fewer than seven
                    // fields throws into the catch. The last login time stays a string, while the
                    // counts become ints and default to 0 when empty.
                    params.put("last_login_time", split[0]); //上次登录时间
                }
                if (split[1].equals("")) {
                    params.put("current_coins", 0); //金币数量
                } else {
                    params.put("current_coins", Integer.valueOf(split[1])); //当前金币
                }
                if (split[2].equals("")) {
                    params.put("current_refresh_tool", 0); //当前刷新道具
                } else {
                    params.put("current_refresh_tool", Integer.valueOf(split[2]));
                }
                if (split[3].equals("")) {
                    params.put("current_rotate_tool", 0); //当前旋转道具
                } else {
                    params.put("current_rotate_tool", Integer.valueOf(split[3]));
                }
                if (split[4].equals("")) {
                    params.put("current_points", 0); //当前分数
                } else {
                    params.put("current_points", Integer.valueOf(split[4]));
                }
                if (split[5].equals("")) {
                    params.put("current_highest_points", 0); //当前最高分数
                } else {
                    params.put("current_highest_points", Integer.valueOf(split[5]));
                }
                if (split[6].equals("")) {
                    params.put("current_dungeon", 0); //当前关卡
                } else {
                    params.put("current_dungeon", Integer.valueOf(split[6]));
                }
                // With an eighth field, only exactly Y sends isuse_tool true. Anything else,
                // including an empty field, sends false.
                if (split.length > 7 && split[7] != null) {
                    if ("Y".equals(split[7])) {
                        params.put("isuse_tool", true);
                    } else {
                        params.put("isuse_tool", false);
                    }
                }
//            `last_login_time` 上次登录时间
//            `current_coins` 当前金币
//            `current_refresh_tool` 当前刷新道具
//            `current_rotate_tool` 当前旋转道具
//            `current_points` 当前三方分数
//            `current_highest_points` 当前历史最高分数
//            `current_dungeon` 当前关卡ID
//            `isuse_tool` 游戏过程中使用过道具
                DataAcquisition.userSet(params);
            } else if (eventId.equals("coin")) {
                // The coin total is sent to userAdd as the raw string without parsing, so "50"
                // stays the text "50".
                params.put("total_coins", split[0]); //累计获得金币
                DataAcquisition.userAdd(params);
            }else {
                // refresh and rotate read two fields and throw at slot 1 when only one is given.
                // The other names read slot 0 only, and every value in this branch stays a string.
                if(eventId.equals("refresh")){
                    params.put("total_refresh_tool", split[0]); //累计获得刷新道具
                    params.put("use_refresh_tool",split[1]); //累计使用刷新道具
                }
                if(eventId.equals("rotate")){
                    params.put("total_rotate_tool", split[0]); //累计获得旋转道具
                    params.put("use_rotate_tool",split[1]); //累计使用旋转道具
                }
                if(eventId.equals("watchAd")){
                    params.put("total_video_watch", split[0]); //累计观看广告次数
                }
                if(eventId.equals("continueAd")){
                    params.put("total_revivevideo_watch", split[0]); //累计观看复活视频次数
                }
                if(eventId.equals("endless")){
                    params.put("total_endlesspaly", split[0]); //累计开始无尽
                }
             DataAcquisition.userSet(params);
            }
        } catch (Exception e) {
            LogUtils.e("trackUserSetOnce error" + e.getMessage());
        }
    }

    public static void trackStartDailyEvent(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        // Three fields are read. Each empty field defaults to 0, and a non-number drops the event.
        // For example "7##1" sends daliy_id 7, restart_times 0 and fail_times 1.
        String[] split = eventParam.split("#", -1);
        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            if(split[0].equals("")){
                params.put("daliy_id", 0);// int　挑战ID
            }else{
                params.put("daliy_id", Integer.valueOf(split[0]));
            }
            if(split[1].equals("")){
                params.put("restart_times", 0);
            }else{
                params.put("restart_times", Integer.valueOf(split[1]));
            }
            if(split[2].equals("")){
                params.put("fail_times", 0);
            }else{
                params.put("fail_times", Integer.valueOf(split[2]));
            }

            System.out.println("trackStartDailyEvent levelMaps:" + params);

            DataAcquisition.track(eventId, params);

        } catch (Exception e) {
            LogUtils.e("trackStartDailyEvent error" + e.getMessage());
        }
    }

    public static void trackDailyEvent(String eventId, String eventParam) {
        //    `use_refresh_time` 本次使用刷新次数
        //    `use_rotate_time` 本次使用旋转次数
        //    `current_refresh_tool` 当前刷新道具
        //    `current_rotate_tool` 当前旋转道具
        //    `use_storegrid_times` 挪动商店次数
        //    `nospace_times` 当前手持区域空间不足
        //    `daliy_id` ID
        //    `restart_times` 当前挑战重开次数
        //    `fail_times` 当前挑战失败次数
        //    `current_coins` 当前金币数量
        //    `use_coin_nums` 金币提示使用次数
        // }
        if (eventId == null || eventParam == null) {
            return;
        }

        // All eleven slots, 0 to 10, are required and parsed as ints, with 0 when empty. A
        // ten-field input throws at slot 10 after the other values are parsed, and nothing is
        // sent.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            // Each slot follows the same rule: empty becomes 0, a number is parsed, and anything
            // else throws.
            levelMaps.put("use_refresh_time", split[0].equals("") ? 0 : Integer.valueOf(split[0])); //本次使用刷新次数
            levelMaps.put("use_rotate_time", split[1].equals("") ? 0 : Integer.valueOf(split[1])); //本次使用旋转次数
            levelMaps.put("current_refresh_tool", split[2].equals("") ? 0 : Integer.valueOf(split[2])); //当前刷新道具数量

            levelMaps.put("current_rotate_tool", split[3].equals("") ? 0 : Integer.valueOf(split[3])); //当前旋转道具数量
            levelMaps.put("use_storegrid_times", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //挪动商店次数
            levelMaps.put("nospace_times", split[5].equals("") ? 0 : Integer.valueOf(split[5])); //当前手持区域空间不足次数

            levelMaps.put("daliy_id", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //每日挑战id
            levelMaps.put("restart_times", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //重开次数
            levelMaps.put("fail_times", split[8].equals("") ? 0 : Integer.valueOf(split[8])); //失败次数

            levelMaps.put("current_coins", split[9].equals("") ? 0 : Integer.valueOf(split[9])); //当前金币数量
            if(split[10].equals("")){
                levelMaps.put("use_coin_nums", 0); //金币提示使用次数
            }else{
                levelMaps.put("use_coin_nums", Integer.valueOf(split[10])); //金币提示使用次数
            }

            System.out.println("eventId:"+eventId +" trackDailyEvent levelMaps:" + levelMaps);

            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackDailyEvent error" + e.getMessage());
        }
    }

    /**
     * Parameters are sent under the derived name in eventName, not under the incoming eventId.
     */
    public static void trackABTest(String eventId, String eventParam) {

        if (eventId == null || eventParam == null) {
            return;
        }
        // Eight fields are needed. Slots 0 to 3 are group settings, left out when empty or "0".
        // Slots 4 to 7 are usage counts that default to 0.
        String[] split = eventParam.split("#", -1);
        if (split.length <= 1) {
            return;
        }
        try {

            Map<String, Object> params = new HashMap<>();

            String eventName = "";
            // The group letter picks both the event name and the key prefix. Any eventId other
            // than b or c falls to group a.
            if("b".equals(eventId)){
                eventName = "endlessplay_fail_b";
                if(!split[0].equals("") && !split[0].equals("0")) {
                    params.put("level_ctrl_b_n", Integer.valueOf(split[0])); //多少无尽重开触发
                }
                if(!split[1].equals("") && !split[1].equals("0")) {
                    params.put("level_ctrl_b_lowerlimit", Integer.valueOf(split[1])); //首次触发总场次
                }
                if(!split[2].equals("") && !split[2].equals("0")) {
                    params.put("level_ctrl_b_interval", Integer.valueOf(split[2])); //两次触发间隔场次
                }
                if(!split[3].equals("") && !split[3].equals("0")) {
                    params.put("level_ctrl_b_higherlimit", Integer.valueOf(split[3])); //最后触发总场次
                }
            }else if("c".equals(eventId)){
                eventName = "endlessplay_fail_c";
                if(!split[0].equals("") && !split[0].equals("0")) {
                    params.put("level_ctrl_c_n", Integer.valueOf(split[0])); //多少无尽重开触发
                }
                if(!split[1].equals("") && !split[1].equals("0")) {
                    params.put("level_ctrl_c_lowerlimit", Integer.valueOf(split[1])); //首次触发总场次
                }
                if(!split[2].equals("") && !split[2].equals("0")) {
                    params.put("level_ctrl_c_interval", Integer.valueOf(split[2])); //两次触发间隔场次
                }
                if(!split[3].equals("") && !split[3].equals("0")) {
                    params.put("level_ctrl_c_higherlimit", Integer.valueOf(split[3])); //最后触发总场次
                }
            }else{
                eventName = "endlessplay_fail_a";
                if(!split[0].equals("") && !split[0].equals("0")){
                    params.put("level_ctrl_a_n", Integer.valueOf(split[0])); //多少无尽重开触发
                }
                if(!split[1].equals("") && !split[1].equals("0")){
                    params.put("level_ctrl_a_lowerlimit", Integer.valueOf(split[1])); //首次触发总场次
                }
                if(!split[2].equals("") && !split[2].equals("0")){
                    params.put("level_ctrl_a_interval", Integer.valueOf(split[2])); //两次触发间隔场次
                }
                if(!split[3].equals("") && !split[3].equals("0")) {
                    params.put("level_ctrl_a_higherlimit", Integer.valueOf(split[3])); //最后触发总场次
                }
            }
            // For example, eventId c with "3#0#2##1#0#4#5" sets only level_ctrl_c_n 3 and
            // level_ctrl_c_interval 2 from the settings. It then adds use_refresh_time 1,
            // use_rotate_time 0, current_refresh_tool 4 and current_rotate_tool 5 under
            // endlessplay_fail_c.
            params.put("use_refresh_time", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //本次使用刷新次数
            params.put("use_rotate_time", split[5].equals("") ? 0 : Integer.valueOf(split[5])); //本次使用旋转次数

            params.put("current_refresh_tool", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //当前刷新道具数量
            params.put("current_rotate_tool", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //当前旋转道具数量

            DataAcquisition.track(eventName, params);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackABTest error" + e.getMessage());
        }
    }


    public static void trackUserABtestSet(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        // This split drops trailing empties, so an input of only '#' gives no parts and returns
        // before the counter moves. Slot 0 holds the highest score.
        String[] split = eventParam.split("#");
        if (split.length <= 0) {
            return;
        }

        // The counter key defaults to fail_a and switches for b or c, matching the group that the
        // event name below picks.
        String endCountKey = "fail_a";
        if("b".equals(eventId)){
            endCountKey = "fail_b";
        }
        if("c".equals(eventId)){
            endCountKey = "fail_c";
        }
        //本分组累计结束场次
        int endCount = DataMng.getInstance().getIntData(endCountKey, 0) + 1;

        // The new count is stored before the try, so it advances even when slot 0 fails to parse
        // and nothing is sent. A group's first call stores and sends 1, because the stored default
        // is 0.
        DataMng.getInstance().setIntData(endCountKey,endCount);

        try {

            Map<String, Object> params = new HashMap<>();

            String eventName = "";
            if("b".equals(eventId)){
                eventName = "endlessplay_fail_b";
                // A non-empty highest score must parse as an int. An empty one leaves the key out,
                // and the end index is still sent.
                if(!split[0].equals("")){
                    params.put("app_end_b_highest_points", Integer.valueOf(split[0])); // 结束时刻历史最高分
                }
                params.put("level_ctrl_b_eas_app_endid",endCount);//行为测试b 第n场游戏结束
            }else if("c".equals(eventId)){
                eventName = "endlessplay_fail_c";
                if(!split[0].equals("")){
                    params.put("app_end_c_highest_points", Integer.valueOf(split[0])); // 结束时刻历史最高分
                }
                params.put("level_ctrl_c_eas_app_endid",endCount);//行为测试c 第n场游戏结束
            }else{
                eventName = "endlessplay_fail_a";
                if(!split[0].equals("")){
                    params.put("app_end_a_highest_points", Integer.valueOf(split[0])); // 结束时刻历史最高分
                }
                params.put("level_ctrl_a_eas_app_endid",endCount);//行为测试a 第n场游戏结束
            }

            // The same map, holding the highest score and the end index, goes to both DataAcquisition.userSet and
            // DataAcquisition.track.
            DataAcquisition.userSet(params);

            DataAcquisition.track(eventName, params);

        } catch (Exception e) {
            LogUtils.e("trackUserABtestSet newMap error" + e.getMessage());
        }
    }


    public static void trackUserPay(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        try {
            // Epoch milliseconds, taken once for whichever of first_pay_time or last_pay_time this
            // call records.
            long date = System.currentTimeMillis();
            Map<String, Object> firstPayProps = new HashMap<>();
            Map<String, Object> userProps = new HashMap<>();

            Map<String, Object> params = new HashMap<>();
            // Trailing empty fields are dropped by this split. On pay_success, slots 2 to 7 must
            // all be present and numeric, so an empty last field throws at slot 7.
            String[] split = eventParam.split("#");
            if (split.length <= 1) {
                return;
            }
            // The first-payment time goes out through DataAcquisition.userSetOnce at once. On later payments the time is
            // only added to userProps and goes out with whichever call follows.
            if("Y".equals(split[0])){
                //是首次
                firstPayProps.put("first_pay_time",date);
                DataAcquisition.userSetOnce(firstPayProps);
            }else{
                //非首次
                userProps.put("last_pay_time",date);
            }

            // The first-pay time has already gone out before any slot is parsed, so it is kept
            // even when the counts below throw.
            if(eventId.equals("pay_success")){
                params.put("total_pay_times", Integer.valueOf(split[2])); //累计充值次数

                // The pay count is sent on its own through DataAcquisition.userAdd before the revenue totals go
                // through DataAcquisition.userSet, so a parse failure in slots 3 to 7 still leaves the count sent.
                DataAcquisition.userAdd(params);

                // The revenue and entry totals, plus last_pay_time on a later payment, go out
                // together in the single userSet call that follows.
                userProps.put("total_true_revenue", Integer.valueOf(split[3]));

                userProps.put("total_pay_enter_endlesspaly", Integer.valueOf(split[4]));
                userProps.put("total_pay_enter_dungon", Integer.valueOf(split[5]));
                userProps.put("total_pay_enter_dailychallenge", Integer.valueOf(split[6]));
                userProps.put("total_pay_enter_limit", Integer.valueOf(split[7]));
                DataAcquisition.userSet(userProps);
            }else{
                // For any other eventId, slot 1 goes to userAdd as a raw string, with
                // last_pay_time when the payment is not the first. For example "N#30" sends
                // total_revenue "30" and last_pay_time in one call.
                userProps.put("total_revenue", split[1]);

                DataAcquisition.userAdd(userProps);
            }



        } catch (Exception e) {
            LogUtils.e("trackUserPay error" + e.getMessage());
        }
    }

    //pay

    public static void trackPayEvent(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        String[] split = eventParam.split("#");
        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pay_amount", split[0]); //充值金额
            params.put("current_level", split[1]); //当前等级
            params.put("active_days", split[2]); //激活周期
            params.put("buy_number", split[3]); //购买数量
            params.put("buy_type", split[4]); //商品ID
            DataAcquisition.track(eventId, params);
        } catch (Exception e) {
            LogUtils.e("trackPayEvent error" + e.getMessage());
        }
    }

    public static void trackPaySuccFailEvent(String eventId, String eventParam) {
//        {`pay_amount` 充值金额
//    `buy_number` 货币数量
//    `buy_type` 商品id
//    `errorcode` 失败原因 pay_fail
//    `is_true_pay` 是否真实付款 pay_success
//    `current_level` 充值时用户等级
//    `active_days` 充值时用户活动周期
//    `login_times` 登录次数
//    `current_points` 当前三方分数
//    `current_highest_points` 当前历史最高分数
//    `current_dungeon_id` 充值时用户所在关卡
//    `dungeon_type` 关卡类型，3按2上报
//    `continue_win_puzzle` 挑战滑动方块连赢次数
//    `continue_fail_puzzle` 挑战滑动方块连输次数
//    `current_limitedlevel` 限时关卡通关关卡
//    `continue_win_limit` 限时挑战连赢次数
//    `continue_fail_limit` 限时挑战连输次数
//    `current_coins` 当前货币数量
//    `use_coin_nums` 使用道具数量：金币 红包
//    `current_rotate_tool` 当前道具：旋转
//    `use_rotate_time` 道具使用次数
//    `current_refresh_tool` 当前道具：刷新
//    `use_refresh_time` 道具使用次数
//    `pay_enter` 充值途径，从哪个入口跳转进充值界面的
//    `dungeon_sub_type` 关卡难度
// }

        if (eventId == null || eventParam == null) {
            return;
        }
        // Slots 0 to 23 are read without length checks, so any shorter input throws and nothing is
        // sent. Numeric slots default to 0 when empty.
        String[] split = eventParam.split("#", -1);
        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            // pay_amount must be a whole number, so "0.99" throws and drops the event.
            levelMaps.put("pay_amount", split[0].equals("") ? 0 : Integer.valueOf(split[0])); //充值金额

            levelMaps.put("buy_number", split[1].equals("") ? 0 : Integer.valueOf(split[1])); //购买数量
            levelMaps.put("buy_type", split[2]); //商品ID

            // Slot 3 is the error code for pay_fail and the real-payment flag for any other
            // eventId. Only exactly Y makes is_true_pay true.
            if(eventId.equals("pay_fail")){
                levelMaps.put("errorcode", split[3]); //失败原因
            }else{
                if(split[3] != null && split[3].equals("Y")){
                    levelMaps.put("is_true_pay", true); //是否真实付款
                }else{
                    levelMaps.put("is_true_pay", false); //
                }

            }
            levelMaps.put("current_level", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //当前等级

            levelMaps.put("active_days", split[5].equals("") ? 0 : Integer.valueOf(split[5])); //激活周期
            levelMaps.put("login_times", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //登录次数
            levelMaps.put("current_points", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //当前分数

            levelMaps.put("current_highest_points", split[8].equals("") ? 0 : Integer.valueOf(split[8])); //最大分数
            levelMaps.put("current_dungeon_id", split[9].equals("") ? 0 : Integer.valueOf(split[9])); //关卡id

            {
                // Type 3 is sent as "2", matching the other level events. An empty type is sent as
                // an empty string.
                String dungeon_type = split[10];
                if(dungeon_type.equals("3")){
                    dungeon_type = "2"; //类型3按2上报
                }
                levelMaps.put("dungeon_type", dungeon_type); //dungeon_type
            }
            levelMaps.put("continue_win_puzzle", split[11].equals("") ? 0 : Integer.valueOf(split[11])); //连赢次数
            if(split[12].equals("")) {
                levelMaps.put("continue_fail_puzzle", 0); //失败次数
            }else{
                levelMaps.put("continue_fail_puzzle", Integer.valueOf(split[12])); //失败次数
            }

            levelMaps.put("current_limitedlevel", split[13].equals("") ? 0 : Integer.valueOf(split[13])); //当前关卡
            levelMaps.put("continue_win_limit", split[14].equals("") ? 0 : Integer.valueOf(split[14])); //连赢次数
            levelMaps.put("continue_fail_limit", split[15].equals("") ? 0 : Integer.valueOf(split[15])); //失败次数
            levelMaps.put("current_coins", split[16].equals("") ? 0 : Integer.valueOf(split[16])); //当前货币

            levelMaps.put("use_coin_nums", split[17].equals("") ? 0 : Integer.valueOf(split[17])); //使用货币
            levelMaps.put("current_rotate_tool", split[18].equals("") ? 0 : Integer.valueOf(split[18])); //当前道具
            levelMaps.put("use_rotate_time", split[19].equals("") ? 0 : Integer.valueOf(split[19])); //使用道具次数

            levelMaps.put("current_refresh_tool", split[20].equals("") ? 0 : Integer.valueOf(split[20])); //当前道具
            levelMaps.put("use_refresh_time", split[21].equals("") ? 0 : Integer.valueOf(split[21])); //使用道具次数

            {
                // The entry path and difficulty are sent as given, even when empty.
                levelMaps.put("pay_enter", split[22]);
                levelMaps.put("dungeon_sub_type", split[23]);
            }

            System.out.println("trackPaySuccFailEvent levelMaps:" + levelMaps);

            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            LogUtils.e("trackPaySuccFailEvent error" + e.getMessage());
        }
    }

    //每日挑战宝箱
    public static void trackDailyBox(String eventId, String eventParam) {

//        {`use_refresh_time` 本次使用刷新次数
//    `use_rotate_time` 本次使用旋转次数
//    `current_refresh_tool` 当前刷新道具
//    `current_rotate_tool` 当前旋转道具
//    `use_storegrid_times` 挪动商店次数
//    `nospace_times` 当前手持区域空间不足
//    `change_reason` 宝箱奖励产出位置
//    `current_coins` 当前金币数量
//    `is_view_ad` 是否看广告
//    `reward_type` 宝箱奖励类型
//    }
        if (eventId == null || eventParam == null) {
            return;
        }
        // Slots 0 to 7 are required. Slot 8, the ad flag, and slot 9, the reward type, are
        // optional.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            levelMaps.put("use_refresh_time", split[0].equals("") ? 0 : Integer.valueOf(split[0])); //本次使用刷新次数
            levelMaps.put("use_rotate_time", split[1].equals("") ? 0 : Integer.valueOf(split[1])); //本次使用旋转次数
            levelMaps.put("current_refresh_tool", split[2].equals("") ? 0 : Integer.valueOf(split[2])); //当前刷新道具数量

            levelMaps.put("current_rotate_tool", split[3].equals("") ? 0 : Integer.valueOf(split[3])); //当前旋转道具数量
            levelMaps.put("use_storegrid_times", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //挪动商店次数
            levelMaps.put("nospace_times", split[5].equals("") ? 0 : Integer.valueOf(split[5])); //当前手持区域空间不足次数
            // An empty reason is sent as an empty string, unlike the counts, which become 0.
            if(split[6].equals("")){
                levelMaps.put("change_reason", ""); //宝箱奖励产出位置
            }else{
                levelMaps.put("change_reason", split[6]); //宝箱奖励产出位置
            }

            levelMaps.put("current_coins", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //当前金币
            if (split.length > 8 && split[8] != null) {
                if (split[8].equals("Y")) {
                    levelMaps.put("is_view_ad", true); //是否看广告
                } else if (split[8].equals("N")) {
                    levelMaps.put("is_view_ad", false); //是否看广告
                }
            }
            // reward_type is sent as given once a tenth field exists, even when that field is
            // empty.
            if (split.length > 9 ) {
                levelMaps.put("reward_type", split[9]); //宝箱奖励类型
            }


            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackDailyBox error" + e.getMessage());
        }

    }

    //无尽宝箱
    public static void trackEndLessBox(String eventId, String eventParam) {

// {`chest_order` 第n次开宝箱
//    `use_refresh_time` 本次使用刷新次数
//    `use_rotate_time` 本次使用旋转次数
//    `use_storegrid_times` 使用进入仓库次数
//    `nospace_times`  区域空间不足次数
//    `change_reason` 宝箱奖励产出位置
//    `current_rotate_tool` 当前旋转道具数
//    `current_refresh_tool` 当前刷新道具数
//    `current_coins` 当前金币数量
//    `is_view_ad` 是否看广告
//    `reward_type` 宝箱奖励类型
// }
        if (eventId == null || eventParam == null) {
            return;
        }
        // Slots 0 to 9 are required, and slots 10 to 12 are optional.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            levelMaps.put("chest_order", split[0].equals("") ? 0 : Integer.valueOf(split[0])); //第n次开宝箱
            levelMaps.put("use_refresh_time", split[1].equals("") ? 0 : Integer.valueOf(split[1])); //本次使用刷新次数
            levelMaps.put("use_rotate_time", split[2].equals("") ? 0 : Integer.valueOf(split[2])); //本次使用旋转次数

            levelMaps.put("use_storegrid_times", split[3].equals("") ? 0 : Integer.valueOf(split[3])); //使用进入仓库次数
            levelMaps.put("nospace_times", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //区域空间不足次数
            if(split[5].equals("")){
                levelMaps.put("change_reason", ""); //宝箱奖励产出位置
            }else{
                levelMaps.put("change_reason", split[5]); //宝箱奖励产出位置
            }
            levelMaps.put("current_rotate_tool", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //当前旋转道具数
            levelMaps.put("current_refresh_tool", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //当前刷新道具数
            levelMaps.put("current_coins", split[8].equals("") ? 0 : Integer.valueOf(split[8])); //当前金币

            // An empty score is left out rather than sent as 0.
            if(!split[9].equals("")){
                levelMaps.put("current_points", Integer.valueOf(split[9])); //当前分数
            }
            if(split.length > 10 && !split[10].equals("")){
                if(split[10].equals("Y")){
                    levelMaps.put("is_highest_points", true); //是否平历史新高 bit
                }else if(split[10].equals("N")){
                    levelMaps.put("is_highest_points", false); //是否平历史新高 bit
                }
            }
            if (split.length > 11 && split[11] != null) {
                if (split[11].equals("Y")) {
                    levelMaps.put("is_view_ad", true); //是否看广告
                } else if (split[11].equals("N")) {
                    levelMaps.put("is_view_ad", false); //是否看广告
                }
            }
            // For example, a 13-field input ending in "#Y#N#coin" sends is_highest_points true,
            // is_view_ad false and reward_type coin.
            if (split.length > 12) {
                levelMaps.put("reward_type", split[12]); //宝箱奖励类型
            }


            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }


    //关卡宝箱
    public static void trackLevelBox(String eventId, String eventParam) {

//{`dungeon_id` 关卡id
//    `dungeon_type` 关卡类型，3按2上报
//    `dungeon_sub_type` 滑动方形难度
//    `continue_win` 连赢次数
//    `continue_fail` 连输次数
//    `reward_type` 宝箱奖励类型
//    `current_coins` 当前金币数量
//    `is_view_ad` 是否看广告
//    `change_reason` 宝箱奖励产出位置
// }
        if (eventId == null || eventParam == null) {
            // Slots 0 to 4 are required. The reward, coin, ad and reason fields are added only
            // when a seventh field is present.
            return;
        }
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            // The level id is required, and an empty slot 0 throws.
            levelMaps.put("dungeon_id", Integer.valueOf(split[0])); //关卡id
            {
                String dungeon_type = split[1];
                if(dungeon_type.equals("3")){
                    dungeon_type = "2"; //类型3按2上报
                }
                levelMaps.put("dungeon_type", dungeon_type); //关卡类型
            }
            levelMaps.put("dungeon_sub_type", split[2]); //难度

            levelMaps.put("continue_win", split[3].equals("") ? 0 : Integer.valueOf(split[3])); //连赢次数
            levelMaps.put("continue_fail", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //连输次数
            if(split.length > 6) {
                // An empty reward type is stored as the integer 0, while any other value stays a
                // string, so this key can carry either type.
                levelMaps.put("reward_type", split[5].equals("") ? 0 : split[5]); //宝箱奖励类型
                // For example "8#3#hard#2##gem#120#Y" sends dungeon_type "2", continue_win 2,
                // continue_fail 0, reward_type gem, current_coins 120 and is_view_ad true, with no
                // change_reason.
                levelMaps.put("current_coins", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //当前金币
                if (split.length > 7 && split[7] != null) {
                    if (split[7].equals("Y")) {
                        levelMaps.put("is_view_ad", true); //是否看广告
                    } else if (split[7].equals("N")) {
                        levelMaps.put("is_view_ad", false); //是否看广告
                    }
                }
                if (split.length > 8 && split[8] != null) {
                    levelMaps.put("change_reason", split[8]); //宝箱奖励产出位置
                }
            }

            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }

    //限时活动关卡宝箱
    public static void trackLimitLevelBox(String eventId, String eventParam) {

//{`dungeon_id` 关卡id
//    `limitedevent_dungeon_type` 活动关卡类型
//    `chest_type` 宝箱类型
//    `continue_win` 连赢次数
//    `continue_fail` 连输次数
//    `reward_type` 宝箱奖励类型
//    `current_coins` 当前金币数量
//    `is_view_ad` 是否看广告
//    `change_reason` 宝箱奖励产出位置
// }
        if (eventId == null || eventParam == null) {
            return;
        }
        // Same layout as trackLevelBox, except slots 1 and 2 are the activity level type and chest
        // type. These are sent as given, with no 3-to-2 remap.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            levelMaps.put("dungeon_id", Integer.valueOf(split[0])); //关卡id
            levelMaps.put("limitedevent_dungeon_type", split[1]); //活动关卡类型
            levelMaps.put("chest_type", split[2]); //宝箱类型

            levelMaps.put("continue_win", split[3].equals("") ? 0 : Integer.valueOf(split[3])); //连赢次数
            levelMaps.put("continue_fail", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //连输次数
            // Reward, coins, ad flag and reason are read only when more than six fields arrive.
            // reward_type is the integer 0 when empty and a string otherwise.
            if(split.length > 6) {
                levelMaps.put("reward_type", split[5].equals("") ? 0 : split[5]); //宝箱奖励类型
                levelMaps.put("current_coins", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //当前金币
                if (split.length > 7 && split[7] != null) {
                    if (split[7].equals("Y")) {
                        levelMaps.put("is_view_ad", true); //是否看广告
                    } else if (split[7].equals("N")) {
                        levelMaps.put("is_view_ad", false); //是否看广告
                    }
                }
                if (split.length > 8 && split[8] != null) {
                    levelMaps.put("change_reason", split[8]); //宝箱奖励产出位置
                }
            }

            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            LogUtils.e("trackLevels error" + e.getMessage());
        }
    }


    //限时活动下一关
    public static void trackLimitNextLevels(String eventId, String eventParam) {

        if (eventId == null || eventParam == null) {
            return;
        }
        // Four fields are read. The level id is required, and the streaks default to 0.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            levelMaps.put("dungeon_id",Integer.valueOf(split[0]) ); //关卡id
            levelMaps.put("limitedevent_dungeon_type",split[1] ); //活动关卡类型

            levelMaps.put("continue_win", split[2].equals("") ? 0 : Integer.valueOf(split[2]));
            levelMaps.put("continue_fail", split[3].equals("") ? 0 : Integer.valueOf(split[3]));
           //挑战类型
            levelMaps.put("challenge_type","limit");
            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            LogUtils.e("trackLimitNextLevels error" + e.getMessage());
        }
    }


    //限时活动关卡
    public static void trackLimitLevels(String eventId, String eventParam) {
        if (eventId == null || eventParam == null) {
            return;
        }
        // Slots 0 to 8 are required for every eventId. The level id in slot 2 must parse and
        // cannot be empty.
        String[] split = eventParam.split("#", -1);

        if (split.length <= 1) {
            return;
        }
        try {
            Map<String, Object> levelMaps = new HashMap<>();

            levelMaps.put("limitedevent_type", split[0]); //活动类型
            levelMaps.put("limitedevent_puzzle_type", split[1]); //活动玩法类型
            levelMaps.put("dungeon_id", Integer.valueOf(split[2])); //关卡id
            levelMaps.put("limitedevent_dungeon_type", split[3]); //关卡类型
            levelMaps.put("restart_times", split[4].equals("") ? 0 : Integer.valueOf(split[4])); //重开次数
            levelMaps.put("fail_times", split[5].equals("") ? 0 : Integer.valueOf(split[5])); //失败次数
            levelMaps.put("current_coins", split[6].equals("") ? 0 : Integer.valueOf(split[6])); //当前金币
            levelMaps.put("current_rotate_tool", split[7].equals("") ? 0 : Integer.valueOf(split[7])); //当前旋转道具
            levelMaps.put("current_refresh_tool", split[8].equals("") ? 0 : Integer.valueOf(split[8])); //当前刷新道具
            // The start event carries only nine fields. Other events read slots 14 and 15 as well
            // when present, and a slot-15 value replaces the use_coin_nums taken from slot 11.
            if(!"limitedevent_puzzle_type_start".equals(eventId)){
                // The usage counts are added only when at least fifteen fields arrive. A
                // fourteen-field input sends none of them and no ad flag.
                if(split.length >= 15){
                    levelMaps.put("use_rotate_time", split[9].equals("") ? 0 : Integer.valueOf(split[9])); //本次使用旋转次数
                    levelMaps.put("use_refresh_time", split[10].equals("") ? 0 : Integer.valueOf(split[10])); //本次使用刷新次数
                    levelMaps.put("use_coin_nums", split[11].equals("") ? 0 : Integer.valueOf(split[11])); //金币提示使用次数
                    levelMaps.put("use_storegrid_times", split[12].equals("") ? 0 : Integer.valueOf(split[12])); //挪动商店次数
                    levelMaps.put("nospace_times", split[13].equals("") ? 0 : Integer.valueOf(split[13])); //手持区域空间不足次数
                }

                {
                    if (split.length > 14 && split[14] != null) {
                        if (split[14].equals("Y")) {
                            levelMaps.put("is_view_ad", true); //看广告没
                        } else if (split[14].equals("N")) {
                            levelMaps.put("is_view_ad", false); //看广告没
                        }
                    }
                    if(split.length > 15 && split[15] != null ){
                        // If slot 15 is present, it must be an integer. An empty sixteenth field
                        // throws, since this slot gets no empty-to-0 rule like the counts above.
                        levelMaps.put("use_coin_nums",Integer.valueOf(split[15]));
                    }
                }
            }


            System.out.println("trackLimitLevels levelMaps:"+levelMaps );

            DataAcquisition.track(eventId, levelMaps);

        } catch (Exception e) {
            LogUtils.e("trackLimitLevels error" + e.getMessage());
        }
    }

}
