/*
 * Opens the sentence list from a word card. It checks the rows and the colour span on the word,
 * and the row icon that runs an AnimationDrawable while the example audio plays and then returns
 * to a still drawable. ShadowMediaPlayer is given the clip's length so playback ends on its own.
 */
package com.solvilix.watch.biz.review.sentence;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SentenceActivityTest extends HostTest {
    /** A card's sentence button lists the sentences, word highlighted; a tapped row plays and animates. */
    @Test
    public void sentencesShowTheWordHighlightedAndPlayOnTap() throws Exception {
        host = new AppHost();
        host.startRound();
        host.tapOnPage("apple", R.id.ew);
        host.tapOnPage("apple", R.id.b9);
        SentenceActivity sentences = host.until(SentenceActivity.class);
        // Two texts, the English sentence and its translation, once the rows have loaded.
        host.until("rows", () -> host.texts().size() == 2);
        assertEquals(Arrays.asList("I eat an apple every day.", "我每天吃一个苹果。"), host.texts());
        Spanned content = (Spanned) sentences.<TextView>findViewById(R.id.b0).getText();
        // The first ForegroundColorSpan has to cover exactly apple and use R.color.ay.
        ForegroundColorSpan span = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals("apple", content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
        assertEquals(sentences.getColor(R.color.ay), span.getForegroundColor());

        // The example's URL is registered as a 400 ms clip with no preparation delay, before the
        // row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.baseUrl() + "audio/ex-v01.mp3"),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        host.tapRow(R.id.dt, 0);
        RecyclerView list = sentences.findViewById(R.id.dt);
        // While playing, the icon is a running AnimationDrawable.
        host.until("animating", () -> icon(list).getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) icon(list).getDrawable()).isRunning());
        // After the 400 ms clip, the icon holds a drawable that is no longer an AnimationDrawable.
        host.until("at rest", () -> icon(list).getDrawable() != null
                && !(icon(list).getDrawable() instanceof AnimationDrawable));
    }

    /**
     * Icon of the first row; the view holder lookup needs that row laid out.
     */
    private static ImageView icon(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a6);
    }
}
