/*
 * Hosted game that slides from one game's screen to the next, then asks the host to switch to the
 * next game. create builds the TransitionScreen, whose tween completion calls
 * onTransitionFinished. setGames must follow create so that screen exists; it records the next
 * game before checking whether both screens can be snapshotted.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Screen;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.IHost;
import com.torsara.sdk.hosting.HostedGame;

public class TransitionGame extends HostedGame {
    private HostedGame _nextGame;
    private final IHost _host;
    private final ILog _log;

    public TransitionGame(IHost host, ILog log) {
        _host = host;
        _log = log.getSubLog(this);
    }

    @Override
    public void create() {
        try {
            _transitionScreen = new TransitionScreen(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    onTransitionFinished();
                }
            }, _log);
            setScreen(_transitionScreen);
            _isCreated = true;
        } catch(Exception e) {
            _log.exception(e, "create");
        }
    }

    public boolean setGames(HostedGame current, HostedGame next) {
        _nextGame = next;
        // Returns false when the next game is not created, this game has no screen set yet, or
        // either game lacks a screen. The next game is still stored, so a later finished
        // transition switches to it.
        if(next.isCreated() && _screen != null) {
            Screen currentScreen = current.getScreen();
            Screen nextScreen = next.getScreen();

            if(currentScreen != null && nextScreen != null) {
                _transitionScreen.setScreens(currentScreen, nextScreen);
                return  true;
            }
        }

        return false;
    }

    private TransitionScreen _transitionScreen;

    private void onTransitionFinished() {
        _host.switchToGame(_nextGame);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
