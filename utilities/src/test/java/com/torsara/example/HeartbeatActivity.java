/*
 * Once BaseActivity has loaded the device row and the settings, builds a websocket ChannelFactory
 * from the app_name setting and the messaging URL in the launching intent, and starts a
 * MessageSender over it. It then records two metrics and sends a heartbeat of them. The heartbeat
 * is serialized with the same ObjectMapper the factory and sender get, and that JSON is kept so a
 * test can compare it with what a subscriber receives. onDestroy disposes the sender.
 */
package com.torsara.example;

import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.utilities.AppSettings;
import com.torsara.utilities.BaseActivity;
import com.torsara.utilities.Utilities;
import com.torsara.utilities.logging.AndroidLog;
import com.torsara.utilities.messaging.MessageSender;
import com.torsara.utilities.messaging.websockets.ChannelFactory;
import com.torsara.utilities.metric.Heartbeat;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.MetricProvider;

/**
 * A player app's activity: BaseActivity reads the device and the settings, then this one sends a
 * heartbeat of its metrics through the messaging service that the intent names.
 */
public class HeartbeatActivity extends BaseActivity {

    public static final String EXTRA_MESSAGING_URL = "messaging_url";

    private final ObjectMapper _mapper = new ObjectMapper();
    private MessageSender _sender;
    private String _sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come first, since BaseComponentsTest shows that creating a BaseActivity is
        // what loads the device row and the settings read below.
        super.onCreate(savedInstanceState);

        String appName = AppSettings.getString("app_name");
        ILog log = new AndroidLog(appName);
        ChannelFactory channelFactory = new ChannelFactory(appName,
                getIntent().getStringExtra(EXTRA_MESSAGING_URL), _mapper, log);
        channelFactory.setToken(Utilities.getEduToken());

        MetricProvider metrics = new MetricProvider();
        _sender = new MessageSender(channelFactory, _mapper, metrics, log);
        // Started before any send, and disposed in onDestroy.
        _sender.start();

        metrics.increment(MetricCategory.Player, "Started");
        metrics.post(MetricCategory.Application, "Settings", "Loaded for " + Utilities.getEduEnvironment());
        Heartbeat heartbeat = metrics.createHeartbeat(Utilities.getEduId());
        try {
            // If serialization fails, the exception is logged, _sent stays null and the heartbeat
            // below is still sent.
            _sent = _mapper.writeValueAsString(heartbeat);
        } catch (Exception e) {
            log.exception(e, "onCreate");
        }
        // Exchange and routing key both come from settings; HeartbeatExample expects the delivered
        // routing key to be Heartbeat.
        _sender.send(heartbeat, AppSettings.getString("rabbit_exchange"), AppSettings.getString("HeartbeatMessage"));
    }

    /**
     * Null before onCreate has run, or when the heartbeat could not be serialized.
     */
    public String getSent() {
        return _sent;
    }

    @Override
    protected void onDestroy() {
        // The sender is disposed before the base class tears the activity down.
        _sender.dispose();
        super.onDestroy();
    }
}
