package com.torsara.sdk.interfaces;

/**
 * Listens to the video set on an {@link IVideoPlayer}.
 */
public interface IVideoListener {
}
