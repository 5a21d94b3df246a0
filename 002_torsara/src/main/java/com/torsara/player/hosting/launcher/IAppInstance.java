/*
 * Tracks whether an app is playing and pauses or resumes its video player.
 */
package com.torsara.player.hosting.launcher;

public interface IAppInstance {
    boolean isPlaying();

    void setIsPlaying(boolean isPlaying);

    void pauseVideoPlayer();

    void resumeVideoPlayer();
}
