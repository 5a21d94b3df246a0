/*
 * A libgdx screen that clears the whole frame to one fixed colour on each render and draws nothing
 * else.
 */
package com.torsara.test.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

/**
 * Fills the screen with its colour.
 */
public class SampleScreen extends ScreenAdapter {
    private final Color _color;

    public SampleScreen(Color color) {
        _color = color;
    }

    @Override
    public void render(float delta) {
        // The clear colour only takes effect through the glClear below, so these two calls keep
        // this order.
        Gdx.gl.glClearColor(_color.r, _color.g, _color.b, _color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
