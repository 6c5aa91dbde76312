/*
 * Keeps the A/B experiment configuration for a singleton, both in memory and in StorageProvider,
 * as one JSON string shaped like {"experiments":[{path,s,e,v,t,p:[{k,v,t}]}]}. loadFromDiskCache
 * and refreshExperiments pass that string to parseExperimentsJson, which rebuilds experimentCache
 * indexed by parameter key, and getExperimentValue reads from that cache. mergeNewConfig turns the
 * incoming and stored strings into maps keyed by path, merges them with mergeExperiments,
 * serializes the result with mapToJson, and hands it to refreshExperiments, which reloads the
 * cache and then persists the string. getHistoryExperiments reads the stored string back as a
 * reduced summary.
 */
package com.zenratra.sdk.cconfig.abtest;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenratra.sdk.cconfig.json.StringUtils;
import com.zenratra.sdk.cconfig.model.Experiment;
import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.util.JsonFormatter;
import com.zenratra.sdk.cconfig.util.Logger;

public class ABTestCacheManager {

    private ABTestCacheManager() {}


    /**
     * The holder class is initialized on the first getInstance call, and the JVM's
     * class-initialization guarantee ensures exactly one instance is created across threads.
     */
    private static class SingletonHolder {
        private static final ABTestCacheManager instance = new ABTestCacheManager();
    }

    public static ABTestCacheManager getInstance() {
        return SingletonHolder.instance;
    }


    //实验列表
    private JSONArray diskArray = null;
    /**
     * Keyed by parameter key ("k"), not by experiment path, so several keys can point at the same
     * Experiment object; parseExperimentsJson replaces its whole contents.
     */
    public ConcurrentHashMap<String, Experiment> experimentCache = new ConcurrentHashMap<>();

    /**
     * Returns null for a null key or an unknown key, and never throws.
     */
    private Experiment getExperiment(String key) {
        if (key != null) {
            if (experimentCache.containsKey(key)) {
                return experimentCache.get(key);
            }
        }
        return null;
    }

    // 获取指定key的值
    public <T> T getExperimentValue(String key, T exampleValue) {
        // An empty or null key is rejected before any lookup, so the caller gets null.
        if (TextUtils.isEmpty(key)) {
            Logger.debug("YFABTestCacheManager" + String.format("experiment param name：%s，试验参数名不正确，试验参数名必须为非空字符串！", key));
            return null;
        }
        if (exampleValue != null) {
            Logger.debug("YFABTestCacheManager" + "getExperimentVariableValue param name: " + key + " , type: " + exampleValue.getClass());
        }

        Experiment experiment = getExperiment(key);
        if (experiment != null) {

            // An expired experiment still answers lookups with null while it stays in the cache;
            // mergeExperiments removes expired entries from the stored config on the next merge.
            if (experiment.isExpired()) {
                Logger.debug("YFABTestCacheManager" + "getExperimentValue checkExperimentTime " + "实验过期" + " return null");
                return null;
            }

            Object value = experiment.getVariableValue(key, exampleValue);
            if (value != null) {
                Logger.debug("YFABTestCacheManager" + "getExperimentValue success " + "and type: " + value.getClass() + " ,value: " + value.toString());
            }
            // The cast is unchecked because of erasure, so a value whose type differs from T
            // raises no error here; a ClassCastException shows up where the caller uses the
            // result.
            return (T) value;
        } else {
            Logger.debug("YFABTestCacheManager" + "getExperimentValue return null " + "实验不存在");
        }

        return null;
    }

    /**
     * 解析实验
     */
    private void parseExperiments(String experimentsStr, ConcurrentHashMap<String, Experiment> finalParseExperiments) {
        // Fills finalParseExperiments in array order, and any exception ends the whole parse at
        // the catch below, keeping whatever keys were added before it.
        try {
            JSONArray experimentsJSONArray = new JSONArray(experimentsStr);
            if (experimentsJSONArray.length() > 0) {
                for (int i = 0; i < experimentsJSONArray.length(); i++) {
                    JSONObject experimentObject = experimentsJSONArray.optJSONObject(i);
                    if (experimentObject != null) {
                        Experiment experiment = new Experiment();

                        String path = experimentObject.optString("path");
                        // An entry without a path is skipped; later entries are still parsed.
                        if (TextUtils.isEmpty(path)){
                            continue;
                        }
                        experiment.path = path;

                        // optInt and optLong return 0 for missing or non-numeric fields, so an
                        // entry with no "s" or "e" never passes the check that indexes its keys.
                        experiment.experimentSwitch = experimentObject.optInt("s");
                        experiment.experimentExist = experimentObject.optInt("e");
                        experiment.experimentVersion = experimentObject.optLong("v");
                        experiment.experimentTime = experimentObject.optLong("t");

                        JSONArray parameterJSONArray = experimentObject.optJSONArray("p");
                        if (parameterJSONArray != null && parameterJSONArray.length() > 0) {

                            Map<String, Experiment.Variable> variables = new HashMap<>();
                            for (int j = 0; j < parameterJSONArray.length(); j++) {
                                // If a parameter entry is not a JSON object, parameterObject is
                                // null and the next dereference throws, which aborts parsing of
                                // this and every later experiment.
                                JSONObject parameterObject = parameterJSONArray.optJSONObject(j);
                                Experiment.Variable variable = new Experiment.Variable();
                                variable.type = parameterObject.optString("t");
                                variable.key = parameterObject.optString("k");
                                variable.value = parameterObject.optString("v");
                                variables.put(variable.key, variable);

                                //遍历finalParseExperiments，判断是否存在
                                if (!finalParseExperiments.containsKey(variable.key)) {
                                    // Only experiments with s equal to 2 and e equal to 1 are
                                    // indexed; others are parsed but not added to the map.
                                    if (experiment.experimentSwitch == 2 && experiment.experimentExist == 1) {
                                        // 直接写入
                                        Logger.debug("当前参数key不存在，直接添加到缓存map:" + variable.key);
                                        // The map stores the Experiment object itself, so the
                                        // variables map assigned after this loop is visible
                                        // through every key that already points at it.
                                        finalParseExperiments.put(variable.key , experiment);
                                    } else {
                                        Logger.debug("当前实验未开启，或者未命中，不取key值" + variable.key);
                                    }
                                } else {
                                    Logger.debug("当前参数key存在，不继续添加" + variable.key);
                                }
                            }
                            experiment.variables = variables;
                        } else {
                            Logger.debug("当前对应的实验的参数列表为空");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller cannot tell a failed parse from an
            // empty config.
            e.printStackTrace();
            Logger.error("YFABTestCacheManager " + "parseCache error " + e.getMessage());

        }
    }

    /**
     * 从配置解析实验列表
     */
    public ConcurrentHashMap<String, Experiment> parseExperimentsJson(String cache) {

        ConcurrentHashMap<String, Experiment> finalParseExperiments = new ConcurrentHashMap<>();
        // A null or empty string empties the live cache as well as returning an empty map.
        if (TextUtils.isEmpty(cache)) {
            experimentCache.clear();
            return  finalParseExperiments;
        }
        try {
            JSONObject cacheObject = new JSONObject(cache);
            // optString on an array value returns its JSON text, which parseExperiments then
            // parses again, so both a string and an array under "experiments" work.
            String experimentsStr = cacheObject.optString("experiments");
            if (TextUtils.isEmpty(experimentsStr)) {
                experimentCache.clear();
                return  finalParseExperiments;
            }
            parseExperiments(experimentsStr, finalParseExperiments);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("YFABTestCacheManager" + "获取缓存中的配置" + " parseCache is error" + e.getMessage());
        }
        Logger.debug("当前初始化本地配置缓存" + JsonFormatter.concurrentMapToString(finalParseExperiments));
        // The cache is replaced even after a parse error, with only the entries parsed before the
        // failure; clear then putAll means readers between the two calls briefly see an empty
        // cache.
        experimentCache.clear();
        experimentCache.putAll(finalParseExperiments);

        return finalParseExperiments;
    }


    /**
     * 获取历史的实验列表
     */
    public JSONArray getHistoryExperiments() {
        String experimentsWithDistinctId = StorageProvider.getInstance().getString("key_experiment_with_distinct_id", "");
        Logger.debug("YFABTestCacheManager" + "getHistorytestFromDiskCache | experiments:\n" + JsonFormatter.format(experimentsWithDistinctId));
        // Returns null when nothing is stored, when "experiments" is absent, or when the array is
        // empty, but returns an empty or partial array if parsing fails midway.
        if (TextUtils.isEmpty(experimentsWithDistinctId)) return null;
        JSONArray historyJSONArray = new JSONArray();
        try {
            JSONObject cacheObject = new JSONObject(experimentsWithDistinctId);
            String experimentsStr = cacheObject.optString("experiments");
            if (TextUtils.isEmpty(experimentsStr)) return null;
            JSONArray experimentsJSONArray = new JSONArray(experimentsStr);
            if (experimentsJSONArray.length() <= 0) return null;
            for (int i = 0; i < experimentsJSONArray.length(); i++) {
                JSONObject experimentObject = experimentsJSONArray.optJSONObject(i);
                // Keeps every entry regardless of switch or expiry, and renames t, v and e to
                // time, version and exist in the summary.
                JSONObject newExperimentObject = new JSONObject();
                if (experimentObject != null) {
                    newExperimentObject.put("path", experimentObject.optString("path"));
                    newExperimentObject.put("time", experimentObject.optLong("t"));
                    newExperimentObject.put("version", experimentObject.optLong("v"));
                    newExperimentObject.put("exist", experimentObject.optInt("e"));
                    historyJSONArray.put(newExperimentObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YFABTestCacheManager " + "getHistorytestFromDiskCache error " + e.getMessage());
        }
        return historyJSONArray;
    }

    // 更新试验数据
    public ConcurrentHashMap<String, Experiment> refreshExperiments(String cache) {

        // 解析当前获取到的试验数据
        ConcurrentHashMap<String, Experiment> parsedExperiments = ABTestCacheManager.getInstance().parseExperimentsJson(cache);

        // 将试验数据写入本地
        saveToDiskCache(cache);

        // The returned map is separate from experimentCache but holds the same Experiment objects;
        // parsing happens before the save, and a null cache clears memory and stores null.
        return parsedExperiments;
    }

    // 从本地缓存加载并解析试验数据
    public void loadFromDiskCache() {

        // 从本地获取试验数据
        String experimentsWithDistinctId = StorageProvider.getInstance().getString("key_experiment_with_distinct_id", "");
        // Whatever string is stored is parsed, so an empty store leaves experimentCache empty.
        Logger.debug("YFABTestCacheManager" + "loadExperimentsFromDiskCache | experiments:\n" + JsonFormatter.format(experimentsWithDistinctId));

        // 解析获取到的试验数据
        ABTestCacheManager.getInstance().parseExperimentsJson(experimentsWithDistinctId);
    }


    /**
     * Serializes in the same shape that jsonToMap and parseExperimentsJson read, so the output can
     * go straight back into refreshExperiments; the map keys themselves are not written.
     */
    public String mapToJson(ConcurrentHashMap<String, Experiment> map) {

        // A null map gives null rather than an empty config; an empty map gives
        // {"experiments":[]}.
        if (map == null){
            Logger.debug("当前需要转成json的map为null");
            return null;
        }

        JSONArray finalJSONArray = new JSONArray();
        try {
            for (ConcurrentHashMap.Entry<String, Experiment> entry : map.entrySet()) {
                Experiment experiment = entry.getValue();
                Logger.debug("当前获取到的实验" + entry.getKey());
                JSONObject experimentObject = new JSONObject();
                // putOpt skips a null value, so a null path, key, value or type is left out of the
                // JSON instead of being written as null.
                experimentObject.putOpt("s", experiment.experimentSwitch);
                experimentObject.putOpt("t", experiment.experimentTime);
                experimentObject.putOpt("v", experiment.experimentVersion);
                experimentObject.putOpt("e", experiment.experimentExist);
                experimentObject.putOpt("path", experiment.path);

                // An experiment with no variables is still written, with an empty "p" array.
                JSONArray parameterJSONArray = new JSONArray();
                Map<String, Experiment.Variable> variables = experiment.variables;
                if (variables != null && variables.size() > 0) {
                    for (Map.Entry<String, Experiment.Variable> variableEntry : experiment.variables.entrySet()) {
                        Experiment.Variable variable = variableEntry.getValue();
                        Logger.debug("当前获取到的参数名" + variableEntry.getKey());
                        JSONObject parameterObject = new JSONObject();
                        parameterObject.putOpt("k", variable.key);
                        parameterObject.putOpt("v", variable.value);
                        parameterObject.putOpt("t", variable.type);
                        parameterJSONArray.put(parameterObject);
                    }
                }
                experimentObject.putOpt("p", parameterJSONArray);
                finalJSONArray.put(experimentObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YFABTestCacheManager " + "mapToJsonArray error " + e.getMessage());
        }

        JSONObject finalJSONObject = new JSONObject();
        try {
            finalJSONObject.put("experiments", finalJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("YFABTestCacheManager" + "当前合并后的map转成的json配置:\n" + finalJSONObject.toString());
        // A failure partway through the loop still yields a valid object holding the experiments
        // serialized before it.
        return finalJSONObject.toString();
    }

    /**
     * Unlike parseExperiments, this indexes every experiment by path whatever its switch or exist
     * values, because the result feeds mergeExperiments rather than lookups.
     */
    public ConcurrentHashMap<String, Experiment> jsonToMap(String json) {

        // Empty input returns null, which mergeExperiments treats as "no config", while malformed
        // input returns an empty map.
        if (StringUtils.isEmpty(json)){
            Logger.debug("jsonArrayToMap 当前需要转成map的json为空直接返回");
            return null;
        }

        ConcurrentHashMap<String, Experiment> finalParseExperiments = new ConcurrentHashMap<>();
        try {
            JSONObject cacheObject = new JSONObject(json);
            String experimentsStr = cacheObject.optString("experiments");
            // A missing "experiments" field makes optString return an empty string, and new
            // JSONArray("") throws, giving an empty map through the catch below.
            JSONArray experimentsJSONArray = new JSONArray(experimentsStr);
            if (experimentsJSONArray.length() > 0) {
                for (int i = 0; i < experimentsJSONArray.length(); i++) {
                    JSONObject experimentObject = experimentsJSONArray.optJSONObject(i);
                    if (experimentObject != null) {
                        Experiment experiment = new Experiment();

                        String path = experimentObject.optString("path");
                        // As in parseExperiments, an entry without a path is skipped.
                        if (TextUtils.isEmpty(path)){
                            continue;
                        }
                        experiment.path = path;

                        experiment.experimentSwitch = experimentObject.optInt("s");
                        experiment.experimentExist = experimentObject.optInt("e");
                        experiment.experimentVersion = experimentObject.optLong("v");
                        experiment.experimentTime = experimentObject.optLong("t");

                        JSONArray parameterJSONArray = experimentObject.optJSONArray("p");
                        if (parameterJSONArray != null && parameterJSONArray.length() > 0) {
                            Map<String, Experiment.Variable> variables = new HashMap<>();
                            for (int j = 0; j < parameterJSONArray.length(); j++) {
                                JSONObject parameterObject = parameterJSONArray.optJSONObject(j);
                                Experiment.Variable variable = new Experiment.Variable();
                                variable.type = parameterObject.optString("t");
                                variable.key = parameterObject.optString("k");
                                variable.value = parameterObject.optString("v");

                                variables.put(variable.key, variable);
                            }
                            experiment.variables = variables;
                        }
                        // If two entries share a path, the later one replaces the earlier one.
                        finalParseExperiments.put(experiment.path, experiment);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("jsonArrayToMap" + e.getMessage());
        }
        Logger.debug("YFABTestCacheManager当前数组转成map:\n" + JsonFormatter.concurrentMapToString(finalParseExperiments));
        return finalParseExperiments;
    }

    //合并新老配置
        public ConcurrentHashMap<String, Experiment> mergeNewConfig(String newConfigStr) {
            Logger.debug("YFABTestCacheManager" + " 开始进行新老配置合并,新配置：\n" + newConfigStr.toString());
            String oldConfigStr = StorageProvider.getInstance().getString("key_experiment_with_distinct_id", "");
            Logger.debug("YFABTestCacheManager" + " 开始进行新老配置合并,旧配置：" + oldConfigStr.toString());

        // The steps run inside out: both strings become path-keyed maps, they are merged, the
        // result is serialized and then reloaded and persisted; if both strings are empty, every
        // step passes null, so the cache is cleared and null is stored.
        return refreshExperiments(mapToJson(mergeExperiments(jsonToMap(newConfigStr), jsonToMap(oldConfigStr))));
    }

    /**
     * 新老配置合并策略
     * @param newExperiments 新配置
     * @param oldExperiments 旧配置
     * @return 合并后试验列表
     */
    public ConcurrentHashMap<String, Experiment> mergeExperiments(ConcurrentHashMap<String, Experiment> newExperiments, ConcurrentHashMap<String, Experiment> oldExperiments) {

            // 本地缓存为空时直接返回新配置
            if (oldExperiments == null){
                // The new map is returned unpruned, so expired experiments in an incoming config
                // are not removed here.
                Logger.debug("mergeExperiments" + " 当前本地缓存为空，直接返回新配置" + JsonFormatter.concurrentMapToString(newExperiments));
                return newExperiments;
            }

            // 遍历历史试验列表，过期时移除实验
            for (ConcurrentHashMap.Entry<String, Experiment> entry : oldExperiments.entrySet()) {
                Experiment experiment = entry.getValue();
                // Removing while iterating is allowed by ConcurrentHashMap's weakly consistent
                // iterator and throws no ConcurrentModificationException.
                if (experiment.isExpired()) {
                    // 过期移除
                    Logger.debug("mergeExperiments 实验过期，移除实验:" + experiment.path);
                    oldExperiments.remove(entry.getKey());
                }
            }

            // An empty new config keeps the stored experiments.
            if (newExperiments == null) {
                // Stored experiments are kept, minus expired ones, when the new config is absent.
                return oldExperiments;
            }

            //循环新配置
            for (ConcurrentHashMap.Entry<String, Experiment> newEntry : newExperiments.entrySet()) {

                //先从旧集合中查询path是否存在
                //存在：
                //  更新time, version, switch ,exist
                //不存在：
                //将新配置的实验放到旧配置
                if (oldExperiments.containsKey(newEntry.getValue().path)) {
                    // Lookups use the experiment's path, which equals the map key because
                    // jsonToMap keys by path.
                    Experiment oldExperiment = oldExperiments.get(newEntry.getValue().path);
                    Experiment newExperiment = newEntry.getValue();

                    //不同覆盖
                    oldExperiment.experimentTime = newExperiment.experimentTime;
                    // Time, exist, version and switch come from the new config, but the variables
                    // below are merged, not replaced.
                    oldExperiment.experimentExist = newExperiment.experimentExist;
                    oldExperiment.experimentVersion = newExperiment.experimentVersion;
                    oldExperiment.experimentSwitch = newExperiment.experimentSwitch;

                    Map<String, Experiment.Variable> newVariables = newExperiment.variables;
                    // With no new parameters, the old experiment keeps all its old parameters.
                    if (newVariables == null || newVariables.size() == 0) {
                        continue;
                    } else {
                        //先从旧集合中查询参数名是否存在
                        //存在：
                        //直接跳过
                        //不存在：
                        //添加item到旧集合
                        for (Map.Entry<String, Experiment.Variable> item : newExperiment.variables.entrySet()) {
                            // If the old experiment had no parameters, the new ones go into a
                            // fresh map.
                            if (oldExperiment.variables == null) {
                                oldExperiment.variables = new HashMap<>();
                            }
                            // An existing key keeps its old value and type; for example, old
                            // a:{x=1} merged with new a:{x=2,y=3} gives a:{x=1,y=3} with the new
                            // time and version.
                            if (!oldExperiment.variables.containsKey(item.getKey())) {
                                oldExperiment.variables.put(item.getKey(), newExperiment.variables.get(item.getKey()));
                            }
                        }
                    }
                } else {
                    // A new path is inserted as is, and stored experiments absent from the new
                    // config stay in the result.
                    oldExperiments.put(newEntry.getValue().path, newEntry.getValue());
                }
            }

            Logger.debug("YFABTestCacheManager" + " 合并后的配置" + JsonFormatter.concurrentMapToString(oldExperiments));

            // The returned map is oldExperiments, changed in place, and it holds the new config's
            // Experiment objects for inserted paths.
            return oldExperiments;
    }

    // 存入本地缓存
    public void saveToDiskCache(String cache) {
        Logger.debug("YFABTestCacheManager" + "更新试验数据成功:\n" + cache);
        // Overwrites the single stored value that loadFromDiskCache, getHistoryExperiments and
        // mergeNewConfig read.
        StorageProvider.getInstance().putString("key_experiment_with_distinct_id", cache);
    }
}
