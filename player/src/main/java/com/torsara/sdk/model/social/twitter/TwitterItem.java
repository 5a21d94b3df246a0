/*
 * A tweet as an ImageItem, whose network is fixed to Twitter. It holds its text, retweet count,
 * user and a list of media, each with an HTTPS URL.
 */
package com.torsara.sdk.model.social.twitter;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.List;

/**
 * A tweet.
 */
public class TwitterItem extends ImageItem {
    private int _retweetedCount;
    private String _text;
    private TwitterUser _user;
    /**
     * Stored as given, without a copy, and null until setMedia is called.
     */
    private List<TwitterMedia> _media;

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.Twitter;
    }

    public void setRetweetedCount(int retweetedCount) {
        _retweetedCount = retweetedCount;
    }

    public void setText(String text) {
        _text = text;
    }

    public TwitterUser getUser() {
        return _user;
    }

    public void setUser(TwitterUser user) {
        _user = user;
    }

    public List<TwitterMedia> getMedia() {
        return _media;
    }

    public void setMedia(List<TwitterMedia> media) {
        _media = media;
    }
}
