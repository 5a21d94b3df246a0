/*
 * An Instagram post as an ImageItem, whose network is fixed to Instagram. It adds the caption,
 * user, geography id, favourite flag and post type. Images and videos share the InstagramImages
 * type, so a video's standard resolution is read the same way as an image's.
 */
package com.torsara.sdk.model.social.instagram;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;

/**
 * An Instagram post: an image, or a video when its post type is "video".
 */
public class InstagramItem extends ImageItem {
    private boolean _isFavorite;
    /**
     * This long is kept apart from SocialItem's DateTime created time; nothing here converts one
     * into the other.
     */
    private long _createdTimeTicks;
    private String _geographyId;
    private InstagramCaption _caption;
    private String _postType;
    private InstagramUser _user;
    private InstagramImages _images;
    private InstagramImages _videos;

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.Instagram;
    }

    public void setIsFavorite(boolean isFavorite) {
        _isFavorite = isFavorite;
    }

    public void setCreatedTimeTicks(long createdTimeTicks) {
        _createdTimeTicks = createdTimeTicks;
    }

    public void setGeographyId(String geographyId) {
        _geographyId = geographyId;
    }

    public void setCaption(InstagramCaption caption) {
        _caption = caption;
    }

    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    public InstagramUser getUser() {
        return _user;
    }

    public void setUser(InstagramUser user) {
        _user = user;
    }

    public InstagramImages getImages() {
        return _images;
    }

    public void setImages(InstagramImages images) {
        _images = images;
    }

    public InstagramImages getVideos() {
        return _videos;
    }

    public void setVideos(InstagramImages videos) {
        _videos = videos;
    }
}
