/*
 * Holds the configuration passed to Channel.init, with a getter and setter for each field and no
 * validation. Channel reads unionAppId as the integer game id, unionAppKey as the key appended in
 * Channel.sign, and callbackUrl as the pay notifyUrl. superPacketId is read by a private helper in
 * Channel.
 */
package com.belbevo.sdk.channel;

public class ChannelInitConfig {
    private String merId;
    /**
     * Must hold a decimal integer string, because Channel.init passes it to Integer.parseInt.
     */
    private String unionAppId;
    /**
     * Channel.sign appends this key to the signature text before hashing; the toString below
     * prints it in full.
     */
    private String unionAppKey;
    /**
     * Sent as notifyUrl in every pay request and included in the signature with any "&" removed.
     */
    private String callbackUrl;
    private String gameUrl;
    private String extraJson;
    private String currencyName;
    private int rate;
    private String superAppId;
    private String superPacketId;
    /**
     * Starts at 1 unless setDebugMode is called; the other int and boolean fields start at 0 and
     * false.
     */
    private int debugMode = 1;
    private boolean enableAntiAddiction;

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getUnionAppId() {
        return unionAppId;
    }

    public void setUnionAppId(String unionAppId) {
        this.unionAppId = unionAppId;
    }

    public String getUnionAppKey() {
        return unionAppKey;
    }

    public void setUnionAppKey(String unionAppKey) {
        this.unionAppKey = unionAppKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public String getSuperAppId() {
        return superAppId;
    }

    public void setSuperAppId(String superAppId) {
        this.superAppId = superAppId;
    }

    public String getSuperPacketId() {
        return superPacketId;
    }

    public void setSuperPacketId(String superPacketId) {
        this.superPacketId = superPacketId;
    }

    public boolean isEnableAntiAddiction() {
        return enableAntiAddiction;
    }

    public void setEnableAntiAddiction(boolean enableAntiAddiction) {
        this.enableAntiAddiction = enableAntiAddiction;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        // Prints every field, unionAppKey included.
        return "ChannelInitConfig{" +
                "merId='" + merId + '\'' +
                ", unionAppId='" + unionAppId + '\'' +
                ", unionAppKey='" + unionAppKey + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", rate=" + rate +
                ", superAppId='" + superAppId + '\'' +
                ", superPacketId='" + superPacketId + '\'' +
                ", debugMode=" + debugMode +
                ", enableAntiAddiction=" + enableAntiAddiction +
                '}';
    }
}
