/*
 * Runs a paged word review: it reads a review as JSON from the file path in the launching intent,
 * deletes that file, and lays out each group's words followed by a summary page in a pager the
 * user can't swipe. On word pages, the answer buttons update the matching WordRecord inside one
 * shared ReviewRecord. A forgotten word is queued again before an extra summary page for its group
 * type. Tapping a summary page uploads that group's records with the accumulated learning time,
 * then moves on or shows the finished view, whose checkin button opens either checkin or a dialog,
 * and the activity closes when either returns. Learning time is kept across pauses through
 * startTimestamp and review.learningDurationSec.
 */
package com.solvilix.watch.biz.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.ReviewRecord;
import com.solvilix.watch.api.book.model.WordRecord;
import com.solvilix.watch.api.checkin.CheckinManager;
import com.solvilix.watch.api.checkin.model.CheckinStatus;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.util.DebugFlags;
import com.solvilix.watch.util.FileUtils;
import com.solvilix.watch.util.VisibilityToggle;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.checkin.CheckinActivity;
import com.solvilix.watch.biz.review.adapter.GroupAdapter;
import com.solvilix.watch.biz.review.adapter.group.GroupItem;
import com.solvilix.watch.biz.review.adapter.word.WordItem;
import com.solvilix.watch.biz.review.dialog.ReviewDialog;
import com.solvilix.watch.biz.review.model.Group;
import com.solvilix.watch.biz.review.model.Review;
import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.cview.recycler.section.SectionItem;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.vp.ViewPager;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.image.ImageLoader;
import com.solvilix.watch.log.AppLogger;
import com.solvilix.watch.media.WatchPlayer;
import com.solvilix.watch.track.TrackClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private SwipeBackHelper loadingHelper;
    private ImageView backgroundImage;
    private VisibilityToggle pageRenderer;
    private GroupAdapter adapter;
    /**
     * Holds one WordRecord list per group type, filled by prepareRecords; the answer handlers
     * change its records through findRecord, and uploadGroup sends the whole object.
     */
    private ReviewRecord reviewRecord;
    private File reviewFile;
    private Review review;
    private TrackClient tracker;
    /**
     * Stays null until loadReview delivers it; setupPager and updateProgress read it.
     */
    private ReviewState reviewState;
    /**
     * Set from elapsedRealtime in onResume and again in onPause, so the time since it is always
     * the part of the session not yet added to review.learningDurationSec.
     */
    private long startTimestamp;
    private View contentView;
    private View checkinButton;
    /**
     * Extra summary page added by splitGroupAtSummary to collect forgotten words; it is set back
     * to null when any summary upload succeeds, so the next forgotten word creates a new one.
     */
    private GroupItem pendingSummary;
    private ImageLoader imageLoader;

    /**
     * onCreate finishes at once if the "review" extra is missing or empty.
     */
    public static Intent newIntent(Context context, String reviewPath) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtra("review", reviewPath);
        return intent;
    }

    /**
     * Copies only id and r from each word; a null list gives an empty list.
     */
    private List<WordRecord> toWordRecords(List<Word> words) {
        List<WordRecord> list = new ArrayList<>();

        for (int i = 0; words != null && i < words.size(); i++) {
            Word word = words.get(i);

            WordRecord wordRecord = new WordRecord();
            wordRecord.wordId = word.id;
            wordRecord.r = word.r;

            list.add(wordRecord);
        }

        return list;
    }

    /**
     * The filter leaves out words already queued on the pending summary when a different group is
     * uploaded, because they go up later with that summary. Example: group A holds w1, w2, w3 and
     * w2 was forgotten, so uploading A sends w1 and w3. Learning time is whole seconds since
     * startTimestamp plus learningDurationSec: 90 s stored and 45 999 ms since resume give 135.
     * learningDurationSec itself is not changed here, so repeated uploads don't count the same
     * time twice.
     */
    private Observable<JsonElement> uploadGroup(final Group group) {
        return Observable.from(group.words)
                .filter(new Func1<Word, Boolean>() {
                    @Override
                    public Boolean call(Word word) {
                        if (pendingSummary != null && group != pendingSummary.group) {
                            return !pendingSummary.group.words.contains(word);
                        }

                        return true;
                    }
                }).toList()
                .map(new Func1<List<Word>, ReviewRecord>() {
                    @Override
                    public ReviewRecord call(List<Word> words) {
                        reviewRecord.scheduleRecords(words, group.type);
                        long elapsedTime = (SystemClock.elapsedRealtime() - startTimestamp) / 1000;
                        logDebug("upload data, delta " + elapsedTime + " "
                                + review.learningDurationSec);
                        reviewRecord.learningTime = elapsedTime + review.learningDurationSec;
                        logInfo("learning time: " + reviewRecord.learningTime);
                        reviewRecord.key = review.key;
                        logInfo("key: " + reviewRecord.key);
                        return reviewRecord;
                    }
                }).flatMap(new Func1<ReviewRecord, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(ReviewRecord reviewRecord) {
                        return BookRepository.createApi(ReviewActivity.this)
                                .syncLearningItems(review.bookId, reviewRecord);
                    }
                });
    }

    /**
     * Builds the page list with every group's words followed by its summary page, and counts only
     * words in maxCount. Example: groups of 3 and 2 words give W W W S W W S with maxCount 5. The
     * last summary gets a different button label from the others.
     */
    private Observable<ReviewState> buildReviewStates(final Review review) {
        return Observable.create(new Observable.OnSubscribe<ReviewState>() {
            @Override
            public void call(Subscriber<? super ReviewState> subscriber) {
                try {
                    subscriber.onStart();
                    ReviewState state = new ReviewState();
                    state.items = new ArrayList<>();
                    state.user = UserInfoStore.getUser(ReviewActivity.this);
                    state.progressCount = 0;

                    int groupSize = review.groups.size();

                    for (int i = 0; review.groups != null && i < groupSize; i++) {
                        Group group = review.groups.get(i);

                        for (int j = 0; group.words != null && j < group.words.size(); j++) {
                            Word word = group.words.get(j);
                            WordItem wordItem = new WordItem(word);
                            wordItem.groupType = group.type;
                            state.items.add(wordItem);
                            state.maxCount++;
                        }

                        // summary page after each group
                        state.items.add(new GroupItem(group, i == groupSize - 1 ? "完成" : "下一组"));
                    }

                    subscriber.onNext(state);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The dimmed loading stays up on success, since a new activity opens next. On error the
     * failure view appears, and its retry listener, set in onCreate, calls loadReview.
     */
    private void onCheckinClick(View view) {
        tracker.track("Click", "watch_checkin_click");
        ViewAnimator.playButtonAnimation(view);

        loadingHelper.showDimmedLoading();
        addSubscription(CheckinManager.createApi(this)
                .getStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<CheckinStatus>() {
                    @Override
                    public void onSuccess(CheckinStatus checkinStatus) {
                        handleCheckinStatus(checkinStatus);
                    }

                    @Override
                    public void onRespError(RespException e) {
                        showToast(e.getMessage());
                        loadingHelper.showFailure();
                    }
                }));
    }

    /**
     * Raises r by 3 with no failures, by 2 after one and by 1 after two or more. It runs on every
     * answer, so a word forgotten once and then remembered gains 2 in markFailed and 2 more in
     * markScheduled, 4 in all.
     */
    private void updateRetryInterval(WordRecord record) {
        int failureCount = record.failureCount;

        if (failureCount >= 2) {
            record.r++;
        } else if (failureCount == 1) {
            record.r += 2;
        } else {
            record.r += 3;
        }
    }

    /**
     * Both HAVE_CHECKIN and NOT_YET_CHECKIN open checkin; any other status opens the review dialog
     * instead.
     */
    private void handleCheckinStatus(CheckinStatus status) {
        if (TextUtils.equals(status.status, CheckinStatus.HAVE_CHECKIN) ||
                TextUtils.equals(status.status, CheckinStatus.NOT_YET_CHECKIN)) {
            startCheckin();
        } else {
            showReviewDialog();
        }
    }

    /**
     * On failure the pager stays on the summary page, so the user can tap it again to retry.
     */
    private void uploadSummary(final GroupItem item) {
        loadingHelper.showDimmedLoading();

        addSubscription(uploadGroup(item.group)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonObject) {
                        loadingHelper.hideLoading();
                        pendingSummary = null;

                        // On the last page there is nothing to move to, so the finished view is
                        // shown instead.
                        if (viewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                            onRenderFinished();
                        } else {
                            goToNextPage();
                        }
                    }

                    @Override
                    public void onRespError(RespException e) {
                        showToast("上传数据失败，请重试");
                        loadingHelper.hideLoading();
                    }
                }));
    }

    /**
     * Unlike advanceWord, this leaves progressCount unchanged.
     */
    private void markWordKnown(WordItem item) {
        markScheduled(item.word);
        goToNextPage();
    }

    /**
     * The split has to run first, because insertWordAfterSummary does nothing while pendingSummary
     * is null.
     */
    private void addWordToQueue(Word word) {
        splitGroupAtSummary();
        insertWordAfterSummary(word);

        // The queue is printed only when DebugFlags reports a debuggable build.
        if (DebugFlags.isDebuggable(this)) {
            logDebug("print queue");
            List<SectionItem> items = adapter.getItems();
            for (SectionItem sectionItem : items) {
                if (sectionItem instanceof WordItem) {
                    WordItem wordItem = (WordItem) sectionItem;
                    logDebug("word: " + wordItem.word.content + " R: " + wordItem.word.r);
                } else if (sectionItem instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) sectionItem;
                    logDebug("summary label: " + groupItem.title + " group: " + groupItem.group.type);
                }
            }
        }
    }

    /**
     * The progress count rises before the page changes, and the record is updated after that.
     */
    private void advanceWord(WordItem item) {
        ++reviewState.progressCount;
        updateProgress();
        goToNextPage();
        markScheduled(item.word);
    }

    /**
     * Groups whose type is not A, B or C add no records.
     */
    private void prepareRecords(Review review) {
        reviewRecord = new ReviewRecord();

        List<Group> groups = review.groups;

        for (Group group : groups) {
            List<WordRecord> wordRecords;

            if (group.type == Group.TYPE_A) {
                logInfo("upload type a");
                wordRecords = reviewRecord.typeARecord;
            } else if (group.type == Group.TYPE_B) {
                logInfo("upload type b");
                wordRecords = reviewRecord.typeBRecord;
            } else if (group.type == Group.TYPE_C) {
                logInfo("upload type c");
                wordRecords = reviewRecord.typeCRecord;
            } else {
                continue;
            }

            wordRecords.addAll(toWordRecords(group.words));
        }
    }

    /**
     * The word goes in at the summary's own index, just before it, so several forgotten words line
     * up in the order they were forgotten. It is also added to the pending group, so that
     * summary's upload includes it and uploadGroup drops it from the other groups.
     */
    private void insertWordAfterSummary(Word word) {
        if (pendingSummary == null) return;

        WordItem item = new WordItem(word);

        List<SectionItem> items = adapter.getItems();
        int summaryIndex = items.indexOf(pendingSummary);
        // Returns if the pending summary is no longer in the adapter's list.
        if (summaryIndex == -1) return;

        items.add(summaryIndex, item);
        pendingSummary.group.words.add(item.word);
    }

    private WordRecord findRecord(Word word) {
        return reviewRecord.getRecordFromItems(word.id);
    }

    /**
     * The pager stays on the current page here, and the progress bar is hidden.
     */
    private void onWordRelearn(WordItem item) {
        addWordToQueue(item.word);
        logInfo("relearn word: " + item.word.content);
        progressBar.setVisibility(View.GONE);
        markFailed(item.word);
        List<SectionItem> items = adapter.getItems();
        // The rows after this word were changed in place (the relearned word and its summary
        // inserted, summary labels changed), so they are redrawn.
        int refreshBegin = items.indexOf(item) + 1;
        adapter.refreshItem(refreshBegin, items.size() - refreshBegin);
    }

    /**
     * needSchedule is set on every call, even when the schedule was already KNOWN.
     */
    private void markScheduled(Word word) {
        WordRecord record = findRecord(word);

        if (record.schedule != WordRecord.SCHEDULE_KNOWN) {
            record.schedule = WordRecord.SCHEDULE_KNOWN;
        }

        record.needSchedule = true;
        updateRetryInterval(record);
    }

    private static void logDebug(String message) {
        AppLogger.debug("ReviewWord", message);
    }

    private void markFailed(Word word) {
        WordRecord record = findRecord(word);
        // The count goes up before updateRetryInterval runs, so a first failure adds 2 to r and a
        // second adds 1.
        ++record.failureCount;

        if (record.schedule != WordRecord.SCHEDULE_UNKNOWN) {
            record.schedule = WordRecord.SCHEDULE_UNKNOWN;
        }

        updateRetryInterval(record);
    }

    private static void logInfo(String message) {
        AppLogger.info("ReviewWord", message);
    }

    /**
     * Reading and parsing run on the computation scheduler. Both doOnNext steps run before
     * buildReviewStates, so review and reviewRecord are set before the pager exists. The pager is
     * built only in onCompleted, after onNext has stored the state.
     */
    private void loadReview() {
        loadingHelper.showLoading();
        addSubscription(readReviewFile()
                .doOnNext(new Action1<Review>() {
                    @Override
                    public void call(Review review) {
                        ReviewActivity.this.review = review;
                        logDebug("init learning duration: " + review.learningDurationSec);
                    }
                }).doOnNext(new Action1<Review>() {
                    @Override
                    public void call(Review review) {
                        prepareRecords(review);
                    }
                }).flatMap(new Func1<Review, Observable<ReviewState>>() {
                    @Override
                    public Observable<ReviewState> call(Review review) {
                        return buildReviewStates(review);
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReviewState>() {
                    @Override
                    public void onNext(ReviewState reviewState) {
                        ReviewActivity.this.reviewState = reviewState;
                    }

                    @Override
                    public void onCompleted() {
                        setupPager();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure view's retry calls this method again.
                        loadingHelper.showFailure();
                    }
                }));
    }

    /**
     * The file is deleted right after its text is read and before parsing; any exception,
     * including a parse error, goes to onError.
     */
    private Observable<Review> readReviewFile() {
        return Observable.create(new Observable.OnSubscribe<Review>() {
            @Override
            public void call(Subscriber<? super Review> subscriber) {
                try {
                    subscriber.onStart();

                    logDebug("read from: " + reviewFile.getAbsolutePath());
                    String content = FileUtils.readFile(reviewFile);
                    logDebug("delete review file: " + reviewFile.delete());
                    Review review = BaseModel.fromJson(content, Review.class);
                    subscriber.onNext(review);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The adapter receives reviewState.items. onItemClick has an empty body, so the review is
     * driven only by the group, word, forget and remember callbacks.
     */
    private void setupPager() {
        loadingHelper.hideLoading();

        adapter = new GroupAdapter(this);
        adapter.setItems(reviewState.items);
        adapter.setItemClickListener(new GroupAdapter.GroupAdapterListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onGroupClick(GroupItem item) {
                uploadSummary(item);
            }

            @Override
            public void onWordClick(WordItem item) {
                markWordKnown(item);
            }

            @Override
            public void onForgetClick(WordItem item) {
                onWordRelearn(item);
            }

            @Override
            public void onRememberClick(WordItem item) {
                advanceWord(item);
            }
        });

        viewPager.setAdapter(adapter);

        updateProgress();
    }

    /**
     * Returns at once if a pending summary already exists. Otherwise it takes the group type from
     * the first summary at or after the current page. It then scans backward from the end, giving
     * each summary it passes the non-final label, and puts a new empty pending summary right after
     * the last summary of that type, carrying that summary's old label. Example: in W1 W2
     * S(final), forgetting W1 gives W1 W2 S(next) P(final), and the insert then makes W1 W2
     * S(next) W1 P(final).
     */
    private void splitGroupAtSummary() {
        if (pendingSummary != null) return;

        List<SectionItem> items = adapter.getItems();

        int summaryIndex = -1;

        for (int i = viewPager.getCurrentItem(); i < items.size(); i++) {
            SectionItem item = items.get(i);
            if (item instanceof GroupItem) {
                summaryIndex = i;
                break;
            }
        }

        if (summaryIndex == -1) return;

        GroupItem summaryItem = (GroupItem) items.get(summaryIndex);
        Group summary = summaryItem.group;
        Group group = new Group();
        group.words = new ArrayList<>();
        group.type = summary.type;

        for (int i = items.size() - 1; i >= 0; --i) {
            SectionItem item = items.get(i);
            if (item instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) item;
                String lastBtnContent = groupItem.title;
                groupItem.title = "下一组";
                if (groupItem.group.type == summary.type) {
                    pendingSummary = new GroupItem(group, lastBtnContent);
                    items.add(i + 1, pendingSummary);
                    break;
                }
            }
        }
    }

    private void onRenderFinished() {
        logInfo("render end");
        // Shows only contentView, which holds the checkin button.
        pageRenderer.showOnly(contentView);
        imageLoader.loadResource(R.drawable.review_finished_background).into(backgroundImage);
        // RESULT_OK is set only once the last summary has uploaded.
        setResult(RESULT_OK);
    }

    private void goToNextPage() {
        int nextPosition = viewPager.getCurrentItem() + 1;

        // Does nothing on the last page.
        if (nextPosition >= adapter.getItemCount()) return;

        viewPager.setCurrentItem(nextPosition);
    }

    private void updateProgress() {
        progressBar.setProgress(reviewState.progressCount);
        progressBar.setMax(reviewState.maxCount);
    }

    /**
     * The request code is matched in onActivityResult.
     */
    private void showReviewDialog() {
        startActivityForResult(ReviewDialog.newIntent(this), 1313);
    }

    private void startCheckin() {
        startActivityForResult(CheckinActivity.newIntent(this, review.bookId), 1317);
    }

    /**
     * For either request code the activity finishes, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1313 ||
                requestCode == 1317) {
            logInfo("on activity result");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (checkinButton == v) {
            onCheckinClick(v);
        }
    }

    /**
     * The activity finishes early if the intent or path is missing. loadReview is called last
     * because its callbacks use loadingHelper, the pager and the progress bar set up above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        String path = intent.getStringExtra("review");

        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        progressBar = findViewById(R.id.progress_bar);
        viewPager = findViewById(R.id.view_pager);
        contentView = findViewById(R.id.content_view);
        checkinButton = findViewById(R.id.checkin_button);
        backgroundImage = findViewById(R.id.background_image);
        imageLoader = new ImageLoader(this);

        checkinButton.setOnClickListener(this);

        reviewFile = new File(path);
        loadingHelper = SwipeBackHelper.wrapActivity(this);
        loadingHelper.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadReview();
            }
        });

        // Stops playback on every page change and shows the progress bar only on word pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(ViewPager vp, int position) {
                WatchPlayer.getInstance().stop();
                List<SectionItem> items = adapter.getItems();

                if (position < 0 || position >= items.size()) return;

                SectionItem sectionItem = items.get(position);

                progressBar.setVisibility(
                        sectionItem instanceof WordItem ? View.VISIBLE : View.GONE);
            }
        });
        // With swiping turned off, page changes come from goToNextPage.
        viewPager.setScrollEnable(false);

        pageRenderer = new VisibilityToggle(viewPager, progressBar, contentView);

        tracker = new TrackClient(this);

        loadReview();
    }

    /**
     * Also deletes the review file if it still exists, for example when the activity closes before
     * loading has read it.
     */
    @Override
    protected void onDestroy() {
        if (tracker != null) {
            tracker.release();
        }

        WatchPlayer.getInstance().release();

        if (reviewFile != null && reviewFile.exists()) {
            logInfo("delete review file: " + reviewFile.delete());
        }

        super.onDestroy();
    }

    /**
     * Folds the time since startTimestamp into learningDurationSec and resets the timestamp, so
     * uploadGroup's delta covers only time after this pause. Each fold truncates to whole seconds,
     * so 2.9 s adds 2.
     */
    @Override
    protected void onPause() {
        logDebug("pause");

        if (review != null) {
            long currentTimestamp = SystemClock.elapsedRealtime();
            // duration in seconds
            review.learningDurationSec += (currentTimestamp - startTimestamp) / 1000;
            logDebug("update last timestamp, prev: " + startTimestamp
                    + " current: " + currentTimestamp
                    + " duration(sec): " + review.learningDurationSec);
            startTimestamp = currentTimestamp;
        }

        super.onPause();
    }

    /**
     * Resetting here leaves the paused time out of the learning time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logDebug("resume");
        startTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStop() {
        WatchPlayer.getInstance().stop();
        super.onStop();
    }

    /**
     * Output of buildReviewStates: items is the page list, progressCount counts remember answers
     * and maxCount counts words when the list was built.
     */
    public static class ReviewState {
        public List<SectionItem> items;
        public User user;
        public int progressCount;
        public int maxCount;
    }
}
