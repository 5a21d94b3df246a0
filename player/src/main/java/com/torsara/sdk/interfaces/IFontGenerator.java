package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Gives fonts of a size in pixels.
 */
public interface IFontGenerator {
    BitmapFont getFont(int size);
}
