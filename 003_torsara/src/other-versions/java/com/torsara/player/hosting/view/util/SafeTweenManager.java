/*
 * Wraps a TweenManager so that adding tweens, killing a target's tweens and updating all hold this
 * object's lock. Other threads can then queue or kill tweens while another thread updates.
 */
package com.torsara.player.hosting.view.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

public class SafeTweenManager {
    private TweenManager _tweenManager;

    public SafeTweenManager() {
        _tweenManager = new TweenManager();
    }

    public synchronized void add(BaseTween<?> object) {
        _tweenManager.add(object);
    }

    public synchronized void killTarget(Object target) {
        _tweenManager.killTarget(target);
    }

    public synchronized void update(float deltaTime) {
        _tweenManager.update(deltaTime);
    }
}
