package com.torsara.sdk.model.social.instagram;

/**
 * An Instagram image or video at one resolution.
 */
public class InstagramImage {
    private String _url;

    /**
     * SocialDownloader downloads from this URL when the image is the standard resolution.
     */
    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
