package com.torsara.player.hosting.view.util;

import com.badlogic.gdx.Gdx;

/**
 * Computes a scale factor relative to a 1920x1080 virtual screen, capped at 1.
 */
public class ScreenTool {
    public static final float VIRTUAL_SHORT = 1080f;
    public static final float VIRTUAL_LONG = 1920f;
    public static float SCALE;
    /**
     * SCALE stays 0 until this runs. Landscape 1280x720 gives 720/1080 = 0.667; a 2160-tall
     * landscape gives 2, capped to 1.
     */
    public static void update() {
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            SCALE = Gdx.graphics.getHeight() / VIRTUAL_SHORT;
        } else {
            SCALE = Gdx.graphics.getHeight() / VIRTUAL_LONG;
        }
        SCALE = SCALE > 1 ? 1: SCALE;
    }
}
