/*
 * Holds a tweet author's display name and profile image URLs over HTTP and HTTPS, each null until
 * its setter runs; only the HTTPS image URL has a getter here.
 */
package com.torsara.sdk.model.social.twitter;

/**
 * The author of a tweet.
 */
public class TwitterUser {
    private String _displayName;
    private String _profileImageHttp;
    private String _profileImageHttps;

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public void setProfileImageHttp(String profileImageHttp) {
        _profileImageHttp = profileImageHttp;
    }

    public String getProfileImageHttps() {
        return _profileImageHttps;
    }

    public void setProfileImageHttps(String profileImageHttps) {
        _profileImageHttps = profileImageHttps;
    }
}
