/*
 * A video player that does nothing: playback calls are no-ops, no texture is ever returned, and
 * listeners are never stored or called. It reports video as never complete and returns a fixed
 * duration of 15.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

public class VideoPlayer implements IVideoPlayer {
    @Override
    public void setVideo(VideoPlayback videoPlayback, float x, float y, float w, float h) {
    }

    @Override
    public void startPlayback(VideoPlayback videoPlayback, int i) {
    }

    @Override
    public void stopPlayback(VideoPlayback videoPlayback) {
    }

    @Override
    public boolean isVideoComplete() {
        // Always false, so anything that waits for completion through this player never sees it.
        return false;
    }

    @Override
    public Texture getFirstTexture() {
        // Both texture getters return null, so callers have to handle a missing texture.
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
    public void addVideoListener(IVideoListener videoCompleteListener) {
    }

    @Override
    public void removeVideoListener(IVideoListener videoCompleteListener) {
    }
}
