/*
 * Groups seven cookie string values in a mutable bean; the accessors drop the cookie prefix of
 * each field, so getCduv reads cookieCduv and so on.
 */
package com.ralsadex.adsdk.info;

public class AdCookieInfo {
    /**
     * None of these fields has an initializer, so each getter returns null until its setter runs,
     * unlike the empty-string defaults in the other info classes.
     */
    private String cookieCduv;
    private String cookieCf;
    private String cookieCuv;
    private String cookieMzid;
    private String cookiePuv;
    private String cookieSdf;
    private String cookieSuv;

    public String getCduv() {
        return cookieCduv;
    }

    public String getCf() {
        return cookieCf;
    }

    public String getCuv() {
        return cookieCuv;
    }

    public String getMzid() {
        return cookieMzid;
    }

    public String getPuv() {
        return cookiePuv;
    }

    public String getSdf() {
        return cookieSdf;
    }

    public String getSuv() {
        return cookieSuv;
    }

    public void setCduv(String cduv) {
        this.cookieCduv = cduv;
    }

    public void setCf(String cf) {
        this.cookieCf = cf;
    }

    public void setCuv(String cuv) {
        this.cookieCuv = cuv;
    }

    public void setMzid(String mzid) {
        this.cookieMzid = mzid;
    }

    public void setPuv(String puv) {
        this.cookiePuv = puv;
    }

    public void setSdf(String sdf) {
        this.cookieSdf = sdf;
    }

    public void setSuv(String suv) {
        this.cookieSuv = suv;
    }

}
