package com.torsara.player.hosting.view.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

/**
 * Wraps a TweenManager so that all calls go through synchronized methods and only one thread uses it at a time.
 */
public class SafeTweenManager {
    /**
     * Reached only through the synchronized methods below, so an add or kill can't overlap an
     * update.
     */
    private final TweenManager _tweenManager = new TweenManager();

    public synchronized void add(BaseTween<?> object) {
        _tweenManager.add(object);
    }

    public synchronized void killTarget(Object target) {
        _tweenManager.killTarget(target);
    }

    public synchronized void update(float delta) {
        _tweenManager.update(delta);
    }
}
