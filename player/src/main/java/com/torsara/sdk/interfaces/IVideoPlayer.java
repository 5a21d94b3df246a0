/*
 * Declares a video player for a hosted game: set a video with its listener, start or stop
 * playback, and read completion, duration and textures.
 */
package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.model.video.VideoPlayback;

/**
 * Plays videos for a hosted game into textures.
 */
public interface IVideoPlayer {
    void setVideo(VideoPlayback videoPlayback, IVideoListener listener);

    void startPlayback(int width);

    void stopPlayback();

    boolean isVideoComplete();

    Texture getFirstTexture();

    Texture getCurrentTexture();

    int getVideoDuration();
}
