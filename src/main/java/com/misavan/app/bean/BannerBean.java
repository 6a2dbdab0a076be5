/*
 * One home banner as read from JSON: an image, the URL a tap opens, and a title.
 */
package com.misavan.app.bean;

public class BannerBean {

    private String img;
    private String url;
    private String title;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
