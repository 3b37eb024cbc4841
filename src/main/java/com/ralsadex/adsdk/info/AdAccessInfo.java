/*
 * Holds one access result as a mutable bean: an integer status with its message, and five string
 * fields that the code stores verbatim without parsing or checking, so any meaning of their values
 * is left to callers.
 */
package com.ralsadex.adsdk.info;

public class AdAccessInfo {
    /**
     * Starts at 0, and statusMsg starts at null until set, unlike the string fields below, which
     * start empty.
     */
    private int status;
    private String statusMsg;
    private String bootAdAccess = "";
    private String appAdAccess = "";
    private String bootAnimation = "";
    private String bootVideo = "";
    /**
     * Kept as a String, not a boolean; the setter stores any value, including null.
     */
    private String isVip = "";
    public String getAppAdAccess() {
        return appAdAccess;
    }
    public String getBootAdAccess() {
        return bootAdAccess;
    }
    public String getBootAnimation() {
        return bootAnimation;
    }
    public String getBootVideo() {
        return bootVideo;
    }
    public String getIsVip() {
        return isVip;
    }
    public int getStatus() {
        return status;
    }
    public String getStatusMsg() {
        return statusMsg;
    }
    public void setAppAdAccess(String appAdAccess) {
        this.appAdAccess = appAdAccess;
    }
    public void setBootAdAccess(String bootAdAccess) {
        this.bootAdAccess = bootAdAccess;
    }
    public void setBootAnimation(String bootAnimation) {
        this.bootAnimation = bootAnimation;
    }
    public void setBootVideo(String bootVideo) {
        this.bootVideo = bootVideo;
    }
    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

}
