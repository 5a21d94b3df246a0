/*
 * Builds a fixed list of sample social feed items, one each for Twitter, Instagram, Foursquare and
 * Yelp and two for Facebook. Each call returns a new list of new objects, and every item's created
 * time is taken from the clock at that call, so repeated calls differ only in timestamps.
 */
package com.torsara.test.mock;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.foursquare.FoursquareUser;
import com.torsara.sdk.model.social.foursquare.FoursquareVenue;
import com.torsara.sdk.model.social.instagram.InstagramCaption;
import com.torsara.sdk.model.social.instagram.InstagramImage;
import com.torsara.sdk.model.social.instagram.InstagramImages;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.sdk.model.social.yelp.YelpUser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SocialProvider {

    private final String _homeBasedPath;

    public SocialProvider(String homeBasedPath) {
        _homeBasedPath = homeBasedPath;
    }

    /**
     * Items are added in the order Twitter, Facebook status, Facebook photo, Instagram,
     * Foursquare, Yelp, so index positions are the same on every call.
     */
    public List<SocialItem> generateSocialItems() {

        List<SocialItem> items = new ArrayList<SocialItem>();

        TwitterUser twitterUser;

        // Twitter example
        {
            // Twitter item with text and a retweet count; its id and social item id hold the same
            // value.
            TwitterItem twitterItem = new TwitterItem();
            twitterItem.setCreatedTime(new DateTime());
            twitterItem.setRetweetedCount(100);
            twitterItem.setId("twitterItem1");
            twitterItem.setMatchedFeedId("twitterFeed");
            twitterItem.setSocialItemId("twitterItem1");
            twitterItem.setText("All the family is here enjoying the drinks! Thanks Signwave! + v");
            // The user is kept in the outer twitterUser variable and gets a display name and an
            // http profile image.
            twitterUser = new TwitterUser();
            twitterUser.setDisplayName("Some random user");
            twitterUser.setProfileImageHttp("http://127.0.0.1/hphotos-ak-xpf1/t51.2885-15/10413223_898846936816831_1943983357_n.jpg");
            twitterItem.setUser(twitterUser);
            items.add(twitterItem);
        }
        // Facebook Example
        {
            // The first Facebook item is a status post with no picture, whose user has only an
            // http profile image.
            FacebookItem fbItem = new FacebookItem();
            fbItem.setCreatedTime(new DateTime());
            fbItem.setId("facebookItem1");
            fbItem.setMatchedFeedId("facebookFeed");
            fbItem.setMessage("Thi a sisanexampleFaceookitem!AndalongsentencetooThatgoesonandonandonandonforawhileAndalongsentencetooThatgoes on and on and on and on for a while");
            fbItem.setPostType("status");
            fbItem.setLikeCount(9001);
            FacebookUser fbUser = new FacebookUser();
            fbUser.setProfileImageHttp("http://127.0.0.1/hphotos-ak-xpf1/t51.2885-15/10413223_898846936816831_1943983357_n.jpg");
            fbUser.setName("Oski Bear");
            fbItem.setUser(fbUser);
            items.add(fbItem);
        }
        {
            // The second Facebook item is a photo post with a picture and an https profile image,
            // so both profile image fields are filled across the two items; it reuses the first
            // item's id and feed id.
            FacebookItem fbItem = new FacebookItem();
            fbItem.setCreatedTime(new DateTime());
            fbItem.setPicture("http://127.0.0.1/hphotos-ak-xpf1/t51.2885-15/10413223_898846936816831_1943983357_n.jpg");
            fbItem.setId("facebookItem1");
            fbItem.setMatchedFeedId("facebookFeed");
            fbItem.setMessage("This is an example Faceookitem! AndalongsentencetooThatgoesonandonandonandonforawhileAndalongsentencetooThatgoes on and on and on and on for a while");
            fbItem.setPostType("photo");
            fbItem.setLikeCount(9999);
            FacebookUser user = new FacebookUser();
            user.setName("Oski Bear");
            user.setProfileImageHttps("https://127.0.0.1/img/homepage/ui-rendering-2.png");
            fbItem.setUser(user);
            items.add(fbItem);
        }

        // Instagram example
        {
            // The Instagram item has no matched feed id set; it carries a caption, a user with
            // only a user name, and one image.
            InstagramItem instagramItem = new InstagramItem();
            instagramItem.setIsFavorite(true);
            // Created ticks are whole seconds since the epoch: for example 12,999 ms divides to
            // 12, with the remainder dropped by integer division.
            instagramItem.setCreatedTimeTicks(new DateTime().getMillis() / 1000);
            // The created time is set 50 ms before now from a second clock read, so it can trail
            // the ticks above by that amount plus the time between the two reads.
            instagramItem.setCreatedTime(new DateTime().minusMillis(50));
            instagramItem.setId("TEMPORARY 1");
            instagramItem.setSocialItemId("TEMPORARY 1");
            InstagramUser instagramUser = new InstagramUser();
            instagramUser.setUserName("@CoffeeFiend9000");
            instagramItem.setGeographyId("Los Angeles, CA");
            InstagramCaption newCaption = new InstagramCaption();
            newCaption.setText("Strawberry cake has always been my favorite. Especially the cake from Maple Tea House. Strawberry cake has always been my favorite. Especially the cake from Maple Tea House.");
            instagramItem.setCaption(newCaption);
            instagramItem.setUser(instagramUser);
            InstagramImage image = new InstagramImage();
            image.setUrl("http://127.0.0.1/hphotos-ak-xap1/t51.2885-15/10249134_417642195068183_459709004_n.jpg");
            // Only the standard resolution image is set; other resolutions stay unset.
            InstagramImages images = new InstagramImages();
            images.setStandardResolution(image);
            instagramItem.setImages(images);
            items.add(instagramItem);
        }

        // Foursquare Example
        {
            // Foursquare check-in with a venue name, a mayor flag and a user whose last name is
            // explicitly null, so the item carries a user without a last name.
            FoursquareItem fsItem = new FoursquareItem();
            fsItem.setCreatedTime(new DateTime());
            fsItem.setId("foursquareItem1");
            fsItem.setMatchedFeedId("foursquareFeed");
            FoursquareVenue fsVenue = new FoursquareVenue();
            fsVenue.setVenueName("MAPLE TEA HOUSE");
            fsItem.setFoursquareVenue(fsVenue);
            FoursquareUser fsUser = new FoursquareUser();
            fsUser.setPhoto("http://127.0.0.1/hphotos-ak-xfa1/t51.2885-15/10946228_917728404918170_68127849_n.jpg");
            fsUser.setFirstName("Marry");
            fsUser.setLastName(null);
            fsUser.setHomeCity("Los Angeles, California");
            fsItem.setUser(fsUser);
            fsItem.setIsMayor(true);
            items.add(fsItem);
        }

        // Yelp Example
        {
            // Yelp review with a rating of 5 and review text; the venue id field holds a name.
            YelpItem yelpItem = new YelpItem();
            yelpItem.setCreatedTime(new DateTime());
            yelpItem.setId("yelpItem1");
            yelpItem.setMatchedFeedId("yelpFeed");
            yelpItem.setYelpVenueId("Maple Tea House");
            yelpItem.setRating(5);
            yelpItem.setReviewText("When I first heard about alcohol and boba I was like NAHHHHHH that sounds disgusting.... When I first heard about alcohol and boba I was li");
            YelpUser yelpUser = new YelpUser();
            yelpUser.setName("Jane Doe");
            yelpUser.setProfileImageUrl("http://127.0.0.1/hphotos-ak-xfa1/t51.2885-15/10946228_917728404918170_68127849_n.jpg");
            yelpItem.setUser(yelpUser);
            items.add(yelpItem);
        }

        // A new mutable ArrayList, so callers may add or remove items without affecting later
        // calls.
        return items;
    }
}
