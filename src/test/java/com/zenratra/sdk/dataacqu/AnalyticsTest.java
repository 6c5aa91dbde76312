/*
 * Robolectric tests that start AppActivity against a local Backend with an empty config and no
 * experiments, call the game's event and user-property entry points, and read back what arrived.
 * batches() splits each /v5/track/ body into its envelope parts, rows() and waitFor pick out JSON
 * rows of one type, and assertProps compares props key by key. Other tests reach into DataSender,
 * EventCache, ConfigManager, RegistrationReporter and Prefs directly. start() and
 * cleanDataRemovesOldRowsOnly step the looper until TimeSyncClock is synced, and run() keeps
 * looper time and real time together for background threads.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zenratra.sdk.dataacqu.config.ConfigManager;
import com.zenratra.sdk.dataacqu.net.IdUtils;
import com.zenratra.sdk.dataacqu.net.Prefs;
import com.zenratra.sdk.dataacqu.net.RegistrationReporter;
import com.zenratra.sdk.dataacqu.net.StringUtils;
import com.zenratra.sdk.dataacqu.net.TimeSyncClock;
import com.zenratra.sdk.dataacqu.upload.DataSender;
import com.zenratra.sdk.dataacqu.upload.EventCache;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.event.EasEventManager;
import org.cocos2dx.javascript.event.EasManager;
import org.cocos2dx.javascript.event.EasUserManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.Backend;

/**
 * Game events and user properties reach the collector stand-in from the start, and the
 * rules they rest on. The pipeline starts once a process; each test starts the app again, which
 * keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File config;
    private File abtest;
    /**
     * Replaced when anAckedBatchIsNotResentAndAFailedOneIsKept restarts the server, so tearDown
     * stops whichever one is running at the end and batches() reads the current one.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        config = tmp.newFile("config.json");
        Files.write(config.toPath(), "{}".getBytes());
        abtest = tmp.newFile("abtest.json");
        Files.write(abtest.toPath(), "[]".getBytes());
        backend = Backend.start(config, abtest);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void jsonFormEventsArrive() throws Exception {
        start();
        // In JSON form, shop_type 2.0 arrives as 2, is_ad_user "Y" arrives as true, and
        // current_coins 12.5 is unchanged.
        EasEventManager.trackStore("enter_store", "{\"shop_status\":1,\"shop_type\":2.0,\"is_ad_user\":\"Y\",\"current_coins\":12.5}");
        // Here view_complete "Y" stays the string "Y", so the Y-to-boolean change does not apply
        // to every key.
        EasEventManager.trackAd("ad_end", "{\"ad_type\":1,\"view_reason\":\"revive\",\"ad_duration\":12.5,\"view_complete\":\"Y\"}");
        assertProps("{\"shop_status\":1,\"shop_type\":2,\"is_ad_user\":true,\"current_coins\":12.5}", event("enter_store").getJSONObject("props"));
        assertProps("{\"ad_type\":1,\"view_reason\":\"revive\",\"ad_duration\":12.5,\"view_complete\":\"Y\"}", event("ad_end").getJSONObject("props"));
    }

    @Test
    public void hashFormEventsArrive() throws Exception {
        start();
        // In hash form the name and value are joined by '-': start_get_data-1 becomes
        // {"start_get_data":"1"}, with the value kept as text.
        EasManager.trackEvent2("send_data", "start_get_data-1");
        // store_enter takes four '#'-separated fields in this order: enter, is_view_ad, item_name
        // and item_price. Y becomes true and 30 becomes a number.
        EasManager.trackStore("store_enter", "level#Y#sword#30");
        assertProps("{\"start_get_data\":\"1\"}", event("send_data").getJSONObject("props"));
        assertProps("{\"enter\":\"level\",\"is_view_ad\":true,\"item_name\":\"sword\",\"item_price\":30}", event("store_enter").getJSONObject("props"));
    }

    @Test
    public void userPropertiesArriveEachAsItsKind() throws Exception {
        start();
        EasUserManager.trackUserSet("level");
        // key#value sets a property; the value "12" stays text, as do add's "5" and setOnce's
        // "organic".
        EasUserManager.trackUserSet("level#12");
        EasUserManager.trackUserAdd("coins#5");
        EasUserManager.trackUserSetOnce("channel#organic");
        // Empty arguments still yield a user_setOnce row with first_login_time, whose device_info
        // is the device model.
        EasUserManager.trackUserFirstLogin("", "");
        assertProps("{\"level\":\"12\"}", user("user_set", "level").getJSONObject("props"));
        assertProps("{\"coins\":\"5\"}", user("user_add", "coins").getJSONObject("props"));
        assertProps("{\"channel\":\"organic\"}", user("user_setOnce", "channel").getJSONObject("props"));
        JSONObject login = user("user_setOnce", "first_login_time").getJSONObject("props");
        assertEquals(android.os.Build.MODEL, login.getString("device_info"));
        // the malformed "level" sent nothing
        assertEquals(1, rows("user", r -> has(r, "level")).size());
    }

    @Test
    public void payloadLayouts() throws Exception {
        start();
        EasManager.trackEvent2("layout_check", "Mixed_Case-1");
        EasUserManager.trackUserSet("layout_check#Y");
        JSONObject event = event("layout_check");
        JSONObject user = user("user_set", "layout_check");

        // Compared as sorted sets, so order does not matter but any extra or missing key fails; an
        // event row carries session ids and device fields that a user row lacks, while the user
        // row adds __data_type.
        assertEquals(keys("props", "__appid", "__event_name", "__event_time", "__event_ms", "elapsed_real_time",
                "__data_status", "__none_id", "__bid", "__fid", "__first_start_time", "__activite_days", "__did",
                "__environment", "__os_version", "__device_vender", "__device_model", "__device_type", "__dpi_h",
                "__dpi_w", "__language", "__zone", "__store", "__reg", "__network_type", "__platform", "__pkg_name",
                "__current_version", "__sdk_version", "__session_id", "__lifetime_session_id"), keys(event));
        assertEquals(keys("__appid", "__data_type", "props", "__event_time", "__event_ms", "elapsed_real_time",
                "__data_status", "__bid", "__fid", "__none_id", "__did", "__environment", "__platform", "__pkg_name",
                "__current_version", "__sdk_version", "__lifetime_session_id"), keys(user));
        assertEquals("game-demo-app", event.getString("__appid"));
        assertEquals("game-demo-app", user.getString("__appid"));
        // __fid has the shape of an MD5 hash, 32 lowercase hex digits, and is the same in both row
        // kinds.
        assertTrue(event.getString("__fid").matches("[0-9a-f]{32}"));
        assertEquals(event.getString("__fid"), user.getString("__fid"));
        assertEquals("US", event.getString("__reg"));
        // __event_time is __event_ms in whole seconds, by integer division.
        assertEquals(event.getLong("__event_ms") / 1000, event.getLong("__event_time"));
        // keys lowercased, Y made a boolean
        assertProps("{\"mixed_case\":\"1\"}", event.getJSONObject("props"));
        assertProps("{\"layout_check\":true}", user.getJSONObject("props"));
        // Each row kind carries its own __lifetime_session_id.
        assertFalse(event.getString("__lifetime_session_id").equals(user.getString("__lifetime_session_id")));

        // envelope "<seconds>#<attempt>::<last acked md5>::<md5>#<batch>"
        for (String[] batch : batches()) {
            // Ten digits of seconds, then '#', then the attempt count.
            assertTrue(batch[0].matches("\\d{10}#\\d+"));
            // The third part is the MD5 of the batch text that follows it.
            assertEquals(IdUtils.md5(batch[3]), batch[2]);
        }
    }

    @Test
    public void anAckedBatchIsNotResentAndAFailedOneIsKept() throws Exception {
        start();
        EasManager.trackEvent2("acked_once", "k-1");
        event("acked_once");
        String[] acked = batchWith("acked_once");
        // Attempt 1: the batch arrived on its first send.
        assertEquals("1", acked[0].split("#")[1]);

        // With the server down, the next batch cannot be delivered; 4.5 s of looper and real time
        // give failed attempts a chance to happen before the restart.
        backend.stop();
        EasManager.trackEvent2("kept_on_failure", "k-2");
        run(4500);
        backend = Backend.start(config, abtest);
        event("kept_on_failure");
        String[] resent = batchWith("kept_on_failure");
        // The kept batch arrives on a later attempt, numbered 2 or higher.
        assertTrue(Integer.parseInt(resent[0].split("#")[1]) >= 2);
        // Its last-acknowledged part equals the md5 of the batch accepted earlier, which chains
        // each batch to the previous acknowledgement.
        assertEquals(acked[2], resent[1]);
        // batches() now reads the restarted server, which never sees acked_once again.
        for (String[] batch : batches()) {
            assertFalse(batch[3].contains("acked_once"));
        }
    }

    @Test
    public void cleanDataRemovesOldRowsOnly() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // before the clock's 10 s rule is met, nothing is uploaded
        EventCache cache = EventCache.getInstance(RuntimeEnvironment.getApplication());
        // The two rows are placed a minute either side of the retention cutoff, which is server
        // time minus DeviceInfo.retainTime.
        long cutoff = TimeSyncClock.getInstance().getServerTimeMillis() - DeviceInfo.retainTime;
        cache.save("event", new JSONObject().put("__event_name", "too_old").put("__event_ms", cutoff - 60000));
        cache.save("event", new JSONObject().put("__event_name", "recent_enough").put("__event_ms", cutoff + 60000));
        // cleanData runs before syncing lets anything upload, so too_old can only be gone by
        // deletion, while recent_enough is still delivered later.
        DataSender.cleanData();
        untilSynced();
        event("recent_enough");
        assertTrue(rows("event", r -> r.optString("__event_name").equals("too_old")).isEmpty());
    }

    @Test
    public void registrationIsReportedAgainOnceDue() throws Exception {
        start();
        // the start's own report, where one was due, has had its answer
        for (int i = 0; i < 100 && StringUtils.isBlank(DeviceInfo.getInstance().reg); i++) {
            // Waits up to 5 s for DeviceInfo.reg to be filled by the answer to the start's
            // registration.
            run(50);
        }
        run(200);
        RegistrationReporter.report(); // reported within the week: nothing to send
        // Baseline count of /egs requests, taken after the report that had nothing to send.
        int sent = requests("/egs");
        Prefs.getInstance().putInt("first_every_day__reg", -1); // as a failed report leaves it
        RegistrationReporter.report();
        // Polls up to 5 s for the count to change, then requires exactly one new request.
        for (int i = 0; i < 100 && requests("/egs") == sent; i++) {
            run(50);
        }
        assertEquals(sent + 1, requests("/egs"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configListenersAreNotifiedOnEveryRequest() throws Exception {
        start();
        // canRequest is a private static flag read by reflection; this waits up to 10 s for it to
        // turn true.
        for (int i = 0; i < 200 && !(Boolean) staticField(ConfigManager.class, "canRequest"); i++) {
            run(50);
        }
        Map<String, Object> listeners = (Map<String, Object>) staticField(ConfigManager.class, "listeners");
        // The registered listeners are set aside and the map is emptied, so only the test's
        // listener counts; finally puts them back.
        Map<String, Object> registered = new HashMap<>(listeners);
        listeners.clear();
        try {
            List<String> notified = Collections.synchronizedList(new ArrayList<>());
            ConfigManager.requestConfig("no_fid_app"); // before any listener: nothing to notify
            ConfigManager.getInstance(RuntimeEnvironment.getApplication()).registerListener("ucc", (config, appid) -> notified.add(appid));
            // no fid for this app id: polled each second, notified at the fourth tick, each time
            for (int round = 1; round <= 2; round++) {
                ConfigManager.requestConfig("no_fid_app");
                // After 2.5 s the current request has not notified yet, so the count still equals
                // the number of rounds already finished.
                run(2500);
                assertEquals(round - 1, notified.size());
                // Waits up to 3 s more for this round's notification; the second round shows that
                // a repeated request notifies again.
                for (int i = 0; i < 60 && notified.size() < round; i++) {
                    run(50);
                }
                assertEquals(round, notified.size());
            }
        } finally {
            listeners.clear();
            listeners.putAll(registered);
        }
    }

    @Test
    public void v3PayloadIsKeptUnlessAcknowledged() throws Exception {
        start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Port 0 picks a free port; every request is recorded and answered with 202 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        server.start();
        String url = DeviceInfo.v3DataUrl;
        // DeviceInfo.v3DataUrl is static, so it is swapped here and restored in finally.
        DeviceInfo.v3DataUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/track/";
        try {
            Prefs.getInstance().put("data_cache", "h1#[{\"k\":\"v\"}]");
            // sendV3Data is private, so it is invoked by reflection on the DataSender instance.
            Method send = DataSender.class.getDeclaredMethod("sendV3Data", Context.class);
            send.setAccessible(true);
            send.invoke(DataSender.getInstance(), RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && got.isEmpty(); i++) {
                run(50);
            }
            // A further 500 ms lets any second request show up before exactly one is required.
            run(500);
            assertEquals(1, got.size());
            // 202 is no acknowledgement: the payload stays for the next attempt
            assertEquals("h1#[{\"k\":\"v\"}]", Prefs.getInstance().getString("data_cache"));
        } finally {
            DeviceInfo.v3DataUrl = url;
            Prefs.getInstance().remove("data_cache");
            server.stop(0);
        }
    }

    private static void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waits for the clock, since uploads do not start before it syncs.
        untilSynced();
    }

    /** Runs the main looper until the clock's 10 s rule is met (no NTP host answers here). */
    private static void untilSynced() {
        // Up to 600 looper seconds with no real sleep, so this ends quickly when syncing needs
        // only looper time.
        for (int i = 0; i < 600 && !TimeSyncClock.getInstance().isSynced(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Runs the main looper in step with real time. */
    private static void run(long millis) throws InterruptedException {
        // Runs in steps of 50 ms; a length that is not a multiple of 50 rounds up, so 120 gives
        // three steps.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private JSONObject event(String name) throws Exception {
        return waitFor("event", r -> name.equals(r.optString("__event_name")));
    }

    private JSONObject user(String dataType, String key) throws Exception {
        // A row of the wanted __data_type whose props contain the key.
        return waitFor("user", r -> dataType.equals(r.optString("__data_type")) && has(r, key));
    }

    /** The first received row of the type that want accepts, waiting up to 20 s. */
    private JSONObject waitFor(String type, Predicate<JSONObject> want) throws Exception {
        for (int i = 0; i < 400; i++) {
            List<JSONObject> found = rows(type, want);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            run(50);
        }
        fail("no " + type + " row arrived");
        // fail throws, so this return only satisfies Java's rule that every path return a value.
        return null;
    }

    private List<JSONObject> rows(String type, Predicate<JSONObject> want) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] batch : batches()) {
            // A batch may lack this type's array; optJSONArray then gives null and the loop skips
            // it.
            JSONArray rows = new JSONObject(batch[3]).optJSONArray(type);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                if (want.test(rows.getJSONObject(i))) {
                    found.add(rows.getJSONObject(i));
                }
            }
        }
        return found;
    }

    private String[] batchWith(String text) {
        for (String[] batch : batches()) {
            // Matches the raw batch text, so the name may sit anywhere in it; the earliest listed
            // batch wins.
            if (batch[3].contains(text)) {
                return batch;
            }
        }
        throw new AssertionError("no batch with " + text);
    }

    /** The V5 bodies received: {"seconds#attempt", last acked md5, md5, batch}. */
    private List<String[]> batches() {
        List<String[]> batches = new ArrayList<>();
        for (String[] request : new ArrayList<>(backend.received)) {
            // Only bodies posted under /v5/track/ count as batches.
            if (request[0].startsWith("/v5/track/")) {
                String body = request[1];
                int a = body.indexOf("::");
                int b = body.indexOf("::", a + 2);
                // The '#' search starts after the second "::", which skips the '#' inside the
                // first part; "1234567890#2::x::y#{...}" splits into "1234567890#2", "x", "y" and
                // "{...}".
                int h = body.indexOf('#', b + 2);
                batches.add(new String[]{body.substring(0, a), body.substring(a + 2, b), body.substring(b + 2, h), body.substring(h + 1)});
            }
        }
        return batches;
    }

    private int requests(String path) {
        int n = 0;
        for (String[] request : new ArrayList<>(backend.received)) {
            // Counts exact path equality only.
            if (request[0].equals(path)) {
                n++;
            }
        }
        return n;
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) reads a static field, and setAccessible opens private ones.
        return field.get(null);
    }

    private static boolean has(JSONObject row, String key) {
        JSONObject props = row.optJSONObject("props");
        // A row without props contains none of the keys.
        return props != null && props.has(key);
    }

    private static TreeSet<String> keys(String... keys) {
        // A TreeSet makes the key comparison independent of order and keeps failure messages
        // sorted.
        return new TreeSet<>(Arrays.asList(keys));
    }

    private static TreeSet<String> keys(JSONObject json) {
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /** Same keys, and each value the same JSON text (so "12" and 12 differ). */
    public static void assertProps(String expected, JSONObject props) throws Exception {
        JSONObject want = new JSONObject(expected);
        assertEquals(keys(want), keys(props));
        for (String key : keys(want)) {
            // Wrapping each value in a one-element array compares its JSON text, and the key
            // serves as the failure message.
            assertEquals(key, new JSONArray().put(want.get(key)).toString(), new JSONArray().put(props.get(key)).toString());
        }
    }
}
