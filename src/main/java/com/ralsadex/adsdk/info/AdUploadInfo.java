/*
 * Bundles a cookie string, a URL, a UA string and two extra strings for one upload as a plain
 * mutable bean.
 */
package com.ralsadex.adsdk.info;

public class AdUploadInfo {
    /**
     * No field has a default, so every getter returns null until the matching setter is called,
     * and the setters apply no checks.
     */
    private String mCookie;
    private String mExString1;
    private String mExString2;
    private String mUrl;
    private String mUA;

    public String getmCookie() {
        return mCookie;
    }

    public String getmExString1() {
        return mExString1;
    }

    public String getmExString2() {
        return mExString2;
    }

    public String getmUA() {
        return mUA;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public void setmExString1(String mExString1) {
        this.mExString1 = mExString1;
    }

    public void setmExString2(String mExString2) {
        this.mExString2 = mExString2;
    }

    public void setmUA(String mUA) {
        this.mUA = mUA;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
