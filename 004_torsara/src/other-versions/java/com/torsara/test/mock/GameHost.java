/*
 * Hosts one HostedGame at a time as a singleton libGDX ApplicationListener, forwarding lifecycle,
 * resize and render calls to whichever game is current. create() sets up the video renderer, tween
 * accessors, sprite batch and a ready-made TransitionGame, then blocks until run() releases the
 * latch. Games are switched by pausing the outgoing game and stopping video. A game that is not
 * yet created is then created on the libGDX thread through postRunnable before it is resumed and
 * sized. Exceptions thrown by games are caught and logged so the host keeps running.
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

/**
 * Application host.
 * Hosts game. Handles {@link ApplicationListener} events. Translates events to current hosted game.
 */
@Singleton
public class GameHost implements ApplicationListener, IHost {
  private final ILog _log;
  private final SafeTweenManager _tweenManager;
  private final IVideoRenderer _videoRenderer;

  private SpriteBatch _spriteBatch;
  /**
   * Target of every forwarded call; while null, render only opens and closes an empty sprite batch
   * pass.
   */
  private HostedGame _currentGame;
  /**
   * Built in create(), so switchToGameWithTransition relies on create() having run before it is
   * called.
   */
  private TransitionGame _transitionGame;
  /**
   * Incremented once per render call.
   */
  private final AtomicLong _frameTicks;
  /**
   * Count of one: the first run() releases create(), and later calls leave it at zero.
   */
  private final CountDownLatch _runLatch;

  @Inject
  public GameHost(
    IVideoRenderer videoRenderer,
    ILog log) {
    _videoRenderer = videoRenderer;
    // Sub-log derived from this instance.
    _log = log.getSubLog(this);

    _tweenManager = new SafeTweenManager();
    _frameTicks = new AtomicLong();
    _runLatch = new CountDownLatch(1);
  }

  ///////////////////////////////////////////////////////////
  // METHODS

  /**
   * Run the host.
   * Releases the wait in {@link #create()}.
   */
  public void run() {
    _runLatch.countDown();
  }

  @Override
  public void switchToGame(final HostedGame game) {
    _log.debug("[Method: switchToGame]");

    // The outgoing game is paused and video stopped before anything else; a failure here is logged
    // and the switch still goes ahead.
    if(_currentGame != null) {
      try {
        _currentGame.pause();
        // stop current video playback
        ((IVideoPlayer) _videoRenderer).stopPlayback();
      } catch (Throwable e) {
        _log.exception(e, "pause");
      }
    }

    // A null target leaves the host with no game, after the old one was already paused.
    if (game == null) {
      _currentGame = null;
      return;
    }

    _log.debug("[Method: switchToGame] Game: %s.",
               game.getClass().getSimpleName());

    // Uncreated games are created later on the libGDX thread; created ones are resumed right away
    // on the calling thread.
    if (!game.isCreated()) {
      createAndSwitch(game);
    } else {
      setAndResume(game);
    }
  }

  public void switchToGameWithTransition(final HostedGame game) {
    _log.debug("[Method: switchToGameWithTransition]");
    // With no current game there is nothing to transition from, so this is a plain switch.
    if (_currentGame == null) {
      _log.debug("[Method: switchToGameWithTransition] currentGame is null.");
      switchToGame(game);
      return;
    }

    if (game == null) {
      _log.debug("[Method: switchToGameWithTransition] Game is null.");
      return;
    }

    _log.debug("[Method: switchToGameWithTransition] From: %s, To: %s.",
               _currentGame.getClass().getSimpleName(),
               game.getClass().getSimpleName());

    // Runs on the libGDX main thread, and _currentGame is read when the runnable runs, not when it
    // is posted. If setGames returns false, the target game is switched to directly.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        _log.debug("Inside the libgdx main thread.");
        if (_transitionGame.setGames(_currentGame, game)) {
          switchToGame(_transitionGame);
        } else {
          switchToGame(game);
        }
      }
    });
  }

  public void createAndSwitch(final HostedGame game) {
    _log.debug("[Method: createAndSwitch] Game: %s.",
               game.getClass().getSimpleName());

    // create() is posted because some libGDX calls need the app thread.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        // Some Libgdx methods needs to be called from inside
        //   a LibGDX app thread.
        _log.debug("Creating game.");
        try {
          game.create();
          // Set only after create() returns, so a failed create leaves the game uncreated and a
          // later switch tries creating it again; the earlier game stays current, paused.
          game.setIsCreated(true);
        } catch (Throwable e) {
          String method = String.format("createAndSwitch, Game: %s",
                                        game.getClass().getSimpleName());
          handleGameException(e, method, game);
          return;
        }
        _log.debug("Resuming game.");
        setAndResume(game);
      }
    });
  }

  private void setAndResume(final HostedGame game) {

    _log.debug("[Method: setAndResume] Game: %s.",
               game.getClass().getSimpleName());
    _currentGame = game;

    if(_currentGame == null) {
      return;
    }

    try {
      _currentGame.resume();
      // Sized to the current backbuffer, since the screen may have changed while the game was
      // paused.
      _currentGame.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    } catch (Throwable e) {
      _log.exception(e, "resume or resize");
    }
  }

  /**
   * Create the host.
   * Creates the [TransitionGame] immediately, then awaits the [run] call.
   */
  @Override
  public void create() {
    _log.debug("Creating.");
    // The renderer is initialized first so resize and render calls can reach it.
    _videoRenderer.initialize();

    // Prepare screen tool.
    ScreenTool.update();

    // register tween accessors
    Tween.registerAccessor(Sprite.class, new SpriteTween());
    // Registered once here so tweens can animate Sprite and BitmapFontCache values.
    Tween.registerAccessor(BitmapFontCache.class, new FontTween());

    // Create _spriteBatch
    _spriteBatch = new SpriteBatch();

    // Create default transition game
    _transitionGame = new TransitionGame(this, _log);

    // and create immediatly
    _transitionGame.create();
    // Marked created so a switch to it goes through setAndResume instead of creating it again.
    _transitionGame.setIsCreated(true);

    // wait for run
    try {
      _log.debug("Waiting");
      // Blocks the thread libGDX calls create() on, so no render call and no posted runnable runs
      // until run() is called; an interrupt ends the wait and creation carries on.
      _runLatch.await();
    } catch (InterruptedException e) {
      // ignore
    }

    _log.debug("Create finished");
  }

  @Override
  public void resize(final int width, final int height) {
    // ScreenTool is refreshed before the game sees the new size.
    ScreenTool.update();
    if (_currentGame != null) {
      try {
        _currentGame.resize(width, height);
      } catch (Throwable e) {
        handleGameException(e, "resize", _currentGame);
      }
    }

    _videoRenderer.resize(width, height);
  }

  @Override
  public void render() {
    _frameTicks.getAndIncrement();

    // update tweens
    _tweenManager.update(Gdx.graphics.getDeltaTime());

    // render current
    if (_currentGame != null) {
      try {
        _currentGame.render();
      } catch (Throwable e) {
        handleGameException(e, "render", _currentGame);
      }

      // Drawn after the game renders, so video appears over the game frame.
      _videoRenderer.renderVideo();

      try {
        _spriteBatch.begin();
      } catch (Exception e) {
        _log.exception(e, "render bar");
      } finally {
        _spriteBatch.end();
      }
    } else {
      try {
        _spriteBatch.begin();
      } catch (Exception e) {
        _log.exception(e, "render splash screen");
      } finally {
        _spriteBatch.end();
      }
    }
  }

  @Override
  public void pause() {
    _log.debug("[Method: pause].");
    // Pause and resume are forwarded only on Android; on other platforms the game is left running.
    if(_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
      try {
        _currentGame.pause();
      } catch (Throwable e) {
        handleGameException(e, "pause", _currentGame);
      }
    }
  }

  @Override
  public void resume() {
    _log.debug("[Method: resume].");
    if(_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
      try {
        _currentGame.resume();
      } catch (Throwable e) {
        handleGameException(e, "resume", _currentGame);
      }
    }
  }

  @Override
  public void dispose() {
    // Only host-owned resources are released; the current game is not disposed here.
    _videoRenderer.dispose();
    _spriteBatch.dispose();
    _transitionGame.dispose();
  }

  private void handleGameException(final Throwable e,
                                   final String method,
                                   final HostedGame game) {
    // Game failures are logged with the calling method's label, and the host carries on.
    _log.exception(e, method);
  }
}
