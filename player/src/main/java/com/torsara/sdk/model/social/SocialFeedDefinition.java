package com.torsara.sdk.model.social;

/**
 * A social feed that a hosted game shows: its id and its network.
 */
public class SocialFeedDefinition {
    private final String _id;
    private final SocialNetwork _socialNetwork;

    public SocialFeedDefinition(String id, SocialNetwork socialNetwork) {
        _id = id;
        _socialNetwork = socialNetwork;
    }

    public String getId() {
        return _id;
    }

    public SocialNetwork getSocialNetwork() {
        return _socialNetwork;
    }
}
