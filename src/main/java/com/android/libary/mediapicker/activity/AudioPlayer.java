/*
 * Wraps MediaPlayer so callers can start, pause, seek and query it without tracking its state. The
 * constructor installs its own prepared, completion and error listeners on the superclass. The
 * public setters only store the caller's listeners, which those internal ones call after updating
 * prepared and mode. The prepared flag gates every call that needs a prepared player: an early
 * start is remembered, and early queries return 0 or false. Exceptions from the superclass are
 * swallowed.
 */
package com.android.libary.mediapicker.activity;

import android.media.MediaPlayer;

/**
 * MediaPlayer for the inline previews. It keeps its own mode, so every call is safe in any state:
 * 0 idle or stopped, 1 preparing or playing, 2 paused or completed.
 */
public class AudioPlayer extends MediaPlayer {
  private int mode;
  /**
   * Set only by the prepared callback, and cleared by prepare, stop, release and errors.
   */
  private boolean prepared;
  private boolean playWhenReady;
  private OnPreparedListener preparedListener;
  private OnCompletionListener completionListener;
  private OnErrorListener errorListener;

  public AudioPlayer() {
    super.setOnPreparedListener(new OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // When a caller's prepared listener is set, playback does not start automatically;
        // playWhenReady is honoured only when no listener is set.
        if (preparedListener != null) {
          preparedListener.onPrepared(mp);
        } else if (playWhenReady) {
          start();
        }
      }
    });
    super.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mode = 2;
        if (completionListener != null) {
          completionListener.onCompletion(mp);
        }
      }
    });
    super.setOnErrorListener(new OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        mode = 0;
        // Returning false, when there is no listener or the listener declines, makes MediaPlayer
        // call the completion callback next, which sets mode to 2.
        return errorListener != null && errorListener.onError(mp, what, extra);
      }
    });
  }

  @Override
  public void setOnPreparedListener(OnPreparedListener listener) {
    preparedListener = listener;
  }

  @Override
  public void setOnCompletionListener(OnCompletionListener listener) {
    completionListener = listener;
  }

  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    errorListener = listener;
  }

  /**
   * Loads the file asynchronously; the prepared listener runs when it is ready. A file that
   * cannot be opened goes to the error listener.
   */
  public void prepare(String path, boolean looping, boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    prepared = false;
    mode = 0;
    try {
      // setDataSource needs the idle state, and reset returns the player to it from any earlier
      // use.
      super.reset();
      setDataSource(path);
      setLooping(looping);
      prepareAsync();
    } catch (Throwable e) {
      if (errorListener != null) {
        // A path that cannot be opened is reported as MEDIA_ERROR_UNKNOWN with extra 0, and mode
        // stays 0.
        errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
      }
    }
  }

  public void play(String path, boolean looping, boolean playWhenReady) {
    prepare(path, looping, playWhenReady);
    // Set after prepare returns, so the player reads as playing while it is still preparing.
    mode = 1;
  }

  public void play() {
    start();
  }

  /**
   * Before the file is prepared, playback starts once it is.
   */
  @Override
  public void start() {
    if (prepared) {
      try {
        super.start();
        mode = 1;
      } catch (Throwable ignored) {
      }
    } else {
      // Not prepared yet, so the request is remembered and the prepared callback starts playback.
      playWhenReady = true;
      mode = 1;
    }
  }

  @Override
  public void pause() {
    playWhenReady = false;
    // Pausing leaves mode 0 or 2 unchanged; only playing becomes paused.
    if (mode == 1) {
      mode = 2;
    }
    if (prepared) {
      try {
        super.pause();
      } catch (Throwable ignored) {
      }
    }
  }

  @Override
  public void stop() {
    playWhenReady = false;
    prepared = false;
    mode = 0;
    try {
      // Uses reset instead of MediaPlayer.stop, which leaves the player idle and ready for a new
      // prepare.
      super.reset();
    } catch (Throwable ignored) {
    }
  }

  @Override
  public void release() {
    playWhenReady = false;
    prepared = false;
    mode = 0;
    try {
      super.release();
    } catch (Throwable ignored) {
    }
  }

  @Override
  public void seekTo(int msec) {
    if (prepared) {
      try {
        super.seekTo(msec);
      } catch (Throwable ignored) {
      }
    }
  }

  public void seekTo(long msec) {
    // The int cast wraps values above Integer.MAX_VALUE, about 24.8 days of milliseconds.
    seekTo((int) msec);
  }

  /**
   * The position in ms, 0 while nothing is prepared.
   */
  public int getPosition() {
    // The gate is here because getCurrentPosition itself does not check prepared.
    return prepared ? getCurrentPosition() : 0;
  }

  @Override
  public int getCurrentPosition() {
    try {
      return super.getCurrentPosition();
    } catch (Throwable e) {
      return 0;
    }
  }

  @Override
  public int getDuration() {
    if (!prepared) {
      return 0;
    }
    try {
      return super.getDuration();
    } catch (Throwable e) {
      return 0;
    }
  }

  @Override
  public boolean isPlaying() {
    try {
      // prepared is checked first, so the superclass is never asked before preparation.
      return prepared && super.isPlaying();
    } catch (Throwable e) {
      return false;
    }
  }

  public boolean isPlaybackActive() {
    return mode == 1;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Returns the same value as getMode.
   */
  public int getPlaybackState() {
    return mode;
  }
}
