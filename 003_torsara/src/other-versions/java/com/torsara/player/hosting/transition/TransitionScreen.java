/*
 * Screen that animates a push from one game's screen to another. show allocates a sprite batch, a
 * tween manager and two screen-sized frame buffers. setScreens renders each game's screen once
 * into a buffer and wraps the results in sprites. resume starts a one-second tween that slides the
 * next sprite from the right edge over the current one, and its completion fires the callback
 * given at construction. render advances the tweens and draws both sprites, so setScreens must run
 * first.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.view.Tween.SpriteTween;

public class TransitionScreen implements Screen {
    /**
     * Read once when the class loads, so Gdx.graphics must already exist; later window resizes do
     * not change these sizes or the buffer sizes.
     */
    public static final float screenWidth = Gdx.graphics.getWidth();
    public static final float screenHeight = Gdx.graphics.getHeight();
    private FrameBuffer _currentBuffer;
    private FrameBuffer _nextBuffer;
    private Sprite _currentSprite;
    private Sprite _nextSprite;
    SpriteBatch _spriteBatch;
    private TweenManager manager;
    private final TweenCallback _backgroundAnimationTweenComplete;
    private final ILog _log;

    public TransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        this._backgroundAnimationTweenComplete = onAnimationComplete;
        this._log = log.getSubLog(this);
    }

    public void setScreens(Screen current, Screen next) {
        // Needs show to have run first, since the buffers are created there.
        safeRenderToBuffer(_nextBuffer, next);
        safeRenderToBuffer(_currentBuffer, current);

        _nextSprite = new Sprite(_nextBuffer.getColorBufferTexture());
        // At x equal to the screen width the next image starts just off the right edge; the tween
        // in resume moves it to 0.
        _nextSprite.setPosition(screenWidth, 0);
        // Frame buffer textures are stored bottom-up, so the vertical flip draws them the right
        // way up.
        _nextSprite.flip(false, true);

        _currentSprite = new Sprite(_currentBuffer.getColorBufferTexture());
        _currentSprite.setPosition(0, 0);
        _currentSprite.flip(false, true);
    }

    @Override
    public void render(float delta) {
        manager.update(Gdx.graphics.getDeltaTime());

        // The next sprite is drawn second so it covers the current one as it slides in; with
        // blending off, it overwrites the pixels beneath rather than mixing with them.
        _spriteBatch.disableBlending();
        _spriteBatch.begin();
        try {
            _currentSprite.draw(_spriteBatch);
            _nextSprite.draw(_spriteBatch);
        }
        finally {
            _spriteBatch.end();
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        _log.debug("BEGIN show");
        _spriteBatch = new SpriteBatch();
        manager = new TweenManager();
        _nextBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)screenWidth, (int)screenHeight, false);
        _currentBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)screenWidth, (int)screenHeight, false);
        _log.debug("END show");
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");
        // The duration uses the same units as the delta passed to update (seconds here), so the
        // slide takes one second. COMPLETE fires the callback once, when the sprite reaches x 0.
        Tween.to(_nextSprite, SpriteTween.POSITION_XY, 1).target(0, 0).setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE).start(manager);
        _log.debug("END resume");
    }

    private void safeRenderToBuffer(FrameBuffer buffer, Screen screen) {
        // end runs in finally so the buffer is unbound even if the screen's render throws.
        try {
            buffer.begin();// begin writing on to the buffer
            screen.render(Gdx.graphics.getDeltaTime());
        }
        finally {
            buffer.end();// done writing to the buffer
        }
    }

    @Override
    public void dispose() {
        // Each resource is null-checked and disposed separately, so this works even if show never
        // ran, and one failure does not stop the rest.
        safeDispose(_spriteBatch);
        safeDispose(_nextBuffer);
        safeDispose(_currentBuffer);
    }

    private void safeDispose(Disposable disposable) {
        if(disposable != null) {
            try {
                disposable.dispose();
            } catch(Exception ignored) {
            }
        }
    }
}
