package com.ralsadex.adsdk.info;

/**
 * One extra that a click puts on its intent.
 */
public class AdClickExtraInfo {
    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Both start as ""; the setters store whatever they get, null included.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
