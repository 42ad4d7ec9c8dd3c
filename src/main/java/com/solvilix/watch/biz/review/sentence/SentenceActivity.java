/*
 * Lists example sentences received as JSON in the launch intent and plays a sentence's audio when
 * its row is clicked. newIntent serializes the list under the "sentence" extra, and onCreate
 * parses it back and wraps each Sentence in a SentenceItem for SentenceAdapter. A row click goes
 * to playSentence, which hands the first audio URI to the shared WatchPlayer. The playback
 * callbacks flip the item's isPlaying flag and refresh the row so its icon changes. onPause
 * releases the player when the screen leaves the foreground.
 */
package com.solvilix.watch.biz.review.sentence;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.solvilix.watch.R;
import com.solvilix.watch.biz.review.model.Sentence;
import com.solvilix.watch.biz.review.sentence.adapter.SentenceAdapter;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;
import com.solvilix.watch.cview.recycler.common.SpaceItemDecoration;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.media.MediaException;
import com.solvilix.watch.media.MediaSource;
import com.solvilix.watch.media.PlaybackListener;
import com.solvilix.watch.media.WatchPlayer;

import java.util.ArrayList;
import java.util.List;

public class SentenceActivity extends BaseActivity {

    /**
     * Parsed in onCreate, one entry per adapter row in the same order; may be null, which the loop
     * in onCreate and playSentence both check.
     */
    private List<Sentence> sentences;

    private SentenceAdapter adapter;

    /**
     * Serializes the sentences to JSON under the "sentence" key; onCreate finishes the activity if
     * that extra is missing or empty.
     */
    public static Intent newIntent(Context context, List<Sentence> sentences) {
        Intent intent = new Intent(context, SentenceActivity.class);
        intent.putExtra("sentence", BaseModel.toJson(sentences));
        return intent;
    }

    /**
     * Plays the row at position, returning silently when the list is null, the position is outside
     * the adapter's or the list's range, or the sentence has no audio.
     */
    private void playSentence(final int position) {
        if (sentences == null) return;
        if (position < 0 || position >= adapter.getItemCount()) return;
        if (position >= sentences.size()) return;
        Sentence sentence = sentences.get(position);
        if (sentence.audio == null || sentence.audio.isEmpty()) return;
        // The item is captured so the callbacks below can change its isPlaying flag after the
        // click handler has returned.
        final SentenceAdapter.SentenceItem item = (SentenceAdapter.SentenceItem) adapter.getItem(position);

        // Only the first audio URI is used; any further entries are ignored.
        MediaSource source = new MediaSource.Builder(this)
                .addUri(sentence.audio.get(0))
                .build();

        // The callbacks mark the row as playing once prepared, and as not playing on release or
        // error, then refresh that row so SentenceAdapter switches its icon between animation and
        // placeholder.
        WatchPlayer.getInstance().play(source, new PlaybackListener() {
            @Override
            public void onPrepared(WatchPlayer player) {
                item.isPlaying = true;
                adapter.refreshItem(position, 1);
            }

            @Override
            public void onRelease(WatchPlayer player) {
                item.isPlaying = false;
                adapter.refreshItem(position, 1);
            }

            @Override
            public void onError(WatchPlayer player, MediaException e) {
                // Unsupported and malformed media get their own messages; any other code is shown
                // as a network failure.
                int code = e.extra;
                if (code == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    showToast("不支持播放类型");
                } else if (code == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    showToast("多媒体格式损坏");
                } else {
                    showToast("网络连接错误，播放失败");
                }
                // Whatever the error code, the row goes back to its idle icon.
                item.isPlaying = false;
                adapter.refreshItem(position, 1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        Intent intent = getIntent();
        // Without an intent or a sentence extra there is nothing to show, so the screen closes at
        // once.
        if (intent == null) {
            finish();
            return;
        }

        String json = intent.getStringExtra("sentence");
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        sentences = BaseModel.listFromJson(json, Sentence.class);

        RecyclerView recyclerView = findViewById(R.id.dt);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        adapter = new SentenceAdapter(this);
        // A row click plays that row's sentence.
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                playSentence(position);
            }
        });
        recyclerView.setAdapter(adapter);

        List<SentenceAdapter.SentenceItem> sentenceItems = new ArrayList<>();
        // The null check in the loop condition leaves the adapter with an empty list when parsing
        // produced null.
        for (int i = 0; sentences != null && i < sentences.size(); i++) {
            Sentence sentence = sentences.get(i);
            SentenceAdapter.SentenceItem sentenceItem = new SentenceAdapter.SentenceItem(sentence);
            sentenceItems.add(sentenceItem);
        }
        adapter.setItems(sentenceItems);
    }

    @Override
    protected void onPause() {
        // Releases the shared player whenever the screen leaves the foreground, including when
        // another activity covers it.
        WatchPlayer.getInstance().release();
        super.onPause();
    }
}
