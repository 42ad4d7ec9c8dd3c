/*
 * Binds SentenceItem rows, each showing a sentence with its marked word highlighted, its
 * translation and an audio icon. The icon is hidden when the sentence has no audio. It shows a
 * static placeholder when the row is idle and a loading animation while the item's isPlaying flag
 * is set. The hosting activity flips that flag and asks for a row refresh, which comes back
 * through bindItem. One placeholder drawable and one AnimationDrawable are loaded in the
 * constructor and shared by all rows.
 */
package com.solvilix.watch.biz.review.sentence.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.biz.review.model.Sentence;
import com.solvilix.watch.util.SpanBuilder;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;

public class SentenceAdapter extends BaseRecyclerAdapter {

    private Drawable placeholderDrawable;
    /**
     * A single instance is shared by every playing row, so restarting it for one row restarts it
     * for all of them.
     */
    private AnimationDrawable loadingAnimation;
    private int highlightColor;

    private LayoutInflater inflater;

    public SentenceAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.d8);
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ab);
        highlightColor = ContextCompat.getColor(context, R.color.ay);
    }

    // Highlights the word wrapped in <vocab></vocab> and drops the tags.
    private void setContentText(SentenceViewHolder holder, String content) {
        CharSequence text = content;
        // Example: "I <vocab>run</vocab> fast" gives startIndex 2 and endIndex 12. The word runs
        // from 2 + 7 (the length of "<vocab>") to 12, giving "run", and the suffix starts at 12 +
        // 8 (the length of "</vocab>"), giving " fast". Only the first tag pair is handled;
        // without a closing tag the text is shown unchanged, tags included.
        int startIndex = content.indexOf("<vocab>");
        if (startIndex != -1) {
            int endIndex = content.indexOf("</vocab>");
            if (endIndex != -1) {
                String prefix = content.substring(0, startIndex);
                String word = content.substring(startIndex + 7, endIndex);
                String suffix = content.substring(endIndex + 8);
                text = new SpanBuilder(prefix)
                        .append(word)
                        .setColor(highlightColor)
                        .append(suffix)
                        .build();
            }
        }
        holder.contentView.setText(text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SentenceViewHolder) holder, position);
    }

    /**
     * Rebinds one row from its SentenceItem; every refresh after isPlaying changes comes back
     * here.
     */
    public void bindItem(final SentenceViewHolder holder, int position) {
        final SentenceItem item = (SentenceItem) getItem(position);
        // INVISIBLE rather than GONE keeps the icon's space in the layout for rows without audio.
        int audioIconVisibility = (item.sentence.audio != null && !item.sentence.audio.isEmpty())
                ? View.VISIBLE : View.INVISIBLE;
        holder.audioIcon.setVisibility(audioIconVisibility);
        holder.translationView.setText(item.sentence.translation);
        setContentText(holder, item.sentence.content);
        // Rows without audio stop here, so the hidden icon keeps whatever drawable the recycled
        // view last held.
        if (holder.audioIcon.getVisibility() != View.VISIBLE) return;
        Drawable drawable = item.isPlaying ? loadingAnimation : placeholderDrawable;
        if (!item.isPlaying) {
            holder.audioIcon.setImageDrawable(drawable);
        } else {
            // While playing, the icon is cleared, a one-shot layout listener is registered, and
            // then the animation is set. On the next layout pass the listener removes itself and
            // posts a restart: stop, setVisible(true, true) to rewind to the first frame, then
            // start. Starting only after layout, from a posted runnable, lets the animation begin
            // once the drawable is attached to the laid-out view.
            holder.audioIcon.setImageDrawable(null);
            holder.audioIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.audioIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    holder.audioIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnimation.stop();
                            loadingAnimation.setVisible(true, true);
                            loadingAnimation.start();
                        }
                    });
                }
            });
            holder.audioIcon.setImageDrawable(loadingAnimation);
        }
    }

    /**
     * Every row uses layout al; viewType is ignored.
     */
    public SentenceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.al, parent, false);
        return new SentenceViewHolder(view);
    }

    static class SentenceViewHolder extends BaseRecyclerAdapter.ViewHolder<BaseRecyclerAdapter.OnItemClickListener> {

        private TextView contentView;
        private ImageView audioIcon;
        private TextView translationView;

        public SentenceViewHolder(View itemView) {
            super(itemView);
            audioIcon = itemView.findViewById(R.id.a6);
            contentView = itemView.findViewById(R.id.b0);
            translationView = itemView.findViewById(R.id.eu);
        }
    }

    /**
     * Row model pairing a sentence with the playback flag that SentenceActivity sets from its
     * player callbacks.
     */
    public static class SentenceItem {

        public Sentence sentence;

        public boolean isPlaying = false;

        public SentenceItem(Sentence sentence) {
            this.sentence = sentence;
        }
    }

}
