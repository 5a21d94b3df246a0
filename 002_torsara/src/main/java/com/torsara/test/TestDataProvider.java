/*
 * Holds test data for the driver: cached and new social items, events and assets, served in
 * round-robin order. getNextSocialItem and getNextEvent each keep their own counter and are
 * synchronized, since timed actions and key presses call them from different threads. Feed
 * definitions are derived from the items' matched feed ids the first time getFeeds runs.
 */
package com.torsara.test;

import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDataProvider {
    private List<SocialItem> _cachedSocialItems = new ArrayList<>();
    private List<SocialItem> _newSocialItems = new ArrayList<>();
    private List<EventData> _events = new ArrayList<>();
    private List<Asset> _assets = new ArrayList<>();
    /**
     * Built lazily by getFeeds and never rebuilt, so items added to either list later add no
     * feeds.
     */
    private Map<String, SocialFeedDefinition> _feeds;

    private int _nextSocialIndex;
    private int _nextNotificationIndex;

    /**
     * Returns the backing list, not a copy, so changes through it affect the provider.
     */
    public List<SocialItem> getCachedItems() {
        return _cachedSocialItems;
    }

    public List<SocialItem> getNewSocialItems() {
        return _newSocialItems;
    }

    public List<EventData> getEvents() {
        return _events;
    }

    public synchronized SocialItem getNextSocialItem(SocialNetwork network) {
        if (_newSocialItems.isEmpty()) {
            return null;
        }

        // max caps the scan at one full pass, so a network with no items returns null instead of
        // looping forever.
        int max = _newSocialItems.size();
        while (max > 0) {
            // The counter advances on every probe, matched or not: with items [Instagram,
            // Facebook, Instagram], counter 0 and network Facebook, index 0 is skipped, index 1
            // matches and the counter ends at 2.
            int index = _nextSocialIndex++ % _newSocialItems.size();
            SocialItem item = _newSocialItems.get(index);

            if (network == null || item.getSocialNetwork() == network) {
                // give each returned item a fresh id
                item.setId("" + _nextSocialIndex);
                return item;
            }
            max--;
        }
        return null;
    }

    public synchronized EventData getNextEvent() {
        if (_events.isEmpty()) {
            return null;
        }
        // With two events, calls return the first, the second, then the first again.
        int index = _nextNotificationIndex++ % _events.size();
        return _events.get(index);
    }

    public List<SocialFeedDefinition> getFeeds() {
        // lazy feed init
        if (_feeds == null) {
            _feeds = new HashMap<>();
            // Cached items go in first, so for a feed id shared by both lists the network of the
            // first cached item wins.
            addFeedDefinitions(_cachedSocialItems);
            addFeedDefinitions(_newSocialItems);
        }
        // A fresh list on each call, in HashMap iteration order rather than insertion order.
        List<SocialFeedDefinition> feeds = new ArrayList<>();
        for (SocialFeedDefinition feed : _feeds.values()) {
            feeds.add(feed);
        }
        return feeds;
    }

    public List<Asset> getAssets() {
        return _assets;
    }

    private void addFeedDefinitions(List<SocialItem> items) {
        for (SocialItem item : items) {
            String feedId = item.getMatchedFeedId();
            if (!_feeds.containsKey(feedId)) {
                SocialFeedDefinition feed = new SocialFeedDefinition(feedId, item.getSocialNetwork());
                _feeds.put(feedId, feed);
            }
        }
    }
}
