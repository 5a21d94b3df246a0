/*
 * A Foursquare check-in whose network is fixed to Foursquare. It holds the venue, the user and
 * whether that user is mayor. It extends SocialItem directly, so it has a user image path but no
 * item image path.
 */
package com.torsara.sdk.model.social.foursquare;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

/**
 * A Foursquare check-in.
 */
public class FoursquareItem extends SocialItem {
    private FoursquareVenue _foursquareVenue;
    private FoursquareUser _user;
    private boolean _isMayor;

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.Foursquare;
    }

    public void setFoursquareVenue(FoursquareVenue foursquareVenue) {
        _foursquareVenue = foursquareVenue;
    }

    public FoursquareUser getUser() {
        return _user;
    }

    public void setUser(FoursquareUser user) {
        _user = user;
    }

    public void setIsMayor(boolean isMayor) {
        _isMayor = isMayor;
    }
}
