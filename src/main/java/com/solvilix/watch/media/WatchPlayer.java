/*
 * Plays audio from a MediaSource through one shared MediaPlayer. play tears down any current
 * playback, starts a PlaybackSession, registers a settings observer, requests audio focus and
 * prepares the first URI asynchronously; the prepared callback then starts the player. Completion,
 * stop and setup failure all end in release, which unregisters the observer, abandons focus,
 * notifies and drops the listener, and frees the player. Volume is set from two sources, focus
 * changes and the event_sos_end system setting.
 */
package com.solvilix.watch.media;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvilix.watch.log.AppLogger;

public class WatchPlayer implements AudioManager.OnAudioFocusChangeListener {

  private static WatchPlayer instance;

  /**
   * Volatile because the settings observer reads session and mediaPlayer on the main looper,
   * possibly from another thread than play and release.
   */
  private volatile PlaybackSession session;
  private PlaybackListener listener;
  /**
   * Set only on API 26+, and kept so that this same request object can be abandoned later.
   */
  private AudioFocusRequest focusRequest;
  private volatile MediaPlayer mediaPlayer;
  private ContentObserver settingsObserver;

  /**
   * Completion tears down the whole session, including focus and the observer, so no later URI
   * from the source is played.
   */
  private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override public void onCompletion(MediaPlayer mp) {
      log("complete");
      release();
    }
  };

  /**
   * Returning true marks the error as handled, so MediaPlayer does not also call the completion
   * listener; the player stays allocated until release runs.
   */
  private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
      log("error");
      if (listener != null) {
        listener.onError(WatchPlayer.this, new MediaException(what, extra));
      }
      return true;
    }
  };

  /**
   * The null check skips start when release has already cleared the field.
   */
  private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    @Override public void onPrepared(MediaPlayer mp) {
      log("start");
      try {
        if (mediaPlayer != null) mediaPlayer.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private WatchPlayer() {
  }

  /**
   * Only API 26+ sets focusRequest, so the early abandon runs only there. The result is only
   * logged, and playback goes on whether focus was granted, failed or delayed.
   */
  private void requestFocus(AudioManager am) {
    if (focusRequest != null) {
      // drop the previous focus request before requesting again
      abandonFocus(am);
    }

    int result;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AudioAttributes aa = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
          .build();
      focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setOnAudioFocusChangeListener(this)
          .setAudioAttributes(aa)
          .build();
      log("request focus: " + focusRequest);
      result = am.requestAudioFocus(focusRequest);
    } else {
      log("below 26, request audio focus");
      result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    String text = "audio focus unknown";
    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      text = "audio focus granted";
    } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
      text = "audio focus failed";
    } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
      text = "audio focus delayed";
    }
    log(text);
  }

  /**
   * Does nothing without a session, so release must call this before nulling session, or focus
   * would never be abandoned.
   */
  private void setAudioFocus(boolean gain) {
    if (session == null) return;

    AudioManager am =
        (AudioManager) session.getContext().getSystemService(Context.AUDIO_SERVICE);
    if (am == null) {
      log("fetch audio manager failed");
      return;
    }
    if (gain) {
      requestFocus(am);
    } else {
      abandonFocus(am);
    }
  }

  /**
   * On API 26+ the stored request is abandoned and cleared; below 26 the listener form keyed on
   * this object is used.
   */
  private void abandonFocus(AudioManager am) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (focusRequest != null) {
        log("request abandon focus: " + focusRequest);
        am.abandonAudioFocusRequest(focusRequest);
      }
      focusRequest = null;
    } else {
      log("below 26, abandon audio focus");
      am.abandonAudioFocus(this);
    }
  }

  private static void log(String message) {
    AppLogger.log("WatchPlayer", message);
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized WatchPlayer getInstance() {
    if (instance == null) {
      instance = new WatchPlayer();
    }
    return instance;
  }

  /**
   * Created once and reused so that release unregisters the very object play registered; its
   * callbacks run on the main looper.
   */
  private synchronized ContentObserver getSettingsObserver() {
    if (settingsObserver == null) {
      settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
          super.onChange(selfChange, uri);

          if (uri == null) return;

          PlaybackSession session = WatchPlayer.this.session;
          if (session == null) return;

          MediaPlayer mp = WatchPlayer.this.mediaPlayer;
          if (mp == null) return;

          String uriPath = uri.getPath();
          // Reacts only to change URIs whose path mentions event_sos_end. A missing setting reads
          // as 1, so for example 0 mutes both channels while 1 or 2 gives full volume.
          if (!TextUtils.isEmpty(uriPath) && uriPath.contains("event_sos_end")) {
            log("check: " + uriPath);
            int value =
                Settings.System.getInt(session.getContext().getContentResolver(), "event_sos_end", 1);
            log("catch sos: " + value);
            // mute playback while the SOS setting is 0
            final float volume = (value == 0) ? 0f : 1f;
            try {
              mp.setVolume(volume, volume);
            } catch (Throwable throwable) {
              throwable.printStackTrace();
            }
          }
        }
      };
    }
    return settingsObserver;
  }

  public void stop() {
    log("stop");
    release();
  }

  /**
   * Any current playback is released first, which fires the previous listener's onRelease. With an
   * empty source nextUri returns null and release runs at once, so the new listener gets onRelease
   * without onPrepared.
   */
  public void play(MediaSource source, PlaybackListener listener) {
    log("play");
    if (mediaPlayer != null) {
      release();
    }
    this.listener = listener;
    this.session = new PlaybackSession(source);
    Uri uri = this.session.nextUri();

    if (uri == null) {
      release();
      return;
    }

    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);

    Context context = session.getContext();
    // Descendant notifications are on, so changes to single settings under Settings.System reach
    // the observer.
    context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
        true,
        getSettingsObserver());
    setAudioFocus(true);

    try {
      mediaPlayer.reset();
      mediaPlayer.setDataSource(context, uri);
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener(preparedListener);
      // The listener hears onPrepared as soon as prepareAsync returns, before the player's own
      // prepared callback starts playback.
      if (this.listener != null) {
        this.listener.onPrepared(this);
      }
    } catch (Exception ex) {
      // A failed setDataSource or prepareAsync reaches the listener as an I/O error, and the
      // player, observer and audio focus are released.
      log("error ex");
      ex.printStackTrace();
      errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
      release();
    }
  }

  /**
   * After one call every field is null, so a repeated call only logs.
   */
  public void release() {
    log("release");
    if (session != null) {
      session.getContext().getContentResolver().unregisterContentObserver(getSettingsObserver());
    }

    setAudioFocus(false);

    // The listener is notified while the player is still allocated, before it is stopped and
    // released.
    if (listener != null) {
      listener.onRelease(this);
    }

    listener = null;
    session = null;

    if (mediaPlayer != null) {
      // stop throws in the idle and error states, where release alone is allowed.
      try {
        mediaPlayer.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Any gain, and AUDIOFOCUS_NONE, restores full volume; a duckable transient loss drops it to
   * 0.2; every other value mutes. The player is never paused, and these volumes overwrite whatever
   * the settings observer set, and vice versa.
   */
  @Override public void onAudioFocusChange(int focusChange) {
    log("onAudioFocusChange: " + focusChange);
    if (mediaPlayer == null) return;

    try {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_NONE:
        case AudioManager.AUDIOFOCUS_GAIN:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
          mediaPlayer.setVolume(1.0f, 1.0f);
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          log("onAudioFocusChange transient can duck");
          mediaPlayer.setVolume(0.2f, 0.2f);
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
        default:
          log("onAudioFocusChange other");
          mediaPlayer.setVolume(0, 0);
          break;

      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Walks a source's URIs in order: with two URIs, nextUri returns the first, then the second,
   * then null.
   */
  private static class PlaybackSession {

    private int index;
    private MediaSource source;

    public PlaybackSession(MediaSource source) {
      this.index = 0;
      this.source = source;
    }

    public Context getContext() {
      return source.getContext();
    }

    public Uri nextUri() {
      if (index >= source.getUris().size()) return null;

      return this.source.getUris().get(index++);
    }
  }
}
