package com.zenratra.sdk.cconfig.model;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.storage.StorageProvider;
import com.zenratra.sdk.cconfig.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实验数据实体类
 * 
 * 功能说明：
 * - 存储单个实验的配置信息
 * - 根据默认值的类型转换变量值
 * - 支持实验过期检测和调试模式判断
 * 
 * 字段说明：
 * @field experimentTime - 实验过期时间（秒级时间戳）
 * @field experimentSwitch - 实验中用户的分桶结果
 * @field experimentVersion - 实验版本号
 * @field experimentExist - 实验的存在状态
 */
public class Experiment {
    
    /** 实验路径 */
    public String path;
    
    /** 实验分桶结果 */
    public int experimentSwitch;
    
    /** 
     * 实验过期时间（时间戳，秒级）
     * 用于判断实验是否应该继续生效
     */
    public long experimentTime;
    
    /** 实验存在状态 */
    public int experimentExist;
    
    /** 实验版本号 */
    public long experimentVersion;
    
    /** 
     * 实验变量组
     * Key: 变量名
     * Value: 变量对象（包含 key, value, type）
     */
    public Map<String, Variable> variables;

    /**
     * 判断实验是否过期
     * 
     * @return true-已过期  false-未过期或处于调试模式
     *         - 如果是调试模式，始终返回 false
     *         - 如果当前时间 > experimentTime，返回 true
     */
    public boolean isExpired() {
        // The debug flag is read on every call, so switching it takes effect at once. Before
        // storage is initialised the flag reads as false, and the online expiry rule applies.
        boolean isDebug = StorageProvider.getInstance().getBoolean("key_with_isdebug", false);
        if (isDebug) {
            //测试模式下实验进行中
            Logger.debug("checkExperimentTime 当前是测试模式,默认实验进行中");
            return false;
        }
        //线上模式下，实验时间小于当前时间就过期，否则就是实验进行中
        long nowSeconds = System.currentTimeMillis()/1000;
        // experimentTime is in seconds, so the millisecond clock is divided by 1000 first. With
        // experimentTime 1000 and a clock of 1000999 ms, now is 1000 s. 1000 < 1000 is false, so
        // the experiment still counts as running.
        boolean expired = this.experimentTime < nowSeconds ;
        if (expired){
            Logger.debug("checkExperimentTime 实验过期时间小于当前时间，实验过期");
        }else {
            Logger.debug("checkExperimentTime 实验过期时间大于当前时间，实验进行中");
        }
        return expired;
    }

    /**
     * 获取指定变量的完整对象
     * 
     * @param key 变量名
     * @return 变量对象（包含 key, value, type），不存在时返回 null
     */
    public Variable getVariable (String key) {
        // A null variables map throws here. getVariableValue calls this outside its try block, so
        // that exception reaches its caller.
        return this.variables.get(key);
    }

    /**
     * 按默认值的类型获取变量值
     * 
     * 功能说明：
     * - 根据默认值的类型进行类型转换
     * - 变量不存在、类型为空、转换失败或类型不支持时返回 null
     * 
     * @param key 变量名
     * @param defaultValue 默认值（仅用于类型推断）
     * @param <T> 变量类型（自动推断）
     * @return 变量值，转换失败时返回 null
     * 
     * 类型转换规则：
     * - defaultValue == null → String
     * - defaultValue instanceof Integer → int
     * - defaultValue instanceof Long → long
     * - defaultValue instanceof Double → double
     * - defaultValue instanceof Boolean → boolean
     * - defaultValue instanceof String → String
     * - defaultValue instanceof JSONObject → JSONObject
     */
    public <T> T getVariableValue(String key, T defaultValue) {
        Variable variable = getVariable(key);
        // An empty type stops the value from being read, whatever the default's type is.
        if (variable == null || TextUtils.isEmpty(variable.type)) {
            Logger.debug("SAB.ExperimentgetExperimentVariable is null");
            return null;
        }

        // defaultValue only chooses the parse target and is never returned. A missing variable, a
        // failed parse or an unsupported default type (for example Float) all give null, so
        // callers must apply their own fallback.
        T result = null;
        try {
            // A null value with a String-typed or null default becomes the text "null", not null.
            // Boolean parsing never throws: anything except "true" in any case gives false.
            // Integer parsing of "abc" throws, is caught below, and gives null.
            if (defaultValue == null) {
                // 默认值为 null 时，返回字符串
                result = (T) String.valueOf(variable.value);
            } else if (defaultValue instanceof Integer) {
                // 整数类型
                result = (T) Integer.valueOf(Integer.parseInt(variable.value));
            } else if (defaultValue instanceof Long) {
                // 长整型
                result = (T) Long.valueOf(Long.parseLong(variable.value));
            } else if (defaultValue instanceof Double) {
                // 浮点数类型
                result = (T) Double.valueOf(Double.parseDouble(variable.value));
            } else if (defaultValue instanceof Boolean) {
                // 布尔类型
                result = (T) Boolean.valueOf(Boolean.parseBoolean(variable.value));
            } else if (defaultValue instanceof String) {
                // 字符串类型
                result = (T) String.valueOf(variable.value);
            } else if (defaultValue instanceof JSONObject) {
                // JSON 对象类型
                try {
                    // A JSON parse failure is caught here, so result stays null and the outer
                    // catch is not reached.
                    result = (T) new JSONObject(variable.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error("getExperimentVariable JSONObject catch error " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("SAB.ExperimentgetExperimentVariable is error" + e.getMessage());
        }
        return result;
    }
    
    @Override
    public String toString() {
        return "Experiment{" +
                "path='" + path + '\'' +
                ", experimentSwitch=" + experimentSwitch +
                ", experimentTime=" + experimentTime +
                ", experimentExist=" + experimentExist +
                ", experimentVersion=" + experimentVersion +
                ", variables=" + variables +
                '}';
    }

    /**
     * 实验变量实体类
     * 
     * 功能说明：
     * - 表示实验中的单个配置变量
     * - 包含变量名、值和类型三个字段
     * 
     * 字段说明：
     * @field key - 变量名
     * @field value - 变量的当前值（字符串形式）
     * @field type - 变量类型
     */
    public static class Variable {
        /** 变量名 */
        public String key;
        
        /** 变量值（字符串形式） */
        public String value;
        
        /** 变量类型（为空时不读取变量值） */
        public String type;

        @Override
        public String toString() {
            return "Variable{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
