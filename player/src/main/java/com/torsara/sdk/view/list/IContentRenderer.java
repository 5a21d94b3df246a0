package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Draws the content of a list item, or of a list's footer, within its box.
 */
public interface IContentRenderer {
    void setContentAlignment(ContentItemAlignment alignment);

    void draw(Batch batch, String text, Rectangle bounds);
}
