/*
 * Builds full service URLs by appending fixed relative paths to a root URL read from the injected
 * Configuration. Most getters go through getEndpoint and the base_endpoint key. The send-message
 * getter uses the monitoring_endpoint root and the social-feed getter uses social_endpoint.
 * Nothing is cached, so each call reads the configuration again and reflects whichever environment
 * values were loaded into it.
 */
package com.torsara.utilities;

import com.torsara.utilities.configuration.Configuration;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EndpointProvider {

    /**
     * Relative paths carry no leading slash because every root URL in the environment configs ends
     * with one; for example, a base ending in /v1/ plus player/connect gives /v1/player/connect.
     */
    private final static String APPINSTANCES_ENDPOINT = "appframework/appinstances/byvenue";
    private final static String NOTIFICATION_CONNECT_ENDPOINT = "notifications/connect";
    private final static String EDUSETUP_ENDPOINT = "edusetup/info";
    private final static String LIBRARY_ENDPOINT = "edu/libraries";
    private final static String SENDADS_ENDPOINT = "player/ads/send";
    private final static String SENDMESSAGE_ENDPOINT = "message/send";
    private final static String THEME_ENDPOINT = "appframework/theme";
    private final static String VERSION_ENDPOINT = "edu/app/deployment";
    private final static String CONNECT_ENDPOINT = "player/connect";
    private final static String OPENINGHOURS_ENDPOINT = "player/openinghours";
    private final static String SOCIALFEED_ENDPOINT = "feedrequest";

    private final Configuration _config;

    @Inject
    public EndpointProvider(Configuration config) {
        _config = config;
    }

    public String getAppInstancesEndpoint() {
        return getEndpoint(APPINSTANCES_ENDPOINT);
    }

    public String getNotificationConnectEndpoint() {
        return getEndpoint(NOTIFICATION_CONNECT_ENDPOINT);
    }

    public String getEduSetupEndpoint() {
        return getEndpoint(EDUSETUP_ENDPOINT);
    }

    public String getLibraryEndpoint() {
        return getEndpoint(LIBRARY_ENDPOINT);
    }

    public String getSendAdsEndpoint() {
        return getEndpoint(SENDADS_ENDPOINT);
    }

    /**
     * Joins the monitoring root rather than base_endpoint, so with the development values the
     * result ends in edumonitoring/edumonitoring/message/send.
     */
    public String getSendMessageEndpoint() {
        return _config.getString("monitoring_endpoint") + SENDMESSAGE_ENDPOINT;
    }

    public String getThemeEndpoint() {
        return getEndpoint(THEME_ENDPOINT);
    }

    public String getVersionEndpoint() {
        return getEndpoint(VERSION_ENDPOINT);
    }

    public String getConnectEndpoint() {
        return getEndpoint(CONNECT_ENDPOINT);
    }

    public String getOpeningHoursEndpoint() {
        return getEndpoint(OPENINGHOURS_ENDPOINT);
    }

    public String getSocialFeedEndpoint() {
        return _config.getString("social_endpoint") + SOCIALFEED_ENDPOINT;
    }

    private String getEndpoint(String endpoint) {
        return _config.getString("base_endpoint") + endpoint;
    }

}
