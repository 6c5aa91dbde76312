/*
 * Holds a set of configuration values as plain strings, read and written through getters and
 * setters with no parsing, validation or other behavior. Any numeric or list-like value must be
 * parsed by whoever reads it. Every field starts non-null, so callers can read a value before
 * anything has been set.
 */
package org.cocos2dx.javascript.abtest;

/**
 * Each setter overwrites the stored value without checks, so a null passed in is kept and later
 * returned by the matching getter.
 */
public class ParamResult {
    /**
     * This is the only field with a non-empty default: getTestType returns "1" until setTestType
     * replaces it.
     */
    private String testType = "1";
    /**
     * This and the remaining fields default to the empty string, so a getter result can be
     * compared with equals or isEmpty before any setter runs. An empty result can mean either that
     * nothing was set or that an empty value was set.
     */
    private String scoreDeadline = "";
    private String scoreDeadline1 = "";
    private String scoreDeadline2 = "";
    private String scoreDeadline3 = "";
    private String scoreDeadline4 = "";
    private String scoreDeadline5 = "";
    private String bottomUserItem = "";
    private String scoreDeadlineInterval = "";
    private String scoreTopInterval = "";
    private String middleUseItem = "";
    private String topUseItem = "";
    private String reviveRatio = "";
    /**
     * The value is stored as one string, and any splitting into elements is left to the code that
     * reads it.
     */
    private String itemRatioArray = "";
    private String itemRatioArrayByMoney = "";

    public String getBottomUserItem() {
        return bottomUserItem;
    }

    public String getItemRatioArray() {
        return itemRatioArray;
    }

    public String getItemRatioArrayByMoney() {
        return itemRatioArrayByMoney;
    }

    public String getMiddleUseItem() {
        return middleUseItem;
    }

    public String getReviveRatio() {
        return reviveRatio;
    }

    public String getScoreDeadline() {
        return scoreDeadline;
    }

    public String getScoreDeadline1() {
        return scoreDeadline1;
    }

    public String getScoreDeadline2() {
        return scoreDeadline2;
    }

    public String getScoreDeadline3() {
        return scoreDeadline3;
    }

    public String getScoreDeadline4() {
        return scoreDeadline4;
    }

    public String getScoreDeadline5() {
        return scoreDeadline5;
    }

    public String getScoreDeadlineInterval() {
        return scoreDeadlineInterval;
    }

    public String getScoreTopInterval() {
        return scoreTopInterval;
    }

    public String getTestType() {
        return testType;
    }

    public String getTopUseItem() {
        return topUseItem;
    }

    public void setBottomUserItem(String bottomUserItem) {
        this.bottomUserItem = bottomUserItem;
    }

    public void setItemRatioArray(String itemRatioArray) {
        this.itemRatioArray = itemRatioArray;
    }

    public void setItemRatioArrayByMoney(String itemRatioArrayByMoney) {
        this.itemRatioArrayByMoney = itemRatioArrayByMoney;
    }

    public void setMiddleUseItem(String middleUseItem) {
        this.middleUseItem = middleUseItem;
    }

    public void setReviveRatio(String reviveRatio) {
        this.reviveRatio = reviveRatio;
    }

    public void setScoreDeadline(String scoreDeadline) {
        this.scoreDeadline = scoreDeadline;
    }

    public void setScoreDeadline1(String scoreDeadline1) {
        this.scoreDeadline1 = scoreDeadline1;
    }

    public void setScoreDeadline2(String scoreDeadline2) {
        this.scoreDeadline2 = scoreDeadline2;
    }

    public void setScoreDeadline3(String scoreDeadline3) {
        this.scoreDeadline3 = scoreDeadline3;
    }

    public void setScoreDeadline4(String scoreDeadline4) {
        this.scoreDeadline4 = scoreDeadline4;
    }

    public void setScoreDeadline5(String scoreDeadline5) {
        this.scoreDeadline5 = scoreDeadline5;
    }

    public void setScoreDeadlineInterval(String scoreDeadlineInterval) {
        this.scoreDeadlineInterval = scoreDeadlineInterval;
    }

    public void setScoreTopInterval(String scoreTopInterval) {
        this.scoreTopInterval = scoreTopInterval;
    }

    /**
     * The default "1" comes back only if "1" is passed in again; no reset method exists.
     */
    public void setTestType(String testType) {
        this.testType = testType;
    }

    public void setTopUseItem(String topUseItem) {
        this.topUseItem = topUseItem;
    }
}
