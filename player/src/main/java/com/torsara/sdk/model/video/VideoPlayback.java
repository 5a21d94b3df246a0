package com.torsara.sdk.model.video;

/**
 * A video to play with an {@link com.torsara.sdk.interfaces.IVideoPlayer}.
 */
public class VideoPlayback {
}
