/*
 * Supplies the base settings that Configuration loads for every environment, before the
 * environment-specific list, so any key repeated there wins. The entries cover app identity,
 * rabbit_* connection values, message type names and timers. All are stored as strings that
 * Configuration parses on demand.
 */
package com.torsara.utilities.configuration.configs;

import com.torsara.utilities.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfig {

    public List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("package_name", "com.torsara.player"));
        config.add(new KeyValuePair("app_name", "Player"));
        config.add(new KeyValuePair("rabbit_user", "player"));
        config.add(new KeyValuePair("rabbit_password", "RABBIT_PASSWORD_PLACEHOLDER"));
        config.add(new KeyValuePair("rabbit_exchange", "adserver"));
        // Numbers are kept as text; callers read them with getInt or getLong, which throw if the
        // text is not a valid number.
        config.add(new KeyValuePair("rabbit_heartbeat", "15"));
        config.add(new KeyValuePair("rabbit_timeout", "30000"));

        config.add(new KeyValuePair("PlayerSuffix", ".Player"));
        config.add(new KeyValuePair("HeartbeatMessage", "Heartbeat"));
        config.add(new KeyValuePair("NewHeartbeatMessage", "NewHeartbeat"));
        config.add(new KeyValuePair("ProofOfPlayMessage", "ProofOfPlay"));
        config.add(new KeyValuePair("FeedRequestMessage", "SocialFeed.Request.Player"));
        config.add(new KeyValuePair("FailedToPlayMessage", "FailedToPlay"));
        config.add(new KeyValuePair("LogMessage", "Log"));
        config.add(new KeyValuePair("CrashReportMessage", "CrashReport.Player"));
        // Repeats the earlier rabbit_exchange key with the same value; once in the map, the later
        // entry replaces the first.
        config.add(new KeyValuePair("rabbit_exchange", "adserver"));

        config.add(new KeyValuePair("HeartbeatTimer", "30"));
        config.add(new KeyValuePair("MaintenanceTimer", "60"));
        config.add(new KeyValuePair("shell_port", "8001"));

        return config;
    }

}
