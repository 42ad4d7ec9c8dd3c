/*
 * Plays a word's audio from a review card under Robolectric's media player and audio manager
 * shadows. A normal 400 ms clip must request audio focus, animate the button while playing and
 * abandon that same focus request at the end. Errors scheduled in the media info must show the
 * matching toast and stop the animation. A data source that throws an IOException must show the
 * network toast and still release focus.
 */
package com.solvilix.watch.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.review.ReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchPlayerTest extends HostTest {
    /** The card's play button plays with audio focus and animates until release; unsupported and malformed media give their toasts. */
    @Test
    public void playButtonPlaysWithFocusAnimatesAndReportsErrors() throws Exception {
        host = new AppHost();
        ReviewActivity review = host.startRound();
        ShadowAudioManager audio = shadowOf((AudioManager) review.getSystemService(Context.AUDIO_SERVICE));
        // ShadowMediaPlayer looks up media by data source, so this key must match the URL the app
        // plays.
        DataSource apple = DataSource.toDataSource(host.server.baseUrl() + "audio/apple.mp3");

        // MediaInfo(400, 0) gives a 400 ms clip with no preparation delay, so playback ends soon
        // after it starts.
        ShadowMediaPlayer.addMediaInfo(apple, new ShadowMediaPlayer.MediaInfo(400, 0));
        host.tapOnPage("apple", R.id.a6);
        ImageView play = host.page().findViewById(R.id.a6);
        host.until("animating", () -> play.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) play.getDrawable()).isRunning());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        // Once the clip completes, the button's drawable is no longer an AnimationDrawable.
        host.until("at rest", () -> !(play.getDrawable() instanceof AnimationDrawable));
        // The abandoned request must be the same object that was requested, so focus is released
        // rather than merely requested again.
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());

        int[] codes = {MediaPlayer.MEDIA_ERROR_UNSUPPORTED, MediaPlayer.MEDIA_ERROR_MALFORMED};
        String[] toasts = {"不支持播放类型", "多媒体格式损坏"};
        for (int i = 0; i < codes.length; i++) {
            ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(400, 0);
            // At 100 ms, the player reports MEDIA_ERROR_UNKNOWN with the code as the extra value.
            // The toast checked below depends on that extra value.
            broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, codes[i]);
            // Adding media info again for the same source replaces the previous entry, so each
            // pass plays the broken clip.
            ShadowMediaPlayer.addMediaInfo(apple, broken);
            host.tapOnPage("apple", R.id.a6);
            // The toast is copied to a local so the lambda can capture it.
            String toast = toasts[i];
            host.until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(play.getDrawable() instanceof AnimationDrawable);
        }

        ShadowMediaPlayer.addException(apple, new IOException("unreachable"));   // setDataSource fails
        host.tapOnPage("apple", R.id.a6);
        host.until("io toast", () -> "网络连接错误，播放失败".equals(ShadowToast.getTextOfLatestToast()));
        // The focus request made for this tap is abandoned on the IOException path too.
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }
}
