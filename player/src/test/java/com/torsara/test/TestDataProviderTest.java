/*
 * Checks how TestDataProvider cycles through its social items and events and how it derives feed
 * definitions from the matched feed ids of its items. The item helper sets a feed id and returns
 * the same object so items can be built inline.
 */
package com.torsara.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.yelp.YelpItem;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class TestDataProviderTest {

    private static <T extends SocialItem> T item(T item, String feedId) {
        item.setMatchedFeedId(feedId);
        return item;
    }

    @Test
    public void nextSocialItemCyclesFiltersByNetworkAndGetsAFreshId() {
        TestDataProvider provider = new TestDataProvider();
        // An empty list gives null rather than an exception.
        assertNull(provider.getNextSocialItem(null));
        TwitterItem tweet = item(new TwitterItem(), "tweets");
        YelpItem review = item(new YelpItem(), "reviews");
        provider.getNewSocialItems().add(tweet);
        provider.getNewSocialItems().add(review);

        assertSame(tweet, provider.getNextSocialItem(null));
        assertEquals("1", tweet.getId());
        assertSame(review, provider.getNextSocialItem(null));
        assertSame(tweet, provider.getNextSocialItem(null));
        assertSame(review, provider.getNextSocialItem(SocialNetwork.Yelp));
        // Ids come from a counter that advances per returned item: tweet 1, review 2, tweet 3,
        // then the review on the fourth call gets 4.
        assertEquals("4", review.getId());
        // No item of that network gives null.
        assertNull(provider.getNextSocialItem(SocialNetwork.Facebook));
    }

    @Test
    public void eventsCycle() {
        TestDataProvider provider = new TestDataProvider();
        assertNull(provider.getNextEvent());
        provider.getEvents().add(new EventData("a", "1"));
        provider.getEvents().add(new EventData("b", "2"));

        assertEquals("a", provider.getNextEvent().getRoutingKey());
        assertEquals("2", provider.getNextEvent().getData());
        // Events repeat in insertion order: a, b, then a again.
        assertEquals("a", provider.getNextEvent().getRoutingKey());
    }

    @Test
    public void feedsAreMadeFromTheFeedIdsOfAllItems() {
        TestDataProvider provider = new TestDataProvider();
        provider.getCachedItems().add(item(new TwitterItem(), "tweets"));
        provider.getCachedItems().add(item(new TwitterItem(), "tweets"));
        provider.getNewSocialItems().add(item(new YelpItem(), "reviews"));

        // Repeated ids collapse in the map, so this checks the set of ids and their networks,
        // drawn from cached and new items alike, not how many definitions getFeeds returns.
        Map<String, SocialNetwork> feeds = new TreeMap<>();
        for (SocialFeedDefinition feed : provider.getFeeds()) {
            feeds.put(feed.getId(), feed.getSocialNetwork());
        }
        Map<String, SocialNetwork> expected = new TreeMap<>();
        expected.put("tweets", SocialNetwork.Twitter);
        expected.put("reviews", SocialNetwork.Yelp);
        assertEquals(expected, feeds);
    }
}
