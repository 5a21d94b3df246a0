/*
 * A Facebook post as an ImageItem, whose network is fixed to Facebook. It adds the message, post
 * type, like count, a picture and the posting user.
 */
package com.torsara.sdk.model.social.facebook;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;

/**
 * A Facebook post.
 */
public class FacebookItem extends ImageItem {
    private String _message;
    private String _postType;
    private int _likeCount;
    /**
     * The picture is kept apart from ImageItem's local image path; nothing here links the two.
     */
    private String _picture;
    private FacebookUser _user;

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.Facebook;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    public void setLikeCount(int likeCount) {
        _likeCount = likeCount;
    }

    public String getPicture() {
        return _picture;
    }

    public void setPicture(String picture) {
        _picture = picture;
    }

    public FacebookUser getUser() {
        return _user;
    }

    public void setUser(FacebookUser user) {
        _user = user;
    }
}
