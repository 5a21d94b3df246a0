/*
 * A Yelp review whose network is fixed to Yelp. It holds the venue id, rating, review text and
 * user. It extends SocialItem directly, so it has a user image path but no item image path.
 */
package com.torsara.sdk.model.social.yelp;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

/**
 * A Yelp review.
 */
public class YelpItem extends SocialItem {
    private String _yelpVenueId;
    private int _rating;
    private String _reviewText;
    private YelpUser _user;

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.Yelp;
    }

    public void setYelpVenueId(String yelpVenueId) {
        _yelpVenueId = yelpVenueId;
    }

    public void setRating(int rating) {
        _rating = rating;
    }

    public void setReviewText(String reviewText) {
        _reviewText = reviewText;
    }

    public YelpUser getUser() {
        return _user;
    }

    public void setUser(YelpUser user) {
        _user = user;
    }
}
