/*
 * Extends ParamResult with level1 and level2 string maps that Gson fills from nested objects;
 * ABTestMng reads five score and item keys from each.
 */
package org.cocos2dx.javascript.abtest;

import java.util.Map;

public class NewParamResult  extends ParamResult{
    public Map<String, String> level1;
    public Map<String, String> level2;

    public Map<String, String> getLevel1() {
        return level1;
    }

    public Map<String, String> getLevel2() {
        return level2;
    }

    public void setLevel1(Map<String, String> level1) {
        this.level1 = level1;
    }

    public void setLevel2(Map<String, String> level2) {
        this.level2 = level2;
    }
}
