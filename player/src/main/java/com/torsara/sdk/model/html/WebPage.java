/*
 * Jackson fills the private fields from the JSON keys named in each @JsonProperty, so the getters
 * only read them. A key absent from the JSON leaves its field at its Java default: null, 0 or
 * false. Scale is the exception and starts at 100.
 */
package com.torsara.sdk.model.html;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A web page to show, as the platform sends it in JSON.
 */
public class WebPage {
    /**
     * Key names must match the JSON exactly, case included, since Jackson matches property names
     * case-sensitively by default.
     */
    @JsonProperty("URL")
    private String _url;
    @JsonProperty("HTML")
    private String _html;
    @JsonProperty("Order")
    private int _order;
    /**
     * Minutes, per getRefreshInterval, so an absent key gives 0 and with it no refresh.
     */
    @JsonProperty("RefreshInterval")
    private int _refreshInterval;
    @JsonProperty("RefreshingRequired")
    private boolean _refreshingRequired;
    @JsonProperty("JavascriptEnabled")
    private boolean _javascriptEnabled;
    @JsonProperty("JavascriptOnload")
    private String _javascriptOnload;
    @JsonProperty("Username")
    private String _username;
    @JsonProperty("Password")
    private String _password;
    @JsonProperty("Token")
    private String _token;
    /**
     * Starting at 100 percent means a missing Scale gives no zoom rather than a zoom of 0.
     */
    @JsonProperty("Scale")
    private int _scale = 100;
    @JsonProperty("OverrideUserAgent")
    private boolean _overrideUserAgent;
    @JsonProperty("UseMobileSite")
    private boolean _useMobileSite;

    public String getURL() {
        return _url;
    }

    public String getHTML() {
        return _html;
    }

    public int getOrder() {
        return _order;
    }

    /**
     * @return minutes between two refreshes, 0 for none
     */
    public int getRefreshInterval() {
        return _refreshInterval;
    }

    public boolean isRefreshingRequired() {
        return _refreshingRequired;
    }

    public boolean isJavascriptEnabled() {
        return _javascriptEnabled;
    }

    public String getJavascriptOnload() {
        return _javascriptOnload;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public String getToken() {
        return _token;
    }

    /**
     * @return the zoom in percent
     */
    public int getScale() {
        return _scale;
    }

    public boolean overrideUserAgent() {
        return _overrideUserAgent;
    }

    public boolean useMobileSite() {
        return _useMobileSite;
    }
}
