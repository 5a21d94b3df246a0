/*
 * An application listener that hosts one HostedGame at a time and passes the libGDX lifecycle on
 * to it. create() sets up video, tweens, a sprite batch and a transition game, then blocks until
 * run() releases the latch. switchToGame() pauses the current game and stops its video. It then
 * creates the new game on the main thread through a posted runnable, or resumes it at once if it
 * is already created. switchToGameWithTransition() can route the switch through the transition
 * game. Each frame advances a counter and the tweens, then renders the current game and video;
 * errors from the game are logged, not rethrown.
 */
package com.torsara.test.mock;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.IHost;
import com.torsara.player.hosting.transition.TransitionGame;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public class GameHost implements ApplicationListener, IHost {
  /*
   * The current active game.
   */
  private HostedGame _currentGame;

  /*
   * Sprite batch.
   */
  private SpriteBatch _spriteBatch;

  /*
   * Transition game, used as a container to display transition effects between two
   * games.
   */
  private TransitionGame _transitionGame;

  private final IVideoRenderer _videoRenderer;
  private final ILog _log;

  /**
   * Incremented once per render() call, so it counts the frames since construction.
   */
  private final AtomicLong _frameTicks;

  /**
   * Advanced in every render() by the frame's delta time.
   */
  private final SafeTweenManager _tweenManager;
  // create() blocks on this latch until run() is called.
  private final CountDownLatch _runLatch;


  /**
   * Only the video renderer and the log are injected. The batch and the transition game stay null
   * until create() runs, so dispose() and transitions depend on create() having run.
   */
  @Inject
  public GameHost(
      IVideoRenderer videoRenderer,
      ILog log) {
    _videoRenderer = videoRenderer;
    _log = log.getSubLog(this);

    _tweenManager = new SafeTweenManager();
    _frameTicks = new AtomicLong();
    _runLatch = new CountDownLatch(1);
  }

  /**
   * Counting the latch down from 1 releases a create() that is waiting. Later calls have no
   * further effect, and a call made before create() lets create() return without waiting.
   */
  public void run() {
    // Signal that the application has just started running.
    _runLatch.countDown();
  }

  @Override
  public void switchToGame(final HostedGame game) {
    _log.debug("[Method: switchToGame]");
    // Pausing and stopping video share one try, so if pause() throws, stopAllVideo() is skipped
    // for this switch; the error is logged and the switch goes on.
    if (_currentGame != null) {
      try {
        _currentGame.pause();
        _videoRenderer.stopAllVideo();
      } catch (final Throwable t) {
        final String s = ExceptionUtils.getStackTrace(t);
        _log.error("pause: Received an uncaught exception: %s", s);
      }
    }

    // A null game leaves nothing current, so render() falls back to its branch with no game.
    if (game == null) {
      _currentGame = null;
      return;
    }

    _log.debug("[Method: switchToGame] Game: %s.", game.getClass().getSimpleName());

    // A game that is not yet created is created on the main thread first; until that runnable
    // runs, _currentGame still refers to the old, paused game.
    if (!game.isCreated()) {
      createAndSwitch(game);
    } else {
      setAndResume(game);
    }
  }

  public void switchToGameWithTransition(final HostedGame game) {
    _log.debug("[Method: switchToGameWithTransition]");
    // With no game showing there is nothing to transition from, so this falls back to a direct
    // switch.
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
        _currentGame.getClass().getSimpleName(), game.getClass().getSimpleName());

    // Perform the switch on the libgdx main thread.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        _log.debug("Inside the libgdx main thread.");
        // _transitionGame is assigned only in create(), so this relies on create() having run.
        // When setGames() returns false, the target game is switched to directly, without the
        // transition.
        if (_transitionGame.setGames(_currentGame, game)) {
          switchToGame(_transitionGame);
        } else {
          switchToGame(game);
        }
      }
    });

  }

  /**
   * Creation runs on the libGDX thread. If create() throws, the error is logged and the game is
   * neither marked created nor made current, so a later switch tries to create it again.
   */
  public void createAndSwitch(final HostedGame game) {
    _log.debug("[Method: createAndSwitch] Game: %s.", game.getClass().getSimpleName());

    // Ensure that the game is properly created before continuing.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        _log.debug("Creating game.");

        try {
          game.create();
          game.setIsCreated(true);
        } catch (final Throwable t) {
          final String method = String.format("createAndSwitch, Game: %s", game.getClass()
              .getSimpleName());
          handleGameException(t, method, game);
          return;
        }

        _log.debug("Resuming game.");
        setAndResume(game);
      }
    });
  }

  private void setAndResume(final HostedGame game) {
    _log.debug("[Method: setAndResume] Game: %s.", game.getClass().getSimpleName());
    // _currentGame is assigned before the null check, so a null game also clears the current game
    // here.
    _currentGame = game;

    if (_currentGame == null) {
      return;
    }

    try {
      _currentGame.resume();
      // The game is resized to the current window size right after it resumes, so it lays out for
      // the window as it is now.
      _currentGame.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    } catch (final Throwable t) {
      final String s = ExceptionUtils.getStackTrace(t);
      _log.error("resume or resize: Received an uncaught exception: %s", s);
    }
  }

  @Override
  public void create() {
    _log.debug("Creating.");
    _videoRenderer.initialize();

    ScreenTool.update();

    // Registers accessors so the tween engine can animate Sprite and BitmapFontCache values.
    Tween.registerAccessor(Sprite.class, new SpriteTween());
    Tween.registerAccessor(BitmapFontCache.class, new FontTween());

    FileHandleResolver assetResolver = new InternalFileHandleResolver();
    // we need to initialize the font generator for later use.
    new FontGenerator(assetResolver, _log);

    _spriteBatch = new SpriteBatch();
    _transitionGame = new TransitionGame(this, _log);
    _transitionGame.create();
    // Marked created here so that switchToGame() takes the setAndResume() path for it instead of
    // posting a second create().
    _transitionGame.setIsCreated(true);

    try {
      _log.debug("Waiting");
      // An interrupt ends the wait early and is swallowed, so create() still finishes.
      _runLatch.await();
    } catch (final InterruptedException ignored) {}

    _log.debug("Create finished");

  }

  @Override
  public void resize(final int width, final int height) {
    // The video renderer is resized even when the game's resize throws, because that error is
    // caught and logged first.
    ScreenTool.update();
    if (_currentGame != null) {
      try {
        _currentGame.resize(width, height);
      } catch (final Throwable t) {
        this.handleGameException(t, "resize", _currentGame);
      }
    }
    _videoRenderer.resize(width, height);
  }

  @Override
  public void render() {
    _frameTicks.getAndIncrement();

    // Update all tween actions.
    _tweenManager.update(Gdx.graphics.getDeltaTime());

    if (_currentGame != null) {
      try {
        _currentGame.render();
      } catch (final Throwable t) {
        this.handleGameException(t, "render", _currentGame);
      }

      // Render videos
      _videoRenderer.renderVideo();

      // The batch is begun and ended with nothing drawn between the two calls.
      try {
        _spriteBatch.begin();
      } catch (final Exception e) {
        _log.exception(e, "render bar");
      } finally {
        _spriteBatch.end();
      }
    }

    else {
      try {
        // Ensure the spriteBatch doesn't have a sprite stuck within it.
        _spriteBatch.begin();

      } catch (final Exception e) {
        _log.exception(e, "render splash screen");
      } finally {
        _spriteBatch.end();
      }
    }
  }

  @Override
  public void pause() {
    _log.debug("[Method: pause].");
    // Only handled on Android.
    if (_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
      try {
        _currentGame.pause();
      } catch (final Throwable t) {
        this.handleGameException(t, "pause", _currentGame);
      }
    }

  }

  @Override
  public void resume() {
    _log.debug("[Method: resume].");
    // Same rule as pause(): the game is resumed here only on Android, and on other platforms this
    // call only logs.
    if (_currentGame != null && Gdx.app.getType() == Application.ApplicationType.Android) {
      try {
        _currentGame.resume();

      } catch (final Throwable t) {
        this.handleGameException(t, "resume", _currentGame);
      }
    }
  }

  @Override
  public void dispose() {
    _videoRenderer.dispose();
    _spriteBatch.dispose();
    _transitionGame.dispose();
  }

  private void handleGameException(final Throwable t, final String methodCaller,
      final HostedGame game) {
    // Logs the caller's name and the full stack trace, then returns normally, so the host keeps
    // running.
    final String s = ExceptionUtils.getStackTrace(t);
    _log.error("Received an uncaught exception: %s %s", methodCaller, s);
  }
}
