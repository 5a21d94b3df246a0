package com.torsara.sdk.view.list;

import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Draws a list's footer in a smaller font than its items.
 */
public class DefaultFooterRenderer extends DefaultContentRenderer {
    public DefaultFooterRenderer(IFontGenerator fontGenerator) {
        super(fontGenerator, 0.35f);
    }
}
