package com.torsara.sdk.view.list;

/**
 * Where an item's content sits in its box.
 */
public enum ContentItemAlignment {
    /** left, centred vertically */
    CENTERED_VERTICAL,
    /** centred both ways */
    CENTERED
}
