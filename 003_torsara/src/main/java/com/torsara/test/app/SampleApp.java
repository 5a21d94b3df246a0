/*
 * A hosted game whose create() shows a SampleScreen given red, and which reports version 1.
 */
package com.torsara.test.app;

import com.badlogic.gdx.graphics.Color;
import com.torsara.sdk.hosting.HostedGame;

public class SampleApp extends HostedGame {
    @Override
    public void create() {
        this.setScreen(new SampleScreen(Color.RED));
    }

    public int getVersion() {
        return 1;
    }
}
