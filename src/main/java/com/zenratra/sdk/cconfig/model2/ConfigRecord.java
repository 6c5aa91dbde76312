/*
 * Plain holder of a record's source, name and data strings.
 */
package com.zenratra.sdk.cconfig.model2;

/**
 * 配置数据记录实体类
 */
public class ConfigRecord {
    public String source;
    public String name;
    public String data;
}
