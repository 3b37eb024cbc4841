/*
 * Points delivery requests at the Huan server URL taken from a system property. On top of the
 * common parse, it reads a "cookie" object from the same delivery JSON into mAdCookieInfo.
 * getCookie joins the stored values as "name=value" pairs separated by "; ". AdPlugin.uploadPV
 * sends that string when asked for the plugin's own cookie. The values stay until a later
 * successful delivery that carries a cookie object replaces them.
 */
package com.ralsadex.adsdk.plugin;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.core.MSystemProperties;
import com.ralsadex.adsdk.info.AdCookieInfo;
import com.ralsadex.adsdk.info.AdsInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Huan ad server: the one that persist.huanurl.adsdk names, else AdUtil.HUAN_SERVER_URL. It
 * hands out cookie values with its delivery, which go back with the ad requests and PV reports.
 */
public class HuanAdPlugin extends AdPlugin {
    /**
     * It starts empty, so getCookie returns "" until a delivery with a cookie object has been
     * parsed.
     */
    private AdCookieInfo mAdCookieInfo = new AdCookieInfo();

    public HuanAdPlugin() {
    }

    @Override
    protected String getServerUrl() {
        // The property is read on every call, so changing it takes effect on the next request.
        return MSystemProperties.getInstance().get(AdUtil.HUAN_SERVER_URL_KEY, AdUtil.HUAN_SERVER_URL);
    }

    @Override
    public AdsInformation parseInfomation(String json) {
        // The cookie is read only after the common parse succeeds. A delivery that fails to parse
        // leaves the earlier cookie in place.
        AdsInformation adsInformation = super.parseInfomation(json);
        if (adsInformation != null) {
            try {
                // optJSONObject gives null when the key is missing or is not an object, and the
                // stored cookie is then kept.
                JSONObject cookie = new JSONObject(json).optJSONObject("cookie");
                if (cookie != null) {
                    AdCookieInfo info = new AdCookieInfo();
                    // A null default means an absent key leaves its field null, and getCookie then
                    // omits that name rather than sending "name=".
                    info.setCduv(cookie.optString("cduv", null));
                    info.setCf(cookie.optString("cf", null));
                    info.setCuv(cookie.optString("cuv", null));
                    info.setMzid(cookie.optString("mzid", null));
                    info.setPuv(cookie.optString("puv", null));
                    info.setSdf(cookie.optString("sdf", null));
                    info.setSuv(cookie.optString("suv", null));
                    // The whole object is replaced, so a name missing from the new cookie is
                    // dropped even if an earlier delivery had it.
                    mAdCookieInfo = info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adsInformation;
    }

    /**
     * The cookie values that the server handed out, as a Cookie header.
     */
    @Override
    public String getCookie() {
        // Names always appear in this fixed order. For example, with only cduv "a" and puv "b"
        // set, the result is "cduv=a; puv=b".
        StringBuilder sb = new StringBuilder();
        append(sb, "cduv", mAdCookieInfo.getCduv());
        append(sb, "cf", mAdCookieInfo.getCf());
        append(sb, "cuv", mAdCookieInfo.getCuv());
        append(sb, "mzid", mAdCookieInfo.getMzid());
        append(sb, "puv", mAdCookieInfo.getPuv());
        append(sb, "sdf", mAdCookieInfo.getSdf());
        append(sb, "suv", mAdCookieInfo.getSuv());
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null) {
            // The separator is written only once something has been appended, so the string never
            // begins with "; ".
            sb.append(sb.length() > 0 ? "; " : "").append(name).append('=').append(value);
        }
    }
}
