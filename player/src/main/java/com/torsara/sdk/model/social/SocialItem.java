package com.torsara.sdk.model.social;

import org.joda.time.DateTime;

/**
 * An item of a social feed.
 */
public abstract class SocialItem {
    private String _id;
    private String _socialItemId;
    private String _matchedFeedId;
    private DateTime _createdTime;
    private String _userImageLocalPath;

    public abstract SocialNetwork getSocialNetwork();

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * @param socialItemId the id the item has on its network
     */
    public void setSocialItemId(String socialItemId) {
        _socialItemId = socialItemId;
    }

    /**
     * @return the id of the feed the item was found for
     */
    public String getMatchedFeedId() {
        return _matchedFeedId;
    }

    public void setMatchedFeedId(String matchedFeedId) {
        _matchedFeedId = matchedFeedId;
    }

    public DateTime getCreatedTime() {
        return _createdTime;
    }

    public void setCreatedTime(DateTime createdTime) {
        _createdTime = createdTime;
    }

    /**
     * @return the downloaded image of the item's user
     */
    public String getUserImageLocalPath() {
        return _userImageLocalPath;
    }

    public void setUserImageLocalPath(String userImageLocalPath) {
        _userImageLocalPath = userImageLocalPath;
    }
}
