/*
 * Stores the social items, events and assets a test run is set up with, and hands items and events
 * out one at a time. Both are cycled round-robin by counters inside synchronized methods, so
 * scheduler and input threads draw in turn. Feed definitions are derived once from the items' feed
 * ids.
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

/**
 * provides social items, events, feeds and assets for a test run
 */
public class TestDataProvider {

    protected List<SocialItem> _cachedSocialItems;
    protected List<SocialItem> _newSocialItems;
    protected List<EventData> _events;
    protected List<Asset> _assets;
    protected Map<String, SocialFeedDefinition> _feeds = null;
    protected int _nextSocialIndex;
    protected int _nextNotificationIndex;

    public TestDataProvider() {
        _cachedSocialItems = new ArrayList<SocialItem>();
        _newSocialItems = new ArrayList<SocialItem>();
        _events = new ArrayList<EventData>();
        _assets = new ArrayList<Asset>();
        _nextSocialIndex = 0;
        _nextNotificationIndex = 0;
    }

    public List<SocialItem> getCachedItems() {
        return _cachedSocialItems;
    }

    /**
     * Returns the next new item, wrapping around, whose network matches, or any item when network
     * is null; it probes at most size items. The counter advances on every probe and becomes the
     * item's id. With three items and no filter, successive calls give items 0, 1, 2, 0 with ids
     * "1", "2", "3", "4". Items are reused, so an earlier id is overwritten.
     */
    public synchronized SocialItem getNextSocialItem(SocialNetwork network) {
        SocialItem item;
        if (_newSocialItems.isEmpty()) {
            return null;
        }
        int i = _newSocialItems.size();
        do {
            int index = _nextSocialIndex++ % _newSocialItems.size();
            item = _newSocialItems.get(index);
            if (network == null || item.getSocialNetwork() == network) {
                item.setId(""+_nextSocialIndex);
                return item;
            }
        } while (--i > 0);
        return null;
    }

    public synchronized EventData getNextEvent() {
        if (_events.isEmpty()) {
            return null;
        }
        // With two events, successive calls return events 0, 1, 0, 1.
        int index = _nextNotificationIndex++ % _events.size();
        return _events.get(index);
    }

    /**
     * The map is built on the first call and kept, so items added later add no feeds. When several
     * items share a feed id, the first one seen decides the network, and cached items are checked
     * before new ones.
     */
    public List<SocialFeedDefinition> getFeeds() {
        if (_feeds == null) {
            _feeds = new HashMap<>();
            addFeedDefinitions(_cachedSocialItems);
            addFeedDefinitions(_newSocialItems);
        }

        List<SocialFeedDefinition> feeds = new ArrayList<>();
        for (SocialFeedDefinition def : _feeds.values()) {
            feeds.add(def);
        }

        return feeds;
    }

    public List<Asset> getAssets() { return _assets; }

    private void addFeedDefinitions(List<SocialItem> items) {
        for (SocialItem item : items) {
            String feedId = item.getMatchedFeedId();
            if (!_feeds.containsKey(feedId)) {
                SocialFeedDefinition def = new SocialFeedDefinition(feedId, item.getSocialNetwork());
                _feeds.put(feedId, def);
            }
        }
    }

}
