/*
 * Holds a check-in user's photo, first and last name and home city, each null until its setter
 * runs; of these only the photo has a getter in this class.
 */
package com.torsara.sdk.model.social.foursquare;

/**
 * The user of a Foursquare check-in.
 */
public class FoursquareUser {
    private String _photo;
    private String _firstName;
    private String _lastName;
    private String _homeCity;

    public String getPhoto() {
        return _photo;
    }

    public void setPhoto(String photo) {
        _photo = photo;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public void setHomeCity(String homeCity) {
        _homeCity = homeCity;
    }
}
