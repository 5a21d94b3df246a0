/*
 * Web view factory that also needs explicit setup and teardown.
 */
package com.torsara.player.html;

import com.torsara.sdk.interfaces.IWebViewFactory;

public interface IWebCore extends IWebViewFactory {
    void initialize();
    void dispose();
}
