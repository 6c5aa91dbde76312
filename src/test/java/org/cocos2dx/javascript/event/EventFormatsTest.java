/*
 * Checks end to end that ad counters and '#'-separated event strings become the expected analytics
 * rows uploaded to a local Backend. setUp starts the Backend with an empty config object and an
 * empty experiment list, builds AppActivity, then advances the looper until TimeSyncClock reports
 * synced. Each test fires app calls, and waitFor scans the track requests the Backend has
 * received, idling the main looper between scans, until a matching row appears.
 */
package org.cocos2dx.javascript.event;

import static com.zenratra.sdk.dataacqu.AnalyticsTest.assertProps;
import static org.junit.Assert.fail;

import com.zenratra.sdk.dataacqu.net.TimeSyncClock;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.ADManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.Backend;

/**
 * The ad counters and the '#' event formats reach the collector stand-in from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFormatsTest {

    /**
     * Gives each test fresh files for the Backend, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // An empty object means no remote-config keys, and '[]' means no experiments.
        File config = tmp.newFile("config.json");
        Files.write(config.toPath(), "{}".getBytes());
        File abtest = tmp.newFile("abtest.json");
        Files.write(abtest.toPath(), "[]".getBytes());
        // start also points https .example hosts at this server, so the app's own upload addresses
        // reach it.
        backend = Backend.start(config, abtest);
        Robolectric.buildActivity(AppActivity.class).setup();
        // no NTP host answers here: the clock counts as synced after 10 s of looper time
        for (int i = 0; i < 600 && !TimeSyncClock.getInstance().isSynced(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @After
    public void tearDown() {
        // The next test's start publishes its own port, which the routing reads on every
        // connection.
        backend.stop();
    }

    @Test
    public void adCountersArriveAsUserAddsOfOne() throws Exception {
        // Together these four calls are expected to raise each of the six counters below exactly
        // once.
        ADManager.showInterstitial("level", "main");
        ADManager.clickWatchAd(2);
        ADManager.showVideo("continueEndless", "main");
        ADManager.clickWatchAd(1);
        for (String counter : new String[]{"total_video_interstitial_watch", "total_video_interstitial_click",
                "total_revivevideo_watch", "total_video_incentive_watch", "total_revivevideo_click",
                "total_video_incentive_click"}) {
            // Each counter is awaited separately because rows may arrive in different batches, and
            // its value is compared as the string "1".
            JSONObject row = waitFor("user", r -> "user_add".equals(r.optString("__data_type"))
                    && r.optJSONObject("props").has(counter));
            assertProps("{\"" + counter + "\":\"1\"}", row.getJSONObject("props"));
        }
    }

    @Test
    public void hashFormatsKeepEmptyFieldsAndGuardTheirSlots() throws Exception {
        // trailing empty fields
        EasManager.trackStore("shop_enter", "shop#Y#");
        // The first field becomes enter; Y and N become is_view_ad true and false.
        EasManager.trackStore("shop_leave", "shop#N");
        // '5#0#' is expected to yield daliy_id 5, restart_times 0 and fail_times 0, so the empty
        // last field still fills a slot.
        EasManager.trackStartDailyEvent("daily_start", "5#0#");
        // the shortest input of each guarded method
        EasManager.trackEndless("endlessplay_fail", "1#2#3#4#N#30#7#1#0");
        // The same method with another event name and six fields is expected to give a shorter row
        // ending in endlessplay_revive 5.
        EasManager.trackEndless("enter_chest_activity", "1#2#3#4#N#5");
        EasManager.trackLevelBox("level_box", "1#3#easy#2#0#gold");
        EasManager.trackLimitLevelBox("limit_box", "1#t#c#2#0#gold");
        EasManager.trackLimitLevels("limitedevent_puzzle_type_end", "a#b#3#t#0#0#0#0#");

        assertProps("{enter:'shop',is_view_ad:true}", props("shop_enter"));
        assertProps("{enter:'shop',is_view_ad:false}", props("shop_leave"));
        assertProps("{daliy_id:5,restart_times:0,fail_times:0}", props("daily_start"));
        JSONObject endless = props("endlessplay_fail");
        // end_time does not come from the input string, so it is dropped before the comparison.
        endless.remove("end_time");
        assertProps("{current_rotate_tool:1,current_refresh_tool:2,current_coins:3,current_points:4,"
                + "is_highest_points:false,endless_play_time:30,endlessplay_dungeon_id:7,is_revive_coins:false,"
                + "is_view_revivevideo:true,is_quit:false}", endless);
        assertProps("{current_rotate_tool:1,current_refresh_tool:2,current_coins:3,current_points:4,"
                + "is_highest_points:false,endlessplay_revive:5}", props("enter_chest_activity"));
        // dungeon_type and dungeon_sub_type are expected as strings, while the other fields become
        // numbers.
        assertProps("{dungeon_id:1,dungeon_type:'2',dungeon_sub_type:'easy',continue_win:2,continue_fail:0}",
                props("level_box"));
        assertProps("{dungeon_id:1,limitedevent_dungeon_type:'t',chest_type:'c',continue_win:2,continue_fail:0}",
                props("limit_box"));
        assertProps("{limitedevent_type:'a',limitedevent_puzzle_type:'b',dungeon_id:3,limitedevent_dungeon_type:'t',"
                + "restart_times:0,fail_times:0,current_coins:0,current_rotate_tool:0,current_refresh_tool:0}",
                props("limitedevent_puzzle_type_end"));
    }

    private JSONObject props(String eventName) throws Exception {
        // Takes the first event row with this name from any upload received so far.
        return waitFor("event", r -> eventName.equals(r.optString("__event_name"))).getJSONObject("props");
    }

    /** The first uploaded row of the type that want accepts, running the main looper up to 20 s. */
    private JSONObject waitFor(String type, Predicate<JSONObject> want) throws Exception {
        // 400 rounds, each with a 50 ms sleep, bound the wait near 20 s of wall time.
        for (int i = 0; i < 400; i++) {
            // Iterates a copy because the Backend's handler thread may add requests meanwhile.
            for (String[] request : new ArrayList<>(backend.received)) {
                // "<seconds>#<attempt>::<last acked md5>::<md5>#<batch>"
                if (request[0].startsWith("/v5/track/")) {
                    // For "12#1::abc::def#{..}", the first "::" is at 4, the next search from 6
                    // finds 9, and 9+2 leaves "def#{..}"; the next line keeps what follows '#'.
                    String body = request[1].substring(request[1].indexOf("::", request[1].indexOf("::") + 2) + 2);
                    // optJSONArray gives null when a batch has no rows of this type, which the
                    // loop guard handles.
                    JSONArray rows = new JSONObject(body.substring(body.indexOf('#') + 1)).optJSONArray(type);
                    for (int j = 0; rows != null && j < rows.length(); j++) {
                        if (want.test(rows.getJSONObject(j))) {
                            return rows.getJSONObject(j);
                        }
                    }
                }
            }
            // Advancing the looper fires uploads scheduled on the main thread, and the sleep lets
            // the Backend's thread record them.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Reached only after every round has failed; fail throws, and the return only satisfies
        // the compiler.
        fail("no " + type + " row arrived");
        return null;
    }
}
