/*
 * Drives a home screen for one user book: it loads the learning status, check-in status, check-in
 * day count and current learning task, then shows the book name, check-in days, an estimated
 * finish date and a start/continue button. Pressing the button runs prepareTurn, loadReview and
 * saveReviewFile in sequence, writes the assembled review as JSON to a private file and opens
 * ReviewActivity with that file's path. The state field is shared across these steps: loadData
 * stores it through showState, prepareTurn refreshes its turn fields in place, and loadReview
 * reads its key and learning time. A review can therefore only start after loadData has shown a
 * state. An OK result from either the settings or the review screen reloads the page through
 * loadData.
 */
package com.solvilix.watch.biz.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.Example;
import com.solvilix.watch.api.book.model.LearningStatus;
import com.solvilix.watch.api.book.model.Sense;
import com.solvilix.watch.api.book.model.Task;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.api.book.model.VocabExample;
import com.solvilix.watch.api.book.model.VocabSense;
import com.solvilix.watch.api.book.model.WordTask;
import com.solvilix.watch.api.book.model.WordTaskItem;
import com.solvilix.watch.api.checkin.CheckinManager;
import com.solvilix.watch.api.checkin.model.CheckinDaysNum;
import com.solvilix.watch.api.checkin.model.CheckinStatus;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.review.ReviewActivity;
import com.solvilix.watch.biz.review.exception.NoMoreWordException;
import com.solvilix.watch.biz.review.model.Definition;
import com.solvilix.watch.biz.review.model.Group;
import com.solvilix.watch.biz.review.model.Review;
import com.solvilix.watch.biz.review.model.Sentence;
import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.biz.settings.SettingsActivity;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.util.DebugFlags;
import com.solvilix.watch.util.FileUtils;
import com.solvilix.watch.util.VisibilityToggle;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.fs.FileSystem;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.exception.UnknownRespException;
import com.solvilix.watch.http.model.Objects;
import com.solvilix.watch.http.rx.RetryWithDelay;
import com.solvilix.watch.log.AppLogger;
import com.solvilix.watch.track.TrackClient;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Biz main page.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values shown on the home page, plus key, turnStatus and learningTimeSec, which are not
     * displayed but are carried into the review and decide how prepareTurn starts a turn.
     */
    private static class HomeState {
        public String bookName;
        public boolean hasCheckedIn;
        public String checkinDays;
        public String finishDate;
        public String key;
        public int turnStatus;
        public long learningTimeSec;
    }

    /**
     * Request codes that onActivityResult uses to tell a settings result from a review result.
     */
    private static final int REQUEST_OPEN_SETTINGS = 1313;
    private static final int REQUEST_OPEN_REVIEW = 1317;

    /**
     * Parsed from the "book" extra in onCreate and replaced when settings return a new book; every
     * API call here uses its book field.
     */
    private UserBook userBook;
    /**
     * Set by showState and mutated by prepareTurn through fillState, so a non-null value requires
     * loadData to have succeeded at least once.
     */
    private HomeState state;
    private TrackClient tracker;

    /**
     * Serializes the book to JSON under the "book" extra, which onCreate parses back; a missing or
     * empty extra makes onCreate finish immediately.
     */
    public static Intent createIntent(Context context, UserBook book) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("book", BaseModel.toJson(book));
        return i;
    }

    /**
     * Fetches all learning tasks for the book, flattens the list into single tasks and emits the
     * first one whose id equals learningTaskId. RxJava's first() signals an error instead when
     * nothing matches, which fails the zip in loadData.
     */
    private Observable<Task> findLearningTask(final UserBook userBook) {
        return BookRepository.createApi(this)
                .getLearningTasks(userBook.book)
                .map(new Func1<Objects<Task>, List<Task>>() {
                    @Override
                    public List<Task> call(Objects<Task> obj) {
                        return obj.objects;
                    }
                })
                .flatMap(new Func1<List<Task>, Observable<Task>>() {
                    @Override
                    public Observable<Task> call(List<Task> tasks) {
                        return Observable.from(tasks);
                    }
                })
                .filter(new Func1<Task, Boolean>() {
                    @Override
                    public Boolean call(Task task) {
                        return TextUtils.equals(task.id, userBook.learningTaskId);
                    }
                })
                .first();
    }

    /**
     * Save review json data and return file path.
     */
    private Observable<String> saveReviewFile(final Review review) {
        // Does its work only when subscribed, so the file write runs on whichever scheduler the
        // subscriber chooses. Any exception, including a null user or a failed write, is delivered
        // through onError.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    subscriber.onStart();

                    // 此处在写文件前，删除先前的文件
                    File dataDir = FileSystem.getInstance(MainActivity.this)
                            .getPrivateDir(UserInfoStore.getUser(MainActivity.this).id, FileSystem.DirType.DATA);
                    // Only files with the review_ prefix are removed, so at most one review file
                    // from this method survives in the data directory. listFiles can return null,
                    // which the loop condition tolerates.
                    File[] removeFiles = dataDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().startsWith("review_");
                        }
                    });
                    for (int i = 0; removeFiles != null && i < removeFiles.length; i++) {
                        // Logs each name with the result of delete(); a failed delete is only
                        // logged and does not stop the new write.
                        log("remove prev files: " + removeFiles[i].getName()
                                + " " + removeFiles[i].delete());
                    }

                    // The timestamp keeps names distinct, and the shared prefix lets the filter
                    // above remove this file on the next call.
                    File file = new File(dataDir, "review_" + System.currentTimeMillis());
                    FileUtils.writeFile(file, BaseModel.toJson(review));
                    // The absolute path is what startReview passes to openReview.
                    subscriber.onNext(file.getAbsolutePath());
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Fetches examples and senses for the given word ids and zips them with the task items into
     * Word objects. Examples are paired with task items by index, while senses are looked up by
     * vocabulary id.
     */
    private Observable<List<Word>> loadWords(List<WordTaskItem> wordItems) {
        List<String> wordIds = new ArrayList<String>();
        for (WordTaskItem item : wordItems) {
            wordIds.add(item.itemId);
        }

        return Observable.zip(Observable.just(wordItems),
                BookRepository.createApi(this).getVocabExamples(wordIds, userBook.book),
                BookRepository.createApi(this).getVocabSenses(wordIds, userBook.book),
                new Func3<List<WordTaskItem>, Objects<VocabExample>, Objects<VocabSense>,
                        List<Word>>() {

                    @Override
                    public List<Word> call(List<WordTaskItem> wordTaskItems,
                                           Objects<VocabExample> vocabExamples,
                                           Objects<VocabSense> vocabSenses) {

                        List<Word> ret = new ArrayList<>();
                        // The loop stops at the shorter of the two lists; for example, 7 task
                        // items and 5 returned examples give at most 5 words.
                        int len = wordTaskItems.size();
                        int exLen = vocabExamples.objects.size();

                        // NOTE: doesn't check vocabSense size
                        for (int i = 0; i < len && i < exLen; ++i) {
                            WordTaskItem item = wordTaskItems.get(i);

                            VocabExample example = vocabExamples.objects.get(i);
                            VocabSense sense = null;
                            // Linear search for the sense that belongs to this example's
                            // vocabulary id.
                            for (VocabSense s : vocabSenses.objects) {
                                if (TextUtils.equals(s.vocabularyId, example.vocabId)) {
                                    sense = s;
                                    break;
                                }
                            }

                            // break rather than continue: if the sense for index 2 is missing,
                            // only words 0 and 1 are returned and all later ones are dropped.
                            if (sense == null) {
                                break;
                            }

                            Word word = new Word();
                            word.id = example.vocabId;
                            word.sentences = new ArrayList<>();
                            // Retention is taken from the task item at the same index as the
                            // example, so the pairing is correct only when examples come back in
                            // wordIds order.
                            word.r = item.retention;

                            for (Example e : example.examples) {
                                Sentence sentence = new Sentence();
                                sentence.audio = e.audioUsUrls;
                                sentence.audioName = e.audioUsName;
                                sentence.content = e.contentEn;
                                sentence.translation = e.contentCn;
                                word.sentences.add(sentence);
                            }

                            // These fields assume a non-null sound on every sense that matches.
                            word.content = sense.word;
                            word.pronunciation = sense.sound.ipaUs;
                            word.audio = sense.sound.audioUsUrls;
                            word.audioName = sense.sound.audioUsName;

                            word.definitions = new ArrayList<Definition>();
                            for (Sense senseItem : sense.senses) {
                                Definition definition = new Definition();
                                definition.pos = senseItem.pos;
                                // Only the Chinese definition text is copied into defn.
                                definition.defn = senseItem.definitionCn; // cn
                                word.definitions.add(definition);
                            }

                            ret.add(word);
                        }

                        return ret;
                    }
                });
    }

    /**
     * Splits the items into batches of up to 7, loads each batch through loadWords and wraps the
     * result as a Group of the given type. toList collects every group into one list. For example,
     * 16 items become batches of 7, 7 and 2, giving three groups. Null or empty input yields an
     * empty list.
     */
    private Observable<List<Group>> createGroup(List<WordTaskItem> items, final int type) {
        if (items == null) {
            items = new ArrayList<>();
        }

        log("create group, type: " + type + " size: " + items.size());

        return Observable.from(items)
                .buffer(7) // 上游每次传多少个word
                .filter(new Func1<List<WordTaskItem>, Boolean>() {
                    @Override
                    public Boolean call(List<WordTaskItem> wordTaskItems) {
                        // Keeps empty batches away from loadWords, which would otherwise make
                        // requests with no ids.
                        return !wordTaskItems.isEmpty();
                    }
                })
                .flatMap(new Func1<List<WordTaskItem>, Observable<List<Word>>>() {
                    @Override
                    public Observable<List<Word>> call(List<WordTaskItem> items) {
                        return loadWords(items);
                    }
                })
                .map(new Func1<List<Word>, Group>() {
                    @Override
                    public Group call(List<Word> words) {
                        Group group = new Group();
                        group.type = type;
                        group.words = words;
                        return group;
                    }
                })
                .toList();
    }

    /**
     * Only RESULT_OK with a book that parses replaces userBook and reloads the page; cancel, other
     * codes or an unparsable result leave the current page as it is.
     */
    private void handleSettingsResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                UserBook book = SettingsActivity.parseBook(data);
                if (book == null) {
                    return;
                }

                this.userBook = book;
                this.loadData(); // refresh
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dimmed loading overlay, then chains turn preparation, review loading and file
     * saving, and opens the review screen with the saved path.
     */
    private void startReview(View view) {
        loadingDialog.showDimmedLoading();
        ViewAnimator.playButtonAnimation(view);

        addSubscription(prepareTurn()
                .flatMap(new Func1<JsonElement, Observable<Review>>() {
                    @Override
                    public Observable<Review> call(JsonElement obj) {
                        return loadReview();
                    }
                })
                .flatMap(new Func1<Review, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Review review) {
                        return saveReviewFile(review);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onSuccess(String path) {
                        loadingDialog.hideLoading();
                        openReview(path);
                    }

                    @Override
                    public void onRespError(RespException e) {
                        // prepareTurn's NoMoreWordException reaches this handler wrapped as the
                        // cause of an UnknownRespException. By then fillState has set turnStatus
                        // to STATE_NO_MORE, so updateActionButton shows the hint instead of an
                        // error toast.
                        if (e instanceof UnknownRespException
                                && e.getCause() instanceof NoMoreWordException) {
                            loadingDialog.hideLoading();
                            updateActionButton(state.turnStatus); // show hint
                        } else {
                            loadingDialog.hideLoading();
                            showToast("获取单词失败，请重试");
                        }
                    }
                }));

    }

    private TextView bookName;
    private View settingsView;
    private TextView checkinDaysView;
    private TextView finishDateView;
    private Button actionButton;
    private TextView hintView;
    private View checkedView;
    private VisibilityToggle viewToggler;
    private SwipeBackHelper loadingDialog;

    /**
     * Keeps the state for later review steps, then fills the text views. Either checkedView or
     * finishDateView is passed to viewToggler.showOnly, depending on whether the user has checked
     * in today.
     */
    private void showState(HomeState state) {
        this.state = state;

        bookName.setText(state.bookName);
        checkinDaysView.setText(state.checkinDays);
        finishDateView.setText(String.format("预计完成：%s", state.finishDate));
        if (state.hasCheckedIn) {
            viewToggler.showOnly(checkedView);
        } else {
            viewToggler.showOnly(finishDateView);
        }

        updateActionButton(state.turnStatus);
    }

    /**
     * Copies only the three turn-related fields, so prepareTurn can refresh them on the displayed
     * state without touching the book name, check-in data or finish date.
     */
    private static void fillState(LearningStatus status, HomeState state) {
        state.key = status.key;
        state.turnStatus = status.getStatus();
        state.learningTimeSec = status.learningTimeSec;
    }

    /**
     * STATE_START and STATE_MORE set the label and show the button. STATE_NO_MORE only makes the
     * hint visible and does not hide the button here. Any other value leaves the views unchanged.
     */
    private void updateActionButton(int turnStatus) {
        switch (turnStatus) {
            case LearningStatus.STATE_START:
                actionButton.setText("开始学习");
                actionButton.setVisibility(View.VISIBLE);
                break;
            case LearningStatus.STATE_MORE:
                actionButton.setText("再来一组");
                actionButton.setVisibility(View.VISIBLE);
                break;
            case LearningStatus.STATE_NO_MORE:
                hintView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void openSettings() {
        Intent i = SettingsActivity.newIntent(this, userBook);
        startActivityForResult(i, REQUEST_OPEN_SETTINGS);
    }

    private void openReview(String reviewPath) {
        Intent i = ReviewActivity.newIntent(this, reviewPath);
        startActivityForResult(i, REQUEST_OPEN_REVIEW);
    }

    /**
     * Only RESULT_OK reloads the page; any other result code is logged and ignored.
     */
    private void handleReviewResult(int resultCode) {
        log("handle review response: " + resultCode);

        switch (resultCode) {
            case Activity.RESULT_OK:
                log("receive from review, refresh page");
                loadData();
                break;
        }
    }

    /**
     * Routes results by request code; any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OPEN_SETTINGS) {
            handleSettingsResult(resultCode, data);
        } else if (requestCode == REQUEST_OPEN_REVIEW) {
            handleReviewResult(resultCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (settingsView == v) {
            openSettings();
        } else if (actionButton == v) {
            startReview(v);
        }
    }

    private static void log(String msg) {
        AppLogger.log("ReviewMain", msg);
    }

    /**
     * The early finish() calls return before loadingDialog, the views and tracker are set up, so
     * only a valid book extra leads to the first loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);

        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }

        String userBookVal = i.getStringExtra("book");
        if (TextUtils.isEmpty(userBookVal)) {
            finish();
            return;
        }

        loadingDialog = SwipeBackHelper.wrapActivity(this);
        // Retry after a load failure simply runs loadData again.
        loadingDialog.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        userBook = BaseModel.fromJson(userBookVal, UserBook.class);
        bookName = findViewById(R.id.ad);
        settingsView = findViewById(R.id.du);
        checkinDaysView = findViewById(R.id.an);
        finishDateView = findViewById(R.id.bh);
        actionButton = findViewById(R.id.e_);
        hintView = findViewById(R.id.f0);
        checkedView = findViewById(R.id.br);
        settingsView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        viewToggler = new VisibilityToggle(finishDateView, actionButton, hintView, checkedView, finishDateView);

        // Created only on a valid intent, which is why onDestroy checks it for null before
        // releasing it.
        this.tracker = new TrackClient(this);
        this.tracker.track("View", "watch_homepage_view");
        loadData();
    }

    @Override
    protected void onDestroy() {
        if (this.tracker != null) {
            this.tracker.release();
        }

        super.onDestroy();
    }

    /**
     * Load page data.
     */
    private void loadData() {
        loadingDialog.showLoading();
        final Activity self = this;
        addSubscription(BookRepository.createApi(this).getLearningStatus(userBook.book.id)
                .flatMap(new Func1<LearningStatus, Observable<HomeState>>() {
                    @Override
                    public Observable<HomeState> call(final LearningStatus status) {
                        return Observable.zip(

                                // 书
                                Observable.just(userBook),

                                // 打卡状态
                                CheckinManager.createApi(self).getStatus(),

                                // 打卡天数
                                CheckinManager.createApi(self).getDaysNum(),

                                // 学习任务
                                findLearningTask(userBook),
                                new Func4<UserBook, CheckinStatus, CheckinDaysNum, Task, HomeState>() {
                                    @Override
                                    public HomeState call(UserBook book, CheckinStatus checkinStatus, CheckinDaysNum daysNum, Task task) {
                                        HomeState hs = new HomeState();
                                        hs.bookName = book.book.name;
                                        hs.hasCheckedIn = checkinStatus.hasCheckin();

                                        hs.checkinDays = String.valueOf(daysNum.checkinDaysTotal);

                                        // 预计完成
                                        double leftDays = Math.ceil((book.totalCount - book.finishCount) * 1.0f / task.newCount);
                                        Date plan = new Date();
                                        // Adds the whole number of days as milliseconds to the
                                        // current time.
                                        plan.setTime((long) (plan.getTime() + leftDays * 1000 * 60 * 60 * 24));
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(plan);
                                        // Calendar.MONTH is zero-based, hence +1. The parts are
                                        // joined with dots and no zero padding, so the fifth day
                                        // of March shows month 3 and day 5.
                                        hs.finishDate = String.format("%s.%s.%s", calendar.get(Calendar.YEAR),
                                                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                                        // Adds the turn fields from the status fetched at the
                                        // start of this load.
                                        fillState(status, hs);
                                        return hs;
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<HomeState>() {
                    @Override
                    public void onSuccess(HomeState state) {
                        loadingDialog.hideLoading();
                        showState(state);
                    }

                    @Override
                    public void onRespError(RespException e) {
                        loadingDialog.showFailure();
                    }
                }));
    }

    /**
     * init next turn if needed
     */
    private Observable<JsonElement> prepareTurn() {
        return BookRepository.createApi(this).getLearningStatus(userBook.book.id)
                .doOnNext(new Action1<LearningStatus>() {
                    @Override
                    public void call(LearningStatus status) {
                        fillState(status, state);
                    }
                })
                .flatMap(new Func1<LearningStatus, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(LearningStatus status) {

                        // 再来一组
                        log("check current state");
                        if (state.turnStatus == LearningStatus.STATE_NO_MORE) {
                            log("no more word");
                            return Observable.error(new NoMoreWordException());
                        } else if (state.turnStatus == LearningStatus.STATE_MORE) {
                            log("create next turn");
                            MainActivity.this.tracker.track("Click", "watch_oncemore_click");
                            return BookRepository.createApi(MainActivity.this)
                                    .initNextTurn(userBook.book);
                        }

                        log("just ignore");
                        MainActivity.this.tracker.track("Click", "watch_start_click");
                        // Emits one null item so the downstream flatMap in startReview still runs
                        // loadReview; the value itself is never read.
                        return Observable.just(null);
                    }
                });
    }

    /**
     * Load real review data from server.
     */
    private Observable<Review> loadReview() {
        return BookRepository.createApi(this).getWordTask(userBook.book)
                .retryWhen(new RetryWithDelay(1000, 200))
                .flatMap(new Func1<WordTask, Observable<Review>>() {
                    @Override
                    public Observable<Review> call(WordTask wordTask) {
                        // The zip arguments are listed in the order B, C, A to match the group
                        // order the review uses.
                        return Observable.zip(
                                createGroup(wordTask.typeB, Group.TYPE_B),
                                createGroup(wordTask.typeC, Group.TYPE_C),
                                createGroup(wordTask.typeA, Group.TYPE_A),
                                new Func3<List<Group>, List<Group>, List<Group>, Review>() {
                                    @Override
                                    public Review call(List<Group> groupB, List<Group> groupC, List<Group> groupA) {
                                        Review review = new Review();
                                        review.bookId = userBook.book.id;
                                        review.key = state.key;
                                        review.groups = new ArrayList<Group>();
                                        review.learningDurationSec = state.learningTimeSec;

                                        // 对组进行一个排序： B C A
                                        if (!groupB.isEmpty()) {
                                            review.groups.addAll(groupB);
                                        }

                                        if (!groupC.isEmpty()) {
                                            review.groups.addAll(groupC);
                                        }

                                        if (!groupA.isEmpty()) {
                                            review.groups.addAll(groupA);
                                        }

                                        // In debuggable builds, logs every word of each group
                                        // before that group's type.
                                        if (DebugFlags.isDebuggable(MainActivity.this)) {
                                            log("print review");
                                            for (Group group : review.groups) {
                                                for (Word word : group.words) {
                                                    log(word.content);
                                                }

                                                log("group: " + group.type);
                                            }
                                        }

                                        return review;
                                    }
                                });
                    }
                });
    }
}
