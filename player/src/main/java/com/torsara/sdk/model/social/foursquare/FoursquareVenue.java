package com.torsara.sdk.model.social.foursquare;

/**
 * The venue of a Foursquare check-in.
 */
public class FoursquareVenue {
    /**
     * Null until setVenueName is called.
     */
    private String _venueName;

    public void setVenueName(String venueName) {
        _venueName = venueName;
    }
}
