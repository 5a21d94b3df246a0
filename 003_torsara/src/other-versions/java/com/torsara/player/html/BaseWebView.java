/*
 * Base for a web view drawn into a libGDX texture. The texture is created and recreated on the
 * application thread through postRunnable. Drawing, resizing and disposal take the same lock, so
 * the texture cannot be swapped in the middle of a draw.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IWebView;

public abstract class BaseWebView implements IWebView {

    public BaseWebView(final int width, final int height) {
        // Creation is deferred to the application thread, which owns the GL context; until that
        // runnable runs, the texture is null.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                _tex = new Texture(width, height, Pixmap.Format.RGBA8888);
            }
        });
    }

    private Texture _tex;
    private final Object _texLock = new Object();

    @Override
    public void draw(Batch batch, float x, float y) {
        synchronized (_texLock) {
            // render fills the texture before it is drawn; holding the lock keeps resize or
            // dispose from replacing it in between.
            render(_tex);
            batch.draw(_tex, x, y);
        }
    }

    @Override
    public void resize(final int width, final int height) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                synchronized (_texLock) {
                    // a view disposed before this runs keeps no texture
                    if (_tex != null) {
                        _tex.dispose();
                        _tex = new Texture(width, height, Pixmap.Format.RGBA8888);
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        synchronized (_texLock) {
            try {
                if(_tex != null) {
                    _tex.dispose();
                    _tex = null;
                }
            } catch(Exception ignore){}
        }
    }
}
