package com.torsara.sdk.model.social.twitter;

/**
 * A picture or video in a tweet.
 */
public class TwitterMedia {
    private String _mediaUrlHttps;

    public String getMediaUrlHttps() {
        return _mediaUrlHttps;
    }

    public void setMediaUrlHttps(String mediaUrlHttps) {
        _mediaUrlHttps = mediaUrlHttps;
    }
}
