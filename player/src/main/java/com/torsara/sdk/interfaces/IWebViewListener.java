/*
 * Told when a web page fails to load, with code and description, or loads.
 */
package com.torsara.sdk.interfaces;

public interface IWebViewListener {
    void onFailure(String url, int code, String description);

    void onPageLoaded(String url);
}
