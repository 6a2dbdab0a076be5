/*
 * Plain data holder for four string fields and two lists, one of ProductBean and one of
 * BannerBean, with one getter and one setter per field. Setters store the given reference as it is
 * and getters return it, so caller and bean share the same list objects. No field is checked or
 * defaulted, so each stays null until set.
 */
package com.misavan.app.bean;

import java.util.List;

public class HotBean {

    private String showTips;
    private String showTipsInfo;
    private String exceptPkg;
    /**
     * The list reference is kept without copying, so later changes to the caller's list show
     * through getHotList.
     */
    private List<ProductBean> hotList;
    private List<BannerBean> bannerList;
    private String showBanner;

    public String getShowTips() {
        return showTips;
    }

    public void setShowTips(String showTips) {
        this.showTips = showTips;
    }

    public String getShowTipsInfo() {
        return showTipsInfo;
    }

    public void setShowTipsInfo(String showTipsInfo) {
        this.showTipsInfo = showTipsInfo;
    }

    public String getExceptPkg() {
        return exceptPkg;
    }

    public void setExceptPkg(String exceptPkg) {
        this.exceptPkg = exceptPkg;
    }

    public List<ProductBean> getHotList() {
        return hotList;
    }

    public void setHotList(List<ProductBean> hotList) {
        this.hotList = hotList;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    public String getShowBanner() {
        return showBanner;
    }

    public void setShowBanner(String showBanner) {
        this.showBanner = showBanner;
    }
}
