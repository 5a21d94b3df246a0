/*
 * Contract for a video renderer's setup, drawing, resizing, stopping and teardown.
 */
package com.torsara.player.hosting.video;

public interface IVideoRenderer {
    public void initialize();

    public void renderVideo();

    public void stopAllVideo();

    public void dispose();

    public void resize(int width, int height);
}
