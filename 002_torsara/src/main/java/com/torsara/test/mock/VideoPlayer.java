/*
 * Implements both the video player and renderer interfaces with methods that do nothing or return
 * fixed values: no video ever completes, both textures are null and the duration is always 15.
 * Because one object fills both roles, GameHost's cast of its renderer to IVideoPlayer succeeds
 * when this class is injected.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

public class VideoPlayer implements IVideoPlayer, IVideoRenderer {

    @Override
    public void setVideo(VideoPlayback videoPlayback, IVideoListener listener) {

    }

    @Override
    public void startPlayback(int width) {

    }

    @Override
    public void stopPlayback() {

    }

    @Override
    public boolean isVideoComplete() {
        return false;
    }

    @Override
    public Texture getFirstTexture() {
        return null;
    }

    @Override
    public Texture getCurrentTexture() {
        return null;
    }

    @Override
    public int getVideoDuration() {
        return 15;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void renderVideo() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
    }
}
