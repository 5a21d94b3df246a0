/*
 * Each value is the one some SocialItem subclass returns from getSocialNetwork.
 */
package com.torsara.sdk.model.social;

public enum SocialNetwork {
    Facebook,
    Foursquare,
    Instagram,
    Twitter,
    Yelp
}
