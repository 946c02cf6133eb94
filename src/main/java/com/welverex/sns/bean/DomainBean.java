/*
 * Holds the API, web and IM domains with the IM port, plus the cow_domain and cow_port pair.
 */
package com.welverex.sns.bean;

/**
 * 域名列表 (Home.Domain/lists)
 */
public class DomainBean {

    private String api_domain;
    private String web_domain;
    private String im_domain;
    private String im_port;
    private String cow_domain;
    /**
     * Unlike im_port, this port is an int, so a missing key deserializes to 0.
     */
    private int cow_port;

    public String getApi_domain() {
        return api_domain;
    }

    public String getWeb_domain() {
        return web_domain;
    }

    public String getIm_domain() {
        return im_domain;
    }

    public String getIm_port() {
        return im_port;
    }

    public String getCow_domain() {
        return cow_domain;
    }

    public int getCow_port() {
        return cow_port;
    }
}
