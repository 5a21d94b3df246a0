package com.torsara.sdk.model.social;

/**
 * A social item with an image of its own.
 */
public abstract class ImageItem extends SocialItem {
    private String _imageLocalPath;

    /**
     * @return the downloaded image of the item
     */
    public String getImageLocalPath() {
        return _imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        _imageLocalPath = imageLocalPath;
    }
}
