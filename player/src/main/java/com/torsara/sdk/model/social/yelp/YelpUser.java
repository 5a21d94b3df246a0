/*
 * Holds a Yelp reviewer's name and profile image URL, each null until set; only the image URL can
 * be read back.
 */
package com.torsara.sdk.model.social.yelp;

/**
 * The author of a Yelp review.
 */
public class YelpUser {
    private String _name;
    private String _profileImageUrl;

    public void setName(String name) {
        _name = name;
    }

    public String getProfileImageUrl() {
        return _profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        _profileImageUrl = profileImageUrl;
    }
}
