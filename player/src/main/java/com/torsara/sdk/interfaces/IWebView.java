package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;

/**
 * A web page drawn into a texture; views sort by the order of their pages.
 */
public interface IWebView extends Comparable<Object> {
    void refresh();

    /**
     * Draws the page into the texture.
     */
    void render(Texture texture);
}
