package com.torsara.sdk.model.advertisement;

/**
 * The kinds of advertisement a hosted game asks for.
 */
public enum AdvertisementType {
}
