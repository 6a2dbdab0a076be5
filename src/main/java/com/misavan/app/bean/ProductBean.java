/*
 * Plain holder of one loan product, with getters only. Gson sets the private fields by name, so
 * each field name has to match its JSON key, and a key missing from the reply leaves that field
 * null. Every value is a String, and Gson reads a JSON number into such a field as text, so the
 * API may send amounts and rates either way and any formatting is left to the readers.
 */
package com.misavan.app.bean;

/**
 * A loan product as the loan API sends it; Gson fills it, and writes it back as the detail screen's extra.
 */
public class ProductBean {

    private String name;
    private String logo;
    private String tags;
    private String balance;
    private String rateDesc;
    private String rate;
    private String subTitle;
    private String detailFlag;
    private String url;
    private String company;
    private String num;
    private String time;
    private String timeDesc;
    private String term;
    private String termDesc;
    private String desc;
    private String condition;
    private String process;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getTags() {
        return tags;
    }

    public String getBalance() {
        return balance;
    }

    public String getRateDesc() {
        return rateDesc;
    }

    public String getRate() {
        return rate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDetailFlag() {
        return detailFlag;
    }

    public String getUrl() {
        return url;
    }

    public String getCompany() {
        return company;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getTerm() {
        return term;
    }

    public String getTermDesc() {
        return termDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getCondition() {
        return condition;
    }

    public String getProcess() {
        return process;
    }
}
