/*
 * Keeps one process-wide table of key/value settings, built from default entries in an XML
 * resource with the latest remote JSON row from SQLite laid over them, and serves lookups through
 * getConfigValue under a fair read-write lock. Callers set the settings, the defaults resource and
 * the listeners, then call init, which parses the XML into pendingConfig, merges the stored row
 * and swaps the result into cachedConfig. init also registers an imprint callback that posts the
 * request, retries failures and repeats on a timer. A response carrying a new updateTime is
 * inserted into the database and then either reported through onFetchComplete or activated through
 * activeFetchConfig, depending on auto update mode. A/B test lookups go to YFABTest only while A/B
 * testing is enabled.
 */
package com.zenratra.sdk.cconfig;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.db.SharedPreferencesUtils;
import com.zenratra.sdk.cconfig.entry.Entry;
import com.zenratra.sdk.cconfig.entry.SqlitTableKey;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.cconfig.runnable.RunnableActivityData;
import com.zenratra.sdk.cconfig.utils.HttpUtil;
import com.zenratra.sdk.cconfig.utils.YLog;
import com.zenratra.sdk.dataacqu.statistics.ConfigChangedListener;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;
import com.zenratra.sdk.dataacqu.utils.DeviceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YFRemoteConfig {

    public final static String TAG = "YFRemoteConfig";
    /**
     * A key must start with a letter or underscore, followed by 1 to 255 letters, digits or
     * underscores, and matches() requires the whole key to fit, so keys are 2 to 256 characters
     * long: "a1" passes, while "a" and "1a" fail.
     */
    public static final Pattern PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{1,255}");//规则

    /**
     * Set only by the first init call that passes a non-null context, and kept after that;
     * getConfigValue and activeFetchConfig return early while it is still null.
     */
    private static Context context;

    /**
     * Staging map: initxml adds the XML defaults, initSqlite lays the stored remote entries over
     * them (a remote entry with the same key replaces the default), then the contents are copied
     * into cachedConfig and this map is cleared.
     */
    private static Map<String,Entry> pendingConfig = new HashMap<String,Entry>();//默认参数配置
    /**
     * Read by getConfigValue under the read lock and replaced as a whole only while the write lock
     * is held, so a reader sees either the old table or the new one.
     */
    private static Map<String,Entry> cachedConfig = new HashMap<String,Entry>();//合并后的参数配置
    /**
     * Filled by initxml with every XML key/value pair whose key passes PATTERN; nothing in this
     * class removes entries from it.
     */
    private static Map<String,String> defaultValues = new HashMap<String,String>();//默认参数配置
    /**
     * Shared by every request chain: sendImprintRequest resets it to 0 and retryRequest reads it
     * and increments it to pick the delay and the next method.
     */
    private static volatile AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Last request body and exts saved by sendImprintRequest.
     */
    private JSONObject jsonObject = null;
    private String exts = null;

    /**
     * Decides whether init starts YFABTest and whether the three A/B getters ask YFABTest or
     * return their fallback.
     */
    private boolean abTestEnble = false;
    /**
     * While false, the setters, init and activeFetchConfig return without effect, and
     * getConfigValue returns null.
     */
    public static boolean isCcable = true;//是否启用ucc 默认为 true 即可用
    /**
     * Stays 0 until setDefaults is called, and initxml skips ids that are 0 or below.
     */
    private int xmlid;//默认配置xml资源id
    /**
     * The only repeating timer; scheduleRepeatRequest cancels it before storing a new one.
     */
    private Timer loopTimer;

    /**
     * Read from the manifest metadata flag APP_INLAND in init; sendImprintRequest uses it to
     * choose between its two endpoints.
     */
    public static boolean isInland = false; //国内国外判断

    // 配置刷新拉取间隔
    public static long mLoopTime = 4 * 60 * 60 * 1000L; //默认4小时

    private ConfigStatusChangedListener configStatusChangedListener;
    private ABTestConfigChangedListener abTestConfigChangedListener;
    private RemoteConfigSettings remoteConfigSettings;

    /**
     * Fair mode grants the lock roughly in arrival order. Being reentrant lets activeConfing and
     * remoteConfigSucess, which already hold the write lock, call initxml, initSqlite and
     * activeFetchConfig without blocking on themselves.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);


    /**
     * Holder idiom: the JVM creates the instance when this class is first initialized, which
     * happens on the first getInstance call, and creates it only once.
     */
    public static class YFRemoteConfigInstance {
        private final static YFRemoteConfig yfRemoteConfig = new YFRemoteConfig();
    }

    public static YFRemoteConfig getInstance() {
        return YFRemoteConfigInstance.yfRemoteConfig;
    }

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private YFRemoteConfig() {

    }

    /**
     * Must be set before init for YFABTest to be started there; the A/B getters read the flag
     * again on every call.
     */
    public synchronized void setABTestEnble(boolean abTestEnble){
        this.abTestEnble = abTestEnble;
    }

    /**
     * 对外提供获取实验测试服务并回调的服务
     *
     * @param abTestConfigChangedListener
     */
    public  synchronized void setABTestOnNewConfigfecthed(ABTestConfigChangedListener abTestConfigChangedListener) {
        // The listener is stored only when A/B testing is on and settings already exist, so the
        // order is setABTestEnble(true), setConfigSettings, this method, then init, which hands
        // the listener to YFABTest.initABTest.
        if(!abTestEnble){
            YLog.d("YFRemoteConfigabetst  disable");
            return;
        }

        if (remoteConfigSettings == null){
            return;
        }
        this.abTestConfigChangedListener = abTestConfigChangedListener;
    }

    /**
     * 对外发服务
     *
     * @param settings
     */
    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        if(!isCcable){
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        // A null argument is ignored. Without settings, init stops right after storing the
        // context.
        if (settings == null){
            return;
        }

        this.remoteConfigSettings = settings;
    }

    /**
     * 注册本地配置文件
     *
     * @param resourceId
     */
    public synchronized void setDefaults(int resourceId){
        // Only records the resource id; the XML is parsed later, in init or during activation.
        if(!isCcable){
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }
        YLog.d("YFRemoteConfigxmlid" + resourceId);
        this.xmlid = resourceId;
    }

    /**
     * 对外服务监听
     *
     * @param listener
     */
    public synchronized void setOnNewConfigfecthed(ConfigStatusChangedListener listener){
        if(!isCcable){
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        // A null argument is ignored, so a listener set earlier cannot be cleared this way.
        if (listener == null){
            return;
        }
        this.configStatusChangedListener = listener;
    }

    /**
     * 数据拉取 对外提供
     */
    public void activeFetchConfig(){
        // RunnableActivityData runs on the calling thread, and any exception it throws is
        // swallowed. Requires init to have stored a context first.
        if(!isCcable){
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        if(context == null){
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return;
        }

        try {
            new RunnableActivityData(context).run();
        } catch (Exception ex){

        }
    }

    /**
     * 获取当前版本号
     *
     * @return
     */
    public static String getVersion(){
        // Also sent with each request as config_version.
        return "1.0.6";
    }

    public void init(Context contextN) {
        if(!isCcable){
            return;
        }

        // A null context leaves everything unchanged.
        if (contextN == null){
            return;
        }

        if(context == null){
            context = contextN;
        }

        // Without settings, nothing is loaded and no callback is registered; getConfigValue then
        // finds the table empty and returns null for every key.
        if(remoteConfigSettings == null){
            return;
        }

        // 判断是海内还是海外状态
        isInland = DeviceUtil.getBoobleMetaData(contextN, "APP_INLAND");

        // A failure while starting A/B testing is only logged, so remote config setup goes on.
        try {
            if (abTestEnble){
                YFABTest.initABTest(contextN, abTestConfigChangedListener);
            }else {
                YLog.d("YFRemoteConfig 当前abTest未打开");
            }
        }catch (Exception e){
            e.printStackTrace();
            ABLog.e("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
        }

        //处理本地
        initxml(context, xmlid);
        // The stored row is read after initxml has staged the defaults, so that initSqlite can lay
        // remote values over them before swapping the merged map into cachedConfig.
        SqlitTableKey tableKey = DBAdapter.getInstance(context).getTableKeyInSqlite();
        YLog.d("YFRemoteConfig--cconfig version:" + getVersion() + " isInland是否使用国内地址:" + isInland);
        if (tableKey != null) {
            YLog.d("YFRemoteConfigentyOne __a：" + tableKey.__a + " __c" + tableKey.__c + " __ts" + tableKey.__ts);
        }
        initSqlite(tableKey);
        // Each "ucc" callback sends one request and then restarts the repeating timer with the same
        // JSON and exts.
        ImplHandle.getImprintService(context).registImprintCallback("ucc", new ConfigChangedListener() {
            @Override
            public void onStateChanged(JSONObject jsonObject, String exts) {
                // sendImprintRequest returns at once for null JSON, so a null payload neither
                // sends a request nor starts the timer.
                sendImprintRequest(jsonObject, exts);
                if (jsonObject != null){
                    scheduleRepeatRequest(jsonObject, exts);
                }
            }
        });
    }

    /**
     * 将远程数据__c写入数据库
     *
     * @param data
     * @param timeStamp
     * @param active
     * @return whether the row was stored
     */
    private boolean insterConfigtoDb(String data,String timeStamp, String active){
        // Writes one row with __ts, __c and __a into table __cc. The database is closed after
        // every attempt, whether it succeeded or failed.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        try {
            dbAdapter.getWritableDatabase();
            // If setTransactionSuccessful is not reached, endTransaction in finally rolls the
            // insert back and false is returned.
            dbAdapter.database.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("__ts", timeStamp);
            values.put("__c", data);
            values.put("__a", active);
            YLog.d("YFRemoteConfig[DbManager] insert timeStamp: " + timeStamp + " content: " + data + " active: " + active );
            // insertOrThrow throws when the insert fails; either catch below logs the error and
            // the method returns false.
            dbAdapter.database.insertOrThrow("__cc", null, values);
            dbAdapter.database.setTransactionSuccessful();
            return true;
        } catch (SQLiteDatabaseCorruptException e) {
            YLog.d("YFRemoteConfig[DbManager] insert failed");
        } catch (Throwable th) {
            YLog.d("YFRemoteConfig[DbManager] insert failed" + th.getMessage());
        } finally {
            try {
                if (dbAdapter.database != null) {
                    dbAdapter.database.endTransaction();
                }

            } catch (Throwable th) {
            }
            dbAdapter.close();
        }
        return false;
    }

    /**
     * 初始化数据库中的数据
     */
    private void initSqlite(SqlitTableKey tableKey) {
        YLog.d("YFRemoteConfig初始化数据库操作");
        // No stored remote row: cachedConfig becomes exactly the staged XML defaults, or empty if
        // initxml staged nothing.
        if (tableKey == null) {
            try {
                //远程数据为空
                YLog.d("YFRemoteConfig远程数据为空，加载本地xml默认配置");
                //写锁
                readWriteLock.writeLock().lock();
                cachedConfig.clear();
                cachedConfig.putAll(pendingConfig);
                pendingConfig.clear();
                YLog.d("YFRemoteConfig[active] new __ts active success ii");

            } catch (Exception e) {

            } finally {
                //释放写锁
                readWriteLock.writeLock().unlock();
            }
            return;
        }
        // __c holds a JSON array; each element is read as a string and parsed as an object with k,
        // v, t, e and g fields. For example, {"k":"color","v":"red"} becomes Entry(color, red) and
        // replaces an XML default named color.
        String oldConfigData = tableKey.__c;
        try {
            //写锁
            readWriteLock.writeLock().lock();
            // An empty __c adds nothing, so cachedConfig ends up with only the XML defaults.
            if(!TextUtils.isEmpty(oldConfigData)) {
                JSONArray array = new JSONArray(oldConfigData);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Each element has its own try, so a malformed element is skipped and the
                    // remaining elements still load.
                    try {
                        JSONObject configjson = new JSONObject(array.getString(i));
                        Entry configEntry = new Entry();
                        String key = "";
                        if (configjson.has("k")) {
                            key = configjson.getString("k");
                            configEntry.key = key;
                        }

                        if (configjson.has("v")) {
                            configEntry.value = configjson.getString("v");
                        }

                        if (configjson.has("t")) {
                            configEntry.type = configjson.getString("t");
                        }

                        if (configjson.has("e")) {
                            configEntry.entry = configjson.getString("e");
                        }

                        if (configjson.has("g")) {
                            configEntry.g_name = configjson.getString("g");
                        }

                        // Elements without a k field, or with an empty one, are dropped. Remote
                        // keys are not checked against PATTERN.
                        if (!TextUtils.isEmpty(key)) {
                            pendingConfig.put(configjson.getString("k"), configEntry);
                        }
                    } catch (Exception e) {
                        YLog.d("YFRemoteConfig[active] new __ts active false");
                    }
                }

            }

            YLog.d("YFRemoteConfigxml默认配置与在线参数合并后的配置:"+toLog(pendingConfig));
            //替换
            cachedConfig.clear();
            cachedConfig.putAll(pendingConfig);
            pendingConfig.clear();
            YLog.d("YFRemoteConfig[active] new __ts active success i");

        } catch (Exception e) {
            YLog.d("YFRemoteConfig[active] new __ts active false");
        } finally {
            //释放写锁
            readWriteLock.writeLock().unlock();
        }

    }

    /**
     * 初始化xml文件中的数据
     */
    private void initxml(Context contextN, int resourceId) {
        YLog.d("YFRemoteConfig初始化xml操作");
        // With no context or no resource id, nothing is staged.
        if(contextN == null)
            return;
        if(resourceId <= 0)
            return;

        XmlResourceParser xmlParser = null;
        try {
            //写锁
            readWriteLock.writeLock().lock();
            String tagName = null;
            String currentKey = null;
            String currentValue = null;
            xmlParser = contextN.getResources().getXml(resourceId);

            int event = xmlParser.getEventType();

            // tagName remembers the most recent start tag, so text inside a key or value element
            // sets currentKey or currentValue. Each closing entry tag then stages the pair if both
            // are set and the trimmed key matches PATTERN.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        YLog.d("YFRemoteConfigxml解析开始");
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = xmlParser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if ("key".equals(tagName))
                            currentKey = xmlParser.getText();
                        else if ("value".equals(tagName))
                            currentValue = xmlParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlParser.getName().equals("entry")){
                            //规则验证
                            if (null != currentKey && null != currentValue) {
                                if (PATTERN.matcher(currentKey.trim()).matches()) {
                                    defaultValues.put(currentKey, currentValue);
                                    Entry configEntry = new Entry();
                                    configEntry.key = currentKey;
                                    configEntry.value = currentValue;
                                    pendingConfig.put(currentKey, configEntry);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
                // A parse or IO error leaves the loop and keeps whatever entries were already
                // staged.
                event = xmlParser.next();
            }

            YLog.d("YFRemoteConfigxmlentyMap 当前默认配置:" + toLog(pendingConfig));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } catch (IOException e) {
            e.printStackTrace();
            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } finally {
            // The parser is closed and the lock released whether or not parsing succeeded.
            if (xmlParser != null) {
                xmlParser.close();
            }
            //释放写锁
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * One attempt in a retry chain: errors, and the status codes 400 and 500, lead to
     * retryRequest, and any other response is decoded and handled as a config result.
     */
    private void request(final String url, final String reqData) {
        try {
            HttpUtil.post(url, null, reqData, false, new HttpUtil.CallBack() {
                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:"+response.errorMessage + " code:"+response.responseCode + " " + response.responseContent);
                    retryRequest(url, reqData);
                }

                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request config onSuccess code：" + response.responseCode);

                    // A 400 or 500 reaches onSuccess but is still treated as a failure and
                    // retried.
                    if (response.responseCode == HttpURLConnection.HTTP_BAD_REQUEST || response.responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                        retryRequest(url, reqData);
                    }else {
                        String jsonResult = HttpUtil.decodeData(response.responseContent);
                        YLog.d("YFRemoteConfig request config onSuccess respse：" + jsonResult);
                        // Goes through handlerMessageOne with code 1, which calls
                        // remoteConfigSucess on this singleton.
                        getInstance().handlerMessageOne(1, jsonResult);
                    }
                }
            });
        }catch (Exception ex){

        }

    }

    /**
     * 最后尝试
     *
     * @param url
     * @param reqData
     */
    private void request2(final String url, final String reqData) {
        // Final attempt after the retries: an error is only logged, and any response that reaches
        // onSuccess is decoded and applied with no status check.
        try {
            HttpUtil.post(url, null, reqData, false, new HttpUtil.CallBack() {
                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] request2 fail:"+response.errorMessage + " code:"+response.responseCode + " " + response.responseContent);
                }

                @Override
                public void onSuccess(HttpUtil.Response response) {
                    String jsonResult = HttpUtil.decodeData(response.responseContent);
                    YLog.d("YFRemoteConfigrequest2 code:" + response.responseCode + "\n reponse:" + jsonResult);

                    getInstance().handlerMessageOne(1, jsonResult);
                }
            });
        }catch (Exception ex){

        }

    }

    /**
     * abtest数据请求
     *
     * @param url
     * @param reqData
     */
    private void requestAbLog(final String url, final String reqData) {
        // The raw response is passed on without decoding, and reqData is handed to
        // handlerMessageTwo as its timeStamp argument.
        try {
            HttpUtil.post(url, null, reqData, false, new HttpUtil.CallBack() {
                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:"+response.errorMessage + " code:"+response.responseCode + " " + response.responseContent);
                }

                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request abLog onSuccess code：" + response.responseCode);
                    handlerMessageTwo(2, response.responseContent, reqData);
                }
            });
        }catch (Exception ex){

        }

    }


    /**
     * Adds version, before_update_time and config_version to the caller's JSON object itself. The
     * timer reuses that same object, so each repeated request carries the values stored most
     * recently.
     */
    private void sendImprintRequest(final JSONObject jsonData, final String exts) {
        if(jsonData == null)
            return;

        try {
            SharedPreferences spRead = SharedPreferencesUtils.getSharedPreferences(context);
            // Both values are 0 when nothing has been saved yet.
            long version = spRead.getLong("cconfig_sp_last_version", 0l);
            long beforeUpdateTime = spRead.getLong("cconfig_sp_last_request_time", 0l);
            jsonData.put("version", version);
            jsonData.put("before_update_time", beforeUpdateTime);
            jsonData.put("config_version",getVersion());//当前sdk版本号
            this.jsonObject = jsonData;
            this.exts = exts;
        }catch (Exception ex){
            YLog.d("YFRemoteConfig[imprint] get version time fail" + ex.getMessage());
        }

        try {
            YLog.d("YFRemoteConfig[imprint] send request. appid: " + exts);

            final String url;

            // The endpoint is chosen by isInland, which init reads from the manifest.
            if(isInland)
                url = "https://config-inland.example/param/v1/";
            else
                url = "https://config.example/param/v1/";
            YLog.d("YFRemoteConfig[imprint] request url:" + url +" reqData:" + jsonData.toString());

            // Each new request chain starts at count 0, so its first retries wait 20 seconds
            // again.
            retryCount.set(0);
            request(url, jsonData.toString());
        }catch (Exception ex){
            YLog.d("YFRemoteConfig[imprint] fail" + ex.getMessage());
        }
    }

    //按间隔定时重新请求在线参数
    private synchronized void scheduleRepeatRequest(final JSONObject jsonData, final String exts){
        YLog.d("TEST--getConfigJsonAgin 间隔时间" + mLoopTime);
        // Cancelling first keeps a single repeating timer when the callback fires more than once.
        if (loopTimer != null) {
            loopTimer.cancel();
        }
        Timer timer = new Timer();
        loopTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                YLog.d("TEST--倒计时重新请求在线参数======================="); // 要定时执行的代码
                sendImprintRequest(jsonData, exts);
            }
        };
        // The first run comes after mLoopTime and then repeats every mLoopTime; with the default
        // of 4 * 60 * 60 * 1000 = 14,400,000 ms, that means every four hours, on the Timer's own
        // thread.
        timer.schedule(task, mLoopTime, mLoopTime);
    }

    /**
     *
     * @param messagecode 1远程配置结果
     * @param object
     */
    public void handlerMessageOne(int messagecode, String object) {
        // Only code 1 is handled; any other code is ignored.
        switch (messagecode) {
            case 1:
                //服务端请求结果
                remoteConfigSucess(object);
                break;
        }
    }

    /**
     *
     * @param messagecode 3load激活
     * @param object
     */
    public void handlerMessageThree(int messagecode, boolean object){
        // Only code 3 is handled, and only a true argument leads to activation.
        switch (messagecode) {
            case 3:
                activeConfing(object);
                break;
        }
    }

    /**
     *
     * @param messagecode 2abtest在线参数拉取
     * @param object
     */
    public void handlerMessageTwo(int messagecode, String object, String timeStamp) {
        YLog.d("YFRemoteConfig handlerMessage messagecode: "+ messagecode + " object: "+ object + " timeStampa: " + timeStamp);

        // Only code 2 is handled.
        switch (messagecode) {
            case 2:
                abtestSucess(object, timeStamp);
                break;
        }
    }
    /**
     *
     *  对外开放abtext获取异步拉取成功回调
     *
     * @param object
     */
    private void abtestSucess(String object, String timeStamp) {
        YLog.d("YFRemoteConfig messagecode == 2 ");

        // Stores the request data, received as timeStamp, under abtest_sp_last_request_data, and
        // only when both arguments are non-empty; the early return still releases the lock in
        // finally.
        try {
            readWriteLock.writeLock().lock();
            if (TextUtils.isEmpty(object) || TextUtils.isEmpty(timeStamp)){
                return;
            }
            SharedPreferences spRead = SharedPreferencesUtils.getSharedPreferences(context);
            if (spRead != null) {
                SharedPreferences.Editor editor = spRead.edit();
                editor.putString("abtest_sp_last_request_data", timeStamp);
                editor.commit();
            }
        }catch (Exception e){
        }finally {
            //释放写锁
            readWriteLock.writeLock().unlock();
        }
    }


    /**
     *  激活配置
     *
     * @param active
     */
    private void activeConfing(Boolean active){
        // Rebuilds cachedConfig from the XML defaults and the latest stored row, then calls
        // onActiveComplete, but only when both settings and a listener exist. A false argument
        // changes nothing.
        try {
            readWriteLock.writeLock().lock();
            if (active) {
                initxml(context, xmlid);
                initSqlite(DBAdapter.getInstance(context).getTableKeyInSqlite());
                YLog.d("YFRemoteConfigactive new __ts success");

                if (remoteConfigSettings != null) {
                    if (configStatusChangedListener != null) {
                        //下载成功并激活
                        configStatusChangedListener.onActiveComplete();
                    }
                }
            }
        }catch (Exception e){
        }finally {
            readWriteLock.writeLock().unlock();
        }

    }

    /**
     *
     * 云控结果
     *
     * @param rawData
     */
    public void remoteConfigSucess(String rawData) {

        // An empty response does nothing. Otherwise the version is saved first, then the data is
        // stored only when isGetConfig reports a changed updateTime.
        if (TextUtils.isEmpty(rawData))
            return;

        try {
            //写锁
            readWriteLock.writeLock().lock();
            JSONObject jsonMsg = new JSONObject(rawData);

            if(jsonMsg.has("version")) {
                setVersionToSp(jsonMsg.getLong("version"));
            }

            // A missing updateTime stays 0, which isGetConfig rejects, so the data is not stored.
            long timeStamp = 0;
            if (jsonMsg.has("updateTime")) {
                timeStamp = jsonMsg.getLong("updateTime");
            }

            // isGetConfig also saves the new timestamp, which is why a failed insert below resets
            // the saved value to 0.
            if (isGetConfig(timeStamp)) {
                //插入有效数据
                String jsondata = "";
                if (jsonMsg.has("data")) {
                    jsondata = jsonMsg.getString("data");
                }

                String cutimestamp = String.valueOf(timeStamp);
                if (!TextUtils.isEmpty(jsondata) && !TextUtils.isEmpty(cutimestamp)) {
                    // The row is stored with __a set to "0".
                    if (!insterConfigtoDb(jsondata, cutimestamp, "0")) {
                        // Not stored: forget the updateTime, so the next request fetches it again.
                        SharedPreferencesUtils.getSharedPreferences(context).edit().putLong("cconfig_sp_last_request_time", 0l).commit();
                        return;
                    }
                    DBAdapter.getInstance(context).deleteConfig();
                    YLog.d("YFRemoteConfigget new config success:" + remoteConfigSettings.isAutoUpdateModeEnabled());
                    if (remoteConfigSettings == null)
                        return;

                    // 判断是否自动激活配置
                    if (!remoteConfigSettings.isAutoUpdateModeEnabled()) {
                        //手动激活文件 触发回调
                        if (configStatusChangedListener != null) {
                            configStatusChangedListener.onFetchComplete();
                        }
                    } else {
                        //自动激活文件 直接调用激活
                        activeFetchConfig();
                    }

                }
            }

        }catch (Exception e){
            YLog.d("YFRemoteConfig[imprint] apply fail" + e.getMessage());
        }finally {
            //释放写锁
            readWriteLock.writeLock().unlock();
        }

    }


    /**
     * 判断是否拉取配置
     *
     * @param timeStamp
     * @return
     */
    private boolean isGetConfig(long timeStamp) {
        // Returns true for any non-zero timestamp that differs from the saved one, and saves it.
        // For example, saved 0 and incoming 1700 gives true and saves 1700; saved 1700 and
        // incoming 1700 gives false; incoming 1600 after 1700 also gives true.
        SharedPreferences spRead = SharedPreferencesUtils.getSharedPreferences(context);
        if (timeStamp == 0 || spRead == null)
            return false;// 远程配置未发生修改

        long oldTimeStamp = spRead.getLong("cconfig_sp_last_request_time", 0l);
        if (oldTimeStamp != 0 && timeStamp == oldTimeStamp) {//时间相同
            YLog.d("YFRemoteConfig[imprint] newTimeStamp.equals(oldTimeStamp)");
            return false;// 远程配置未发生修改
        }else {
            //存储updateTime
            SharedPreferences.Editor editor = spRead.edit();
            editor.putLong("cconfig_sp_last_request_time", timeStamp);
            editor.commit();
            return true;

        }
    }

    /**
     * 保存版本号到本地
     *
     * @return
     */
    private boolean setVersionToSp(long version) {
        // Saves a non-zero version that differs from the stored one and returns true in that case
        // only; remoteConfigSucess ignores the result.
        SharedPreferences spRead = SharedPreferencesUtils.getSharedPreferences(context);
        if (version == 0 || spRead == null)
            return false;

        long oldversion = spRead.getLong("cconfig_sp_last_version", 0l);
        if (oldversion != 0 && version == oldversion) {//版本号相同
            return false;// 远程配置未发生修改
        }else {
            SharedPreferences.Editor editor = spRead.edit();
            YLog.d("YFRemoteConfig[imprint]--save version :" + version);
            editor.putLong("cconfig_sp_last_version", version);
            editor.commit();
            return true;
        }
    }



    /**
     * 重试
     *
     * @param url
     * @param reqData
     */
    private void retryRequest(final String url, final String reqData){
        YLog.d("YFRemoteConfigrequest error tryagin");
        // Thread.sleep blocks whichever thread invoked the HTTP callback for the whole wait.
        try {
            // The count is static and shared by every request, reset as each request chain
            // starts, and getAndIncrement returns the value before the increment. Counts 0, 1 and
            // 2 wait 20 seconds and call request again. From count 3 on, the wait is 5 minutes
            // and request2 is used, which never retries.
            if (retryCount.getAndIncrement() >= 3) {
                Thread.sleep(1000 * 5 * 60);
                request2(url, reqData);
            } else {
                Thread.sleep(1000 * 20);
                YLog.d("YFRemoteConfig request agin num:" + retryCount.get());
                request(url, reqData);
            }

        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }


    /**
     * 对外字符串获取abtest配置
     *
     * @param key
     * @return
     */
    public String getABTestValue(String key) {
        // While A/B testing is off, returns null without touching YFABTest.
        if (abTestEnble){
            return YFABTest.shareInstance().getABTestValue(key);
        }else {
            return null;
        }
    }

    /**
     * 对外泛型获取abtest配置
     *
     * @param key
     * @param defaultValue
     * @param <T>
     * @return
     */
    public <T> T getABTestValue(String key, T defaultValue) {
        // While A/B testing is off, returns the caller's default unchanged.
        if (abTestEnble){
            return YFABTest.shareInstance().getABTestValue(key, defaultValue);
        }else {
            return defaultValue;
        }
    }


    /**
     * 获取实验路径
     *
     * @param key
     * @return
     */
    public String getExperimentPath(String key){
        //abtest是否开启
        if (abTestEnble){
            // Returns null while A/B testing is off.
            return YFABTest.shareInstance().getExperimentPath(key);
        }else {
            return null;
        }
    }

    /**
     * 对外字符串获取远程配置
     *
     * @param key
     * @return
     */
    public String getConfigValue(String key){

        // Returns null when the feature is off, before init has stored a context, or when the key
        // is missing from cachedConfig.
        if(!isCcable){
            YLog.d("YFRemoteConfigremote __ts disable");
            return null;
        }

        if(context == null){
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return null;
        }

        String value = null;
        try {
            // Many readers can hold the read lock at once; a reader waits only while a swap holds
            // the write lock.
            readWriteLock.readLock().lock();
            Entry configEntry = cachedConfig.get(key);
            if (configEntry != null) {
                value = configEntry.value;
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放读锁
            readWriteLock.readLock().unlock();
        }
        return value;
    }

    /**
     * Builds one "[K] -> key [V] -> value" pair per entry, using Entry.toString, for log output; a
     * null map gives an empty string.
     */
    private String toLog(Map<String,Entry> config){
        StringBuffer buffer = new StringBuffer();
        if(null != config) {

            for (Map.Entry<String, Entry> entry : config.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                buffer.append("\n[K] -> " + key + " ");
                buffer.append("[V] -> " + value + "\n");
            }
        }

        return buffer.toString();
    }



}
