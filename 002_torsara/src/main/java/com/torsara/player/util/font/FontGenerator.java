package com.torsara.player.util.font;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IFontGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives libgdx's built-in font scaled to the asked size, one font per size, made on first use
 * (on the GL thread) and kept until dispose(). The built-in font needs no file of the game, so the
 * resolver goes unused.
 */
public class FontGenerator implements IFontGenerator, IDisposableFontGenerator {
    private final ILog _log;
    private final Map<Integer, BitmapFont> _fonts = new HashMap<>();

    public FontGenerator(FileHandleResolver resolver, ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public synchronized BitmapFont getFont(int size) {
        BitmapFont font = _fonts.get(size);
        if (font == null) {
            font = new BitmapFont();
            font.getData().setScale(size / font.getLineHeight());
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            _fonts.put(size, font);
            _log.debug("Font of size %d created.", size);
        }
        return font;
    }

    @Override
    public synchronized void dispose() {
        for (BitmapFont font : _fonts.values()) {
            font.dispose();
        }
        _fonts.clear();
    }
}
