/*
 * Asks the generator for a font whose pixel size is the box height times a share: 0.5 here, 0.35
 * in DefaultFooterRenderer. It then draws the text once, centred vertically and cut to the box
 * width.
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Draws an item's text on one line, in a font half as high as the box, cut with "..." where it is too long.
 */
public class DefaultContentRenderer implements IContentRenderer {
    private final IFontGenerator _fontGenerator;
    private final float _fontShare;
    private ContentItemAlignment _alignment = ContentItemAlignment.CENTERED_VERTICAL;

    public DefaultContentRenderer(IFontGenerator fontGenerator) {
        this(fontGenerator, 0.5f);
    }

    protected DefaultContentRenderer(IFontGenerator fontGenerator, float fontShare) {
        _fontGenerator = fontGenerator;
        _fontShare = fontShare;
    }

    @Override
    public void setContentAlignment(ContentItemAlignment alignment) {
        _alignment = alignment;
    }

    @Override
    public void draw(Batch batch, String text, Rectangle bounds) {
        // Rounded and kept at least 1: a 50-pixel box at 0.5 gives 25, and a 1-pixel box at 0.35
        // rounds to 0, raised to 1.
        BitmapFont font = _fontGenerator.getFont(Math.max(1, Math.round(bounds.height * _fontShare)));
        // Only CENTERED centres horizontally; CENTERED_VERTICAL, the default, and any other value
        // draw left-aligned.
        int halign = _alignment == ContentItemAlignment.CENTERED ? Align.center : Align.left;
        // The capitals are centred: a box at y 0 with height 50 and cap height 10 puts the top at
        // 30, leaving 20 above and 20 below.
        float top = bounds.y + (bounds.height + font.getCapHeight()) / 2f;
        // Wrap is off and the width is the box width, so longer text is cut and ends in "...".
        font.draw(batch, text, bounds.x, top, 0, text.length(), bounds.width, halign, false, "...");
    }
}
