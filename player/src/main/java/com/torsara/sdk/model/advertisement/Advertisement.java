package com.torsara.sdk.model.advertisement;

/**
 * An advertisement given by an {@link com.torsara.sdk.interfaces.IAdProvider}.
 */
public class Advertisement {
}
