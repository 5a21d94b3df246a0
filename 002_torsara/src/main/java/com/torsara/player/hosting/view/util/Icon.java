/*
 * Fixed set of icons, each pairing an image file name with a horizontal and a vertical size that
 * callers read through the getters.
 */
package com.torsara.player.hosting.view.util;

public enum Icon {

    Facebook("facebook.png", 143, 143),
    Foursquare("foursquare.png", 143, 130),
    Instagram("instagram.png", 143, 143),
    Twitter("twitter.png", 143, 118),
    Yelp("yelp.png", 143, 143),
    /**
     * The only entry whose horizontal size is not 143.
     */
    Loading("loading.png", 100, 100);

    private String _fileName;
    private float _hSize;
    private float _vSize;

    Icon(String fileName, float hSize, float vSize) {
        _fileName = fileName;
        _hSize = hSize;
        _vSize = vSize;
    }

    public String getFileName() {
        return _fileName;
    }

    public float getHSize() {
        return _hSize;
    }

    public float getVSize() {
        return _vSize;
    }
}
