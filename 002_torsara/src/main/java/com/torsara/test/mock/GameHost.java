/*
 * Hosts one game at a time inside a libGDX application and forwards resize, render, pause and
 * resume to it, logging rather than propagating any exception the game throws. Switches can be
 * direct or pass through a transition game. Game creation and transitions are posted to the libGDX
 * main thread, so they take effect later. create() sets up the renderer, tweens, batch and
 * transition game, then blocks until run() is called.
 */
package com.torsara.test.mock;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.IHost;
import com.torsara.player.hosting.launcher.IAppInstance;
import com.torsara.player.hosting.transition.TransitionGame;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GameHost implements ApplicationListener, IHost {

    private TransitionGame _transitionGame;

    /**
     * Game that receives resize, render, pause and resume; null means no game is hosted.
     */
    private HostedGame _currentGame;

    private SpriteBatch _spriteBatch;

    private final IVideoRenderer _videoRenderer;

    private final ILog _log;

    private final AtomicLong _frameTicks;

    /**
     * One-shot gate: create() waits on it until run() counts it down.
     */
    private final CountDownLatch _runLatch;

    private final SafeTweenManager _tweenManager;

    @Inject
    public GameHost(final IVideoRenderer videoRenderer, final ILog log) {
        _videoRenderer = videoRenderer;
        _log = log.getSubLog(this);
        _tweenManager = new SafeTweenManager();
        _frameTicks = new AtomicLong();
        _runLatch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        // Releases the wait in create(); later calls do nothing because the count is already zero.
        _runLatch.countDown();
    }

    @Override
    public void switchToGame(final HostedGame game, final IAppInstance appInstance) {
        _log.debug("[Method: switchToGame]");

        if(_currentGame != null) {
            // Pauses the outgoing game and stops any video before switching; any failure,
            // including the cast if the renderer is not also a video player, is only logged.
            try {
                _currentGame.pause();
                ((IVideoPlayer) _videoRenderer).stopPlayback();
            } catch(Throwable t) {
                _log.exception(t, "pause");
            }
        }

        // A null game clears the current game after the old one was paused, leaving the host
        // empty.
        if(game == null) {
            _currentGame = null;
            return;
        }

        _log.debug("[Method: switchToGame] Game: %s.", game.getClass().getSimpleName());

        // An uncreated game is created asynchronously on the main thread, so until that runnable
        // runs the old, already paused game stays current.
        if (!game.isCreated()) {
            createAndSwitch(game);
        } else {
            setAndResume(game);
        }
    }

    @Override
    public void switchToGameWithTransition(final HostedGame game) {
        _log.debug("[Method: switchToGameWithTransition]");

        // With nothing hosted there is nothing to transition from, so the game is switched to
        // directly.
        if (_currentGame == null) {
            _log.debug("[Method: switchToGameWithTransition] currentGame is null.");
            switchToGame(game, null);
        } else if (game == null) {
            // Unlike switchToGame, a null target here changes nothing; the current game keeps
            // running.
            _log.debug("[Method: switchToGameWithTransition] Game is null.");
        } else {
            _log.debug("[Method: switchToGameWithTransition] From: %s, To: %s.", _currentGame.getClass().getSimpleName(), game.getClass().getSimpleName());
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _log.debug("Inside the libgdx main thread.");
                    // _currentGame is read when the runnable runs, not when it was posted; if the
                    // transition game rejects the pair, the target is switched to directly.
                    if (_transitionGame.setGames(_currentGame, game, null)) {
                        switchToGame(_transitionGame, null);
                    } else {
                        switchToGame(game, null);
                    }
                }
            });
        }
    }

    public void createAndSwitch(final HostedGame game) {
        _log.debug("[Method: createAndSwitch] Game: %s.", game.getClass().getSimpleName());

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessful = true;

                _log.debug("Creating game.");
                try {
                    game.create();
                    // Marked created only after create() succeeds, so a game whose create() threw
                    // is created again on its next switch.
                    game.setIsCreated(true);
                } catch (Throwable t) {
                    isSuccessful = false;
                    final String reason = String.format("createAndSwitch, Game: %s", game.getClass().getSimpleName());
                    handleGameException(t, reason, game);
                }

                if(isSuccessful) {
                    _log.debug("Resuming game.");
                    setAndResume(game);
                }
            }
        });
    }

    private void setAndResume(final HostedGame game) {
        _log.debug("[Method: setAndResume] Game: %s.", game.getClass().getSimpleName());
        // The current game is replaced before resuming, so even if resume throws the new game
        // stays current.
        _currentGame = game;
        if(_currentGame == null) {
            return;
        }
        try {
            _currentGame.resume();
            // Resizing to the current window size right after resume lets the game catch up with
            // size changes made while it was not current.
            _currentGame.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        } catch(Throwable t) {
            _log.exception(t, "resume or resize");
        }
    }

    @Override
    public void create() {
        _log.debug("Creating.");
        _videoRenderer.initialize();

        ScreenTool.update();

        Tween.registerAccessor(Sprite.class, new SpriteTween());
        Tween.registerAccessor(BitmapFontCache.class, new FontTween());

        _spriteBatch = new SpriteBatch();

        // The transition game is created here, so switchToGameWithTransition needs create() to
        // have run first.
        _transitionGame = new TransitionGame(this, _log);
        _transitionGame.create();
        _transitionGame.setIsCreated(true);

        // Blocks until run() is called.
        try {
            _log.debug("Waiting");
            // Waits for run(); an interrupt ends the wait early and create() still finishes.
            _runLatch.await();
        } catch (InterruptedException e) {
        }
        _log.debug("Create finished");
    }

    @Override
    public void resize(int width, int height) {
        ScreenTool.update();

        if(_currentGame != null) {
            try {
                _currentGame.resize(width, height);
            } catch(Throwable t) {
                handleGameException(t, "resize", _currentGame);
            }
        }

        _videoRenderer.resize(width, height);
    }

    @Override
    public void render() {
        _frameTicks.getAndIncrement();
        _tweenManager.update(Gdx.graphics.getDeltaTime());

        if(_currentGame != null) {
            try {
                _currentGame.render();
            } catch(Throwable t) {
                handleGameException(t, "render", _currentGame);
            }

            // Video is drawn after the game, so it appears over the game's frame.
            _videoRenderer.renderVideo();

            try {
                _spriteBatch.begin();
            } catch(Exception e) {
                _log.exception(e, "render bar");
            } finally {
                _spriteBatch.end();
            }
        } else {
            try {
                _spriteBatch.begin();
            } catch(Exception e) {
                _log.exception(e, "render splash screen");
            } finally {
                _spriteBatch.end();
            }
        }
    }

    @Override
    public void pause() {
        _log.debug("[Method: pause].");

        // Pause and resume are forwarded only on Android; on other platforms the game keeps
        // running.
        if(_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
            try {
                _currentGame.pause();
            } catch(Throwable t) {
                handleGameException(t, "pause", _currentGame);
            }
        }
    }

    @Override
    public void resume() {
        _log.debug("[Method: resume].");

        if(_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
            try {
                _currentGame.resume();
            } catch(Throwable t) {
                handleGameException(t, "resume", _currentGame);
            }
        }
    }

    @Override
    public void dispose() {
        // Assumes create() has run, because the sprite batch and transition game are only assigned
        // there.
        _videoRenderer.dispose();
        _spriteBatch.dispose();
        _transitionGame.dispose();
    }

    private void handleGameException(Throwable e, String method, HostedGame game) {
        _log.exception(e, method);
    }
}
