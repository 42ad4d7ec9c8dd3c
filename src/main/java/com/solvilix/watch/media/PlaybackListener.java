/*
 * Callbacks WatchPlayer makes on prepare, error and release of playback.
 */
package com.solvilix.watch.media;

public interface PlaybackListener {

  void onRelease(WatchPlayer player);

  void onError(WatchPlayer player, MediaException exception);

  void onPrepared(WatchPlayer player);
}
