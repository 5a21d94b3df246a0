/*
 * A Universal Tween Engine accessor for cached text. It handles only POSITION_XY, reading the
 * cache's x and y and writing them back.
 */
package com.torsara.sdk.view.Tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

/**
 * Tweens cached text; type {@link #POSITION_XY} moves its x and y.
 */
public class FontTween implements TweenAccessor<BitmapFontCache> {
    public static final int POSITION_XY = 1;

    @Override
    public int getValues(BitmapFontCache target, int tweenType, float[] returnValues) {
        if (tweenType != POSITION_XY) {
            return -1;
        }
        returnValues[0] = target.getX();
        returnValues[1] = target.getY();
        // Two values, x then y, in the same order that setValues reads them back.
        return 2;
    }

    @Override
    public void setValues(BitmapFontCache target, int tweenType, float[] newValues) {
        if (tweenType == POSITION_XY) {
            target.setPosition(newValues[0], newValues[1]);
        }
    }
}
