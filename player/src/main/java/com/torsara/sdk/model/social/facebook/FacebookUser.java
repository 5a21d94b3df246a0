/*
 * Holds a Facebook post author's name and profile image URLs over HTTP and HTTPS, each null until
 * its setter runs; only the HTTPS image URL can be read back.
 */
package com.torsara.sdk.model.social.facebook;

/**
 * The author of a Facebook post.
 */
public class FacebookUser {
    private String _name;
    private String _profileImageHttp;
    private String _profileImageHttps;

    public void setName(String name) {
        _name = name;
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
