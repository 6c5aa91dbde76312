/*
 * Robolectric tests of the remote config and A/B path. One test starts AppActivity against a local
 * Backend serving config.json and abtest.json, then reads the ABTestMng and ABTestMng1 getters and
 * the script calls the app prints as "evalString:" lines on stdout. The others drive RemoteConfig,
 * ABTestCacheManager, AbTestManager and the ConfigManager listeners directly, mostly through
 * getInstance singletons. waitFor lets asynchronous work land by stepping the main looper
 * alongside real time.
 */
package com.zenratra.sdk.cconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.zenratra.sdk.cconfig.abtest.ABTestCacheManager;
import com.zenratra.sdk.cconfig.abtest.ABTestHelper;
import com.zenratra.sdk.cconfig.abtest.AbTestManager;
import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.store.ConfigStore;
import com.zenratra.sdk.cconfig.update.StatusCallback;
import com.zenratra.sdk.dataacqu.config.ConfigCallback;
import com.zenratra.sdk.dataacqu.config.ConfigManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.abtest.ABTestMng;
import org.cocos2dx.javascript.abtest.ABTestMng1;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The served config and A/B values reach the game's static getters from the start, and
 * the rules they rest on. Both jobs share one start: every start registers one more config
 * listener, and each later start fetches once for each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Each test gets a fresh folder that is removed afterwards; write() creates its files here, so
     * within one test a given name can be used only once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seconds since the epoch plus 86400, so one day ahead, fixed when the class loads; as an
     * experiment's "t" it keeps that experiment from counting as expired.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 24 * 3600;

    @Test
    public void servedValuesReachTheGameFromTheStart() throws Exception {
        // Worked values from this config: the endless entries give level then frequency of each,
        // 3-2, 5-1 and 2-4, joined by dashes. limit with "2" gives level2's 6-2 plus newLevel 9.
        // Level_ctrl_1_2 puts each level's five values, joined by commas, after testType 3.
        // firstScoreParam b prints 300 and 400 as doubles.
        File config = write("config.json", "{\"gdprFlag\":\"1\","
                + "\"adInterstitialStrategy\":{"
                + "\"endless\":[{\"page\":\"fail\",\"level\":3,\"frequency\":2},{\"page\":\"win\",\"level\":5,\"frequency\":1},"
                + "{\"page\":\"restart\",\"level\":2,\"frequency\":4}],"
                + "\"limit\":{\"level2\":[{\"page\":\"fail\",\"level\":6,\"frequency\":2}],\"newLevel\":9}},"
                + "\"Level_ctrl_new\":{\"testType\":\"2\",\"scoreDeadline\":\"100\",\"topUseItem\":\"3\"},"
                + "\"Level_ctrl_1_2\":{\"testType\":\"3\",\"level1\":{\"bottomScore\":\"1\",\"topScore\":\"2\","
                + "\"bottomUserItem\":\"3\",\"middleUseItem\":\"4\",\"topUseItem\":\"5\"},\"level2\":{\"bottomScore\":\"6\","
                + "\"topScore\":\"7\",\"bottomUserItem\":\"8\",\"middleUseItem\":\"9\",\"topUseItem\":\"10\"}},"
                + "\"firstScoreParam\":{\"b\":{\"bottom\":300,\"top\":400}}}");
        // One running experiment (s 2, t a day ahead) whose int parameter appOpenAd is "1".
        File abtest = write("abtest.json", "[{\"path\":\"exp/app_open\",\"s\":2,\"e\":1,\"v\":1,\"t\":" + FUTURE
                + ",\"p\":[{\"k\":\"appOpenAd\",\"v\":\"1\",\"t\":\"int\"}]}]");
        Backend backend = Backend.start(config, abtest);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The app's script calls are checked as "evalString:" lines on System.out, so output goes
        // to an autoflushing buffer until the finally block restores it.
        System.setOut(new PrintStream(out, true));
        try {
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(AppActivity.class).setup();
            String appOpen = "evalString: window.abTestInfoClass.setAppOpenId(\"1\");";
            // Ready once gdprFlag from the config and the A/B value for the app open ad have both
            // reached the game.
            assertTrue(waitFor(() -> "1".equals(ABTestMng.getGdpr()) && out.toString().contains(appOpen)));
            stdout.println("RemoteConfigTest: values there after " + (System.currentTimeMillis() - start) + " ms");

            assertEquals("3-2-5-1-2-4", ABTestMng.getAdInterstitialParam("endless", ""));
            assertEquals("6-2-9", ABTestMng.getAdInterstitialParam("limit", "2"));
            // Level_ctrl_new fills only a few dash-separated slots: testType 2, scoreDeadline 100
            // and, after seven empty slots, topUseItem 3.
            String old = "2-100--------3-----";
            assertEquals(old, ABTestMng.getABTestTypeParam("old"));
            String neu = "3-------1,2,3,4,5-6,7,8,9,10";
            assertEquals(neu, ABTestMng.getABTestTypeParam("new"));
            assertEquals(neu, ABTestMng1.getABTestTypeParam("new"));
            assertEquals("300.0-400.0", ABTestMng.getABTestFirstScoreParam("b"));
            ABTestMng.initABTestData("old");
            ABTestMng1.initABTestData("new");
            // Runs pending main-looper work so that both initABTestData calls can produce their
            // evalString lines before the output is searched.
            ShadowLooper.idleMainLooper();
            // Each init sends exactly the string its getter returned above: old for ABTestMng, new
            // for ABTestMng1.
            assertTrue(out.toString().contains("evalString: window.ABTestUtils.callABTestParamFunc(\"" + old + "\");"));
            assertTrue(out.toString().contains("evalString: window.ABTestUtils.callABTestParamFunc(\"" + neu + "\");"));

            assertEquals("1", ABTestMng.getAppOpenAdParam("appOpenAd"));

            // a later answer no longer serves Level_ctrl_new
            RemoteConfig.getInstance().onRemoteResult(1, new JSONObject().put("updateTime", config.lastModified() + 1)
                    .put("data", "[{\"k\":\"gdprFlag\",\"v\":\"0\"}]").toString());
            // The later answer takes effect at once, since no looper step runs between
            // onRemoteResult and these reads.
            assertEquals("0", ABTestMng.getGdpr());
            // With Level_ctrl_new absent, the "old" string comes back empty instead of keeping the
            // earlier value.
            assertEquals("", ABTestMng.getABTestTypeParam("old"));
            // The missing value is expected to bring an upload whose body mentions get_data_fail;
            // the received list is copied so the stream reads a snapshot.
            assertTrue(waitFor(() -> new ArrayList<>(backend.received).stream().anyMatch(r -> r[1].contains("\"get_data_fail\""))));
        } finally {
            System.setOut(stdout);
            backend.stop();
        }
    }

    @Test
    public void aFetchIsStoredOnceAndActivatedOnce() throws Exception {
        RemoteConfig rc = RemoteConfig.getInstance();
        // init before setOptions: without options init only keeps the context
        rc.init(RuntimeEnvironment.getApplication());
        rc.setOptions(new ConfigOptions.Builder().setEnabled(true).build());
        int[] loaded = {0};
        rc.setListener(new StatusCallback() {
            @Override
            public void onLoaded() {
                loaded[0]++;
            }

            @Override
            public void onFailed() {
            }
        });

        // The first answer stores "kept" and reports onLoaded once; the entry with an empty key
        // leaves getString("") with nothing to return.
        rc.applyRemoteData(fetch(1000, "a"));
        assertEquals("a", rc.getString("kept"));
        assertNull(rc.getString(""));
        assertEquals(1, loaded[0]);

        // Counts the __cc rows before a second answer that has the same updateTime of 1000 but
        // another value.
        long rows = rows();
        rc.applyRemoteData(fetch(1000, "b"));
        // That answer adds no row and leaves "kept" at "a", so an updateTime already stored is not
        // applied again.
        assertEquals(rows, rows());
        assertEquals("a", rc.getString("kept"));
        // the latest row is already active ("1"): nothing is applied again
        rc.triggerUpdate();
        assertEquals(1, loaded[0]);
    }

    @Test
    public void onlyARunningExperimentGivesItsValue() {
        long past = System.currentTimeMillis() / 1000 - 3600;
        // The three experiments differ only in s and t: s 2 with t a day ahead, s 2 with t an hour
        // past, and s 0 with t a day ahead. Each carries its own key with value "5".
        ABTestCacheManager.getInstance().mergeNewConfig("{\"experiments\":["
                + experiment("r/running", 2, FUTURE, "running_key")
                + "," + experiment("r/expired", 2, past, "expired_key")
                + "," + experiment("r/stopped", 0, FUTURE, "stopped_key") + "]}");
        AbTestManager abTest = AbTestManager.getInstance();
        // Only the running one gives "5"; the expired key, the stopped key and an unknown key all
        // fall back to the default "-1".
        assertEquals("5", abTest.getValue("running_key", "-1"));
        assertEquals("-1", abTest.getValue("expired_key", "-1"));
        assertEquals("-1", abTest.getValue("stopped_key", "-1"));
        assertEquals("-1", abTest.getValue("unknown_key", "-1"));
    }

    @Test
    public void mergeKeepsStoredExperimentsAndAddsNewParameters() {
        StorageProvider.init(RuntimeEnvironment.getApplication());
        ABTestCacheManager cache = ABTestCacheManager.getInstance();
        cache.mergeNewConfig("{\"experiments\":[{\"path\":\"m/grown\",\"s\":2,\"e\":1,\"v\":1,\"t\":" + FUTURE + ",\"p\":[]}]}");
        // The second merge, on the same path, brings grown_key; seeing its value served shows that
        // new parameters join the stored experiment.
        cache.mergeNewConfig("{\"experiments\":[" + experiment("m/grown", 2, FUTURE, "grown_key") + "]}");
        assertEquals("5", AbTestManager.getInstance().getValue("grown_key", "-1"));
        // an empty answer keeps what is stored
        cache.mergeNewConfig("");
        assertEquals("5", AbTestManager.getInstance().getValue("grown_key", "-1"));
    }

    /** Each fetch of config and of A/B tests restarts its repeat timer instead of adding one. */
    @Test
    public void fetchesKeepOneRepeatTimerEach() throws Exception {
        // Serves gdprFlag 1 and no experiments, so every fetch gets an answer.
        Backend backend = Backend.start(write("config.json", "{\"gdprFlag\":\"1\"}"), write("abtest.json", "[]"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Options are set before init here, unlike in aFetchIsStoredOnceAndActivatedOnce, so
            // init does more than keep the context.
            RemoteConfig.getInstance().setOptions(new ConfigOptions.Builder().setEnabled(true).build());
            RemoteConfig.getInstance().init(app);
            StorageProvider.init(app);
            AtomicInteger fetched = new AtomicInteger();
            new ABTestHelper().init(app, fetched::incrementAndGet);
            List<ConfigCallback> ucc = ConfigManager.getUccListeners();
            List<ConfigCallback> abtest = ConfigManager.getAbTestListeners();
            long before = timers();
            for (int i = 0; i < 3; i++) {
                ucc.get(ucc.size() - 1).onConfigChanged(new JSONObject(), "app");
                abtest.get(abtest.size() - 1).onConfigChanged(new JSONObject(), "app");
            }
            // Three A/B notifications must give three fetches while the count of "Timer-" threads
            // grows by at most two; a new timer on every fetch would add up to six.
            assertTrue(waitFor(() -> fetched.get() == 3 && timers() - before <= 2));
        } finally {
            backend.stop();
        }
    }

    private static long timers() {
        // java.util.Timer names its thread "Timer-" plus a number by default, so this counts the
        // live timers of that kind across the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * One experiment with e and v fixed at 1 and a single string parameter, key = "5"; s and t
     * decide whether it runs.
     */
    private static String experiment(String path, int s, long t, String key) {
        return "{\"path\":\"" + path + "\",\"s\":" + s + ",\"e\":1,\"v\":1,\"t\":" + t
                + ",\"p\":[{\"k\":\"" + key + "\",\"v\":\"5\",\"t\":\"string\"}]}";
    }

    /** A config answer whose data also holds an entry without "k" and one with an empty "k". */
    private static String fetch(long updateTime, String value) throws Exception {
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("k", "kept").put("v", value))
                .put(new JSONObject().put("v", "no key"))
                .put(new JSONObject().put("k", "").put("v", "empty key"));
        return new JSONObject().put("version", 1).put("updateTime", updateTime).put("data", data.toString()).toString();
    }

    private static long rows() {
        ConfigStore store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
        try {
            store.openWritable();
            return DatabaseUtils.queryNumEntries(store.database, "__cc");
        } finally {
            store.close();
        }
    }

    private File write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Runs the main looper until done, for up to about 10 s; its clock runs a second each 100 ms,
     * so that the analytics clock gets synced and uploads.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds: each advances the looper clock by one second and sleeps 100 ms of
        // real time for background threads.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
