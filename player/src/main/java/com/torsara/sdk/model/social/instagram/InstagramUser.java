/*
 * Holds an Instagram author's user name and profile picture, null until set; only the profile
 * picture can be read back.
 */
package com.torsara.sdk.model.social.instagram;

/**
 * The author of an Instagram post.
 */
public class InstagramUser {
    private String _userName;
    private String _profilePicture;

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getProfilePicture() {
        return _profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        _profilePicture = profilePicture;
    }
}
