/*
 * Filled by Gson and read through getters only; a key absent from an entry reads as null.
 */
package com.misavan.app.bean;

/**
 * One entry of the remote config list: the app whose umengkey matches takes its home page type, url
 * and API base URL.
 */
public class RemoteConfigBean {

    private String umengkey;
    private String type;
    private String url;
    /**
     * May arrive empty; IntroTest expects an empty value to leave the saved base URL as it was.
     */
    private String baseUrl;

    public String getUmengkey() {
        return umengkey;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
