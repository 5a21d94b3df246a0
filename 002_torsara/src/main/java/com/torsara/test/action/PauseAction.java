package com.torsara.test.action;

/**
 * Shows the sample app instead of the game for {@code duration} seconds.
 */
public class PauseAction extends TestAction {
    private final int _duration;

    public PauseAction(int frequency, int duration) {
        super(Type.Pause, frequency);
        _duration = duration;
    }

    public int getDuration() {
        return _duration;
    }
}
