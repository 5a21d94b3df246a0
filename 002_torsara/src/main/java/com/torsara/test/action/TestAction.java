package com.torsara.test.action;

/**
 * An action that the TestDriver runs every {@code frequency} seconds, or once when it starts
 * if the frequency is -1.
 */
public class TestAction {

    public enum Type {
        Reload,
        Pause,
        Event,
        NewSocial
    }

    private final Type _type;
    private final int _frequency;

    public TestAction(Type type, int frequency) {
        _type = type;
        _frequency = frequency;
    }

    public Type getType() {
        return _type;
    }

    public int getFrequency() {
        return _frequency;
    }
}
