/*
 * Shows one word as a review card: bind fills in the word, the pronunciation and a play button,
 * and the full definitions are added only once the user marks the word forgotten. onClick routes
 * each click to the listener, to audio playback through the shared WatchPlayer, or to the sentence
 * screen. mediaListener drives the play button's icon, which runs the animation from onPrepared
 * until onRelease or onError puts the idle icon back.
 */
package com.solvilix.watch.biz.review.adapter.word;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.biz.review.adapter.GroupAdapter;
import com.solvilix.watch.biz.review.model.Definition;
import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.biz.review.sentence.SentenceActivity;
import com.solvilix.watch.cview.recycler.section.BaseCardHolder;
import com.solvilix.watch.media.MediaException;
import com.solvilix.watch.media.MediaSource;
import com.solvilix.watch.media.PlaybackListener;
import com.solvilix.watch.media.WatchPlayer;
import com.solvilix.watch.util.VisibilityToggle;

public class WordCardHolder extends BaseCardHolder<WordItem, GroupAdapter.GroupAdapterListener>
        implements View.OnClickListener {

    /**
     * Each holder has one listener and passes it with every play call, so the callbacks update
     * this card's own play button.
     */
    private PlaybackListener mediaListener = new PlaybackListener() {
        @Override
        public void onRelease(WatchPlayer player) {
            playButton.setImageDrawable(idleDrawable);
            playingAnimation.stop();
        }

        @Override
        public void onError(WatchPlayer player, MediaException error) {
            // The toast is chosen from error.extra: one message for unsupported media, one for
            // malformed media, and a network failure message for any other code.
            if (error.extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                showToast("不支持播放类型");
            } else if (error.extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                showToast("多媒体格式损坏");
            } else {
                showToast("网络连接错误，播放失败");
            }
            playButton.setImageDrawable(idleDrawable);
            playingAnimation.stop();
        }

        @Override
        public void onPrepared(WatchPlayer player) {
            playButton.setImageDrawable(playingAnimation);
            playingAnimation.start();
        }
    };

    private TextView wordText;
    private TextView pronunciationText;
    private ImageView playButton;
    private TextView definitionsText;

    private View detailView;
    private View progressView;
    private View forgetButton;
    private View rememberButton;
    private View sentenceButton;

    private Drawable idleDrawable;
    private AnimationDrawable playingAnimation;
    /**
     * Built over progressView, definitionsText and statusView; bind and markForgotten both pass it
     * progressView.
     */
    private VisibilityToggle visibilityController;

    private WordItem wordItem;

    public WordCardHolder(View itemView) {
        super(itemView);

        wordText = findViewById(R.id.f6);
        pronunciationText = findViewById(R.id.d5);
        playButton = findViewById(R.id.a6);
        definitionsText = findViewById(R.id.b8);

        detailView = findViewById(R.id.ci);
        progressView = findViewById(R.id.ax);
        // statusView is only needed by the visibility toggle, so it is not kept as a field.
        final View statusView = findViewById(R.id.ay);
        rememberButton = findViewById(R.id.c4);
        forgetButton = findViewById(R.id.ew);
        sentenceButton = findViewById(R.id.b9);

        playButton.setOnClickListener(this);
        detailView.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        sentenceButton.setOnClickListener(this);

        idleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.d1);
        playingAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.aa);

        visibilityController = new VisibilityToggle(
                progressView,
                definitionsText,
                statusView);
    }

    @Override
    public void bind(WordItem wordItem) {
        // onClick and the helper methods read the word from this stored item.
        this.wordItem = wordItem;
        bindWordText(wordItem.word);
        // A forget click hides progressView. Showing it on bind stops a recycled holder from
        // carrying that state over to another word.
        visibilityController.showOnly(progressView);
    }

    @Override
    public void onClick(View v) {
        // Both checks come first, so with no listener, or before any bind, even the play and
        // sentence buttons do nothing.
        if (listener == null) return;
        if (wordItem == null) return;

        if (detailView == v) {
            listener.onWordClick(wordItem);
        } else if (rememberButton == v) {
            ViewAnimator.playButtonAnimation(v);
            listener.onRememberClick(wordItem);
        } else if (forgetButton == v) {
            ViewAnimator.playButtonAnimation(v);
            markForgotten();
        } else if (playButton == v) {
            playAudio();
        } else if (sentenceButton == v) {
            startSentenceActivity();
        }
    }

    private void startSentenceActivity() {
        final Context context = getContext();
        final Intent intent = SentenceActivity.newIntent(context, wordItem.word.sentences);
        context.startActivity(intent);
    }

    private void playAudio() {
        if (wordItem == null) return;

        // Only the first audio entry is played. A word with no audio does nothing here, and
        // bindWordText has already made the button invisible for it.
        if (wordItem.word.audio != null && !wordItem.word.audio.isEmpty()) {
            final MediaSource source = new MediaSource.Builder(getContext())
                    .addUri(wordItem.word.audio.get(0))
                    .build();
            WatchPlayer.getInstance().play(source, mediaListener);
        }
    }

    private void markForgotten() {
        if (listener == null) return;
        if (wordItem == null) return;

        // The definitions are built here rather than in bind, so they are filled in only for words
        // the user marks forgotten.
        visibilityController.hideOnly(progressView);
        bindDefinitions(wordItem.word);
        listener.onForgetClick(wordItem);
    }

    private void bindWordText(Word word) {
        wordText.setText(word.content);
        pronunciationText.setText(word.pronunciation);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between words with and without audio.
        playButton.setVisibility(
                (word.audio == null || word.audio.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindDefinitions(Word word) {
        final StringBuilder builder = new StringBuilder();
        // Each definition becomes one line of pos, a space, defn and a newline, so two definitions
        // give "p1 d1\np2 d2\n" with a trailing newline; a null list gives empty text.
        for (int i = 0; word.definitions != null && i < word.definitions.size(); i++) {
            final Definition defn = word.definitions.get(i);
            builder.append(defn.pos).append(" ").append(defn.defn).append("\n");
        }
        definitionsText.setText(builder.toString());
    }
}
