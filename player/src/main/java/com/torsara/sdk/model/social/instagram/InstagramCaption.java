package com.torsara.sdk.model.social.instagram;

/**
 * The caption of an Instagram post.
 */
public class InstagramCaption {
    /**
     * Null until setText is called.
     */
    private String _text;

    public void setText(String text) {
        _text = text;
    }
}
