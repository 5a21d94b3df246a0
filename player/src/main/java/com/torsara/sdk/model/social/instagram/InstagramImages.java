package com.torsara.sdk.model.social.instagram;

/**
 * The resolutions an Instagram image or video comes in.
 */
public class InstagramImages {
    private InstagramImage _standardResolution;

    public InstagramImage getStandardResolution() {
        return _standardResolution;
    }

    public void setStandardResolution(InstagramImage standardResolution) {
        _standardResolution = standardResolution;
    }
}
