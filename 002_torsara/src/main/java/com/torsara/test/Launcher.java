package com.torsara.test;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.torsara.test.app.SampleApp2;

/**
 * Starts the test kit: a TestRun of SampleApp2 hosted by the GameHost in a desktop window.
 * GameHost.create() waits for TestRun.run() and the window's loop holds the calling thread, so the
 * run starts on a thread of its own once the window is there. Runs until the window closes.
 */
public class Launcher {

    public static void main(String[] args) {
        final TestRun testRun = new TestRun(SampleApp2.class, new TestContext());
        testRun.setUp();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Torsara test kit");
        config.setWindowedMode(960, 540);
        config.disableAudio(true);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(Lwjgl3Window window) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        testRun.run();
                    }
                }, "TestRun").start();
            }
        });
        new Lwjgl3Application(testRun.getHost(), config);

        testRun.stop();
        System.exit(0);
    }
}
