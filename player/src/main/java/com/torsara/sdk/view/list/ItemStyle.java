package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;

/**
 * How list items look: their colours, the space between rows and columns, their margins
 * (within their cell) and padding (around their content).
 */
public class ItemStyle {
    final Color background;
    final Color alternate;
    final Color selected;
    final float rowSpacing;
    final float columnSpacing;
    float padding;
    float marginLeft;
    float marginTop;
    float marginRight;
    float marginBottom;

    public ItemStyle(Color background, Color alternate, Color selected, float rowSpacing, float columnSpacing) {
        this.background = background;
        this.alternate = alternate;
        this.selected = selected;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }
}
