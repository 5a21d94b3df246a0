package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

/**
 * The social feeds of a hosted game; a connected listener is told of their items.
 */
public interface ISocialProvider {
    List<SocialFeedDefinition> getFeedDefinitions();

    void connect(ISocialItemListener listener);
}
