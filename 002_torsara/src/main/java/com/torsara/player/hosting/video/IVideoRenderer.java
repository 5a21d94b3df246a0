package com.torsara.player.hosting.video;

/**
 * Draws a video player's output through a GL texture set up by initialize.
 */
public interface IVideoRenderer {
    /**
     * Initialize GL texture and player
     */
    void initialize();

    /**
     * Call video player rendering
     */
    void renderVideo();

    void resize(int width, int height);

    void dispose();
}
