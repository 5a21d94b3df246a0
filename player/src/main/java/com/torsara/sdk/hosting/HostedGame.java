package com.torsara.sdk.hosting;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.torsara.sdk.interfaces.IServiceProvider;

/**
 * A game hosted by the player. It keeps the services the host gives it and, as libgdx's Game does,
 * hands the application events to its current screen.
 */
public abstract class HostedGame implements ApplicationListener {
    protected Screen _screen;
    protected boolean _isCreated;
    protected IServiceProvider _serviceProvider;

    public void initialize(IServiceProvider serviceProvider) {
        _serviceProvider = serviceProvider;
    }

    public abstract int getVersion();

    public boolean isCreated() {
        return _isCreated;
    }

    public void setIsCreated(boolean isCreated) {
        _isCreated = isCreated;
    }

    public Screen getScreen() {
        return _screen;
    }

    /**
     * Hides the current screen and shows the given one at the size of the window.
     */
    public void setScreen(Screen screen) {
        if (_screen != null) {
            _screen.hide();
        }
        _screen = screen;
        if (_screen != null) {
            _screen.show();
            _screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    @Override
    public void render() {
        if (_screen != null) {
            _screen.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (_screen != null) {
            _screen.resize(width, height);
        }
    }

    @Override
    public void pause() {
        if (_screen != null) {
            _screen.pause();
        }
    }

    @Override
    public void resume() {
        if (_screen != null) {
            _screen.resume();
        }
    }

    @Override
    public void dispose() {
        if (_screen != null) {
            _screen.hide();
        }
    }
}
