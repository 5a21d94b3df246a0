package com.torsara.sdk.interfaces;

/**
 * Makes the web views of a hosted game.
 */
public interface IWebViewFactory {
}
