/*
 * Screen that checks the user in and then shows check-in totals for one book. After onCreate it
 * asks for the status: HAVE_CHECKIN goes straight to loading data, NOT_YET_CHECKIN posts a
 * check-in first and then loads data, and any other value fails. Loading first fetches the
 * learning status, then combines the day count, user book and log with it into one CheckinResult
 * kept in checkinResult, which the continue, share and reset handlers read. Every request runs on
 * the io scheduler, delivers on the main thread and is registered through addSubscription. Each
 * stage points the retry listener at itself.
 */
package com.solvilix.watch.biz.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.LearningStatus;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.api.checkin.CheckinManager;
import com.solvilix.watch.api.checkin.model.CheckinDaysNum;
import com.solvilix.watch.api.checkin.model.CheckinLog;
import com.solvilix.watch.api.checkin.model.CheckinStatus;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.share.ShareActivity;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.image.ImageLoader;
import com.solvilix.watch.track.TrackClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;

public class CheckinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the book id. newIntent writes it, and onCreate reads it and finishes when it
     * is absent or empty.
     */
    private static final String KEY_BOOK = "book";
    /**
     * Matched in onActivityResult to recognise the grade screen's result; other request codes are
     * ignored.
     */
    private static final int REQUEST_CODE_GRADE = 1317;

    private TrackClient tracker;

    private View continueButton;
    private View shareButton;
    private TextView daysNumView;
    private TextView finishCountView;
    private SwipeBackHelper loadingController;
    private String bookId;
    /**
     * Null until the first data load succeeds. The continue and share handlers return early while
     * it is null.
     */
    private CheckinResult checkinResult;
    private ImageLoader imageLoader;

    private View checkinPanel;
    private View successView;
    private ImageView pendingIcon;
    private ImageView doneIcon;
    private ImageView completeIcon;

    private View resetButton;
    private View gradeButton;

    /**
     * bookId must be non-empty, or onCreate finishes the activity at once.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, CheckinActivity.class);
        intent.putExtra(KEY_BOOK, bookId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the grade request is handled here; any other result is dropped.
        if (requestCode == REQUEST_CODE_GRADE) {
            handleGradeResult(resultCode, data);
        }
    }

    private void handleGradeResult(int resultCode, Intent data) {
        // Only a successful result that carries a book leaves this screen. A cancel or a missing
        // book just removes the dimmed loading that onGradeClick put up.
        if (resultCode == RESULT_OK) {
            UserBook book = GradeSettingsActivity.getBookFromIntent(data);
            if (book != null) {
                openMain(book);
                return;
            }
        }
        loadingController.hideLoading();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the four buttons wired in onCreate; any other view
        // does nothing.
        if (view == continueButton) {
            onContinueClick(view);
        } else if (view == shareButton) {
            onShareClick(view);
        } else if (view == resetButton) {
            onResetClick(view);
        } else if (view == gradeButton) {
            onGradeClick(view);
        }
    }

    private void loadCheckinData(final Context context) {
        // Retry now repeats the data load instead of the status check, so a failure after a
        // successful check-in does not post the check-in again.
        loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadCheckinData(context);
            }
        });
        loadingController.showLoading();
        // Learning status is fetched first. The zip function below captures it, so each result
        // holds four parts.
        addSubscription(BookRepository
                .createApi(this)
                .getLearningStatus(bookId)
                .flatMap(new Func1<LearningStatus, Observable<CheckinResult>>() {
                    @Override
                    public Observable<CheckinResult> call(final LearningStatus learningStatus) {
                        // zip emits once it has one item from each of the three requests. An error
                        // from any of them ends the load in onRespError.
                        return Observable.zip(
                                CheckinManager.createApi(context).getDaysNum(),
                                BookRepository.createApi(context).getUserBook(bookId),
                                CheckinManager.createApi(context).getLog(),
                                new Func3<CheckinDaysNum, UserBook, CheckinLog, CheckinResult>() {
                                    @Override
                                    public CheckinResult call(
                                            CheckinDaysNum daysNum,
                                            UserBook userBook,
                                            CheckinLog log) {
                                        CheckinResult result = new CheckinResult();
                                        result.daysNum = daysNum;
                                        result.userBook = userBook;
                                        result.log = log;
                                        result.learningStatus = learningStatus;
                                        return result;
                                    }
                                }
                        );
                    }
                })
                .doOnNext(new Action1<CheckinResult>() {
                    @Override
                    public void call(CheckinResult result) {
                        // Stored before the hand-off to the main thread, so the click handlers can
                        // use it from the first successful load onward.
                        checkinResult = result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<CheckinResult>() {
                    @Override
                    public void onSuccess(CheckinResult data) {
                        // The delivered value is ignored; showResult reads the stored
                        // checkinResult instead.
                        loadingController.hideLoading();
                        showResult();
                    }

                    @Override
                    public void onRespError(RespException error) {
                        showToast(error.getMessage());
                        loadingController.showFailure();
                    }
                }));
    }

    private void onGradeClick(View view) {
        ViewAnimator.playButtonAnimation(view);
        // The dimmed loading stays until handleGradeResult either leaves the screen or hides it.
        loadingController.showDimmedLoading();
        startActivityForResult(GradeSettingsActivity.newIntent(this), REQUEST_CODE_GRADE);
    }

    private void onResetClick(View view) {
        ViewAnimator.playButtonAnimation(view);
        loadingController.showDimmedLoading();
        // Reinitialises the book of the loaded user book and opens the main screen with the
        // returned UserBook. On error the dimmed loading is removed and the screen stays.
        addSubscription(BookRepository
                .createApi(this)
                .reinitUserBook(checkinResult.userBook.book)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UserBook>() {
                    @Override
                    public void onSuccess(UserBook data) {
                        openMain(data);
                    }

                    @Override
                    public void onRespError(RespException error) {
                        loadingController.hideLoading();
                        showToast("重置失败，请重试");
                    }
                }));
    }

    private void openMain(UserBook userBook) {
        Intent intent = MainActivity.createIntent(this, userBook);
        // NEW_TASK together with CLEAR_TASK empties the current task, so back from the main screen
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onShareClick(View view) {
        // Tracked before the null check, so every tap is counted even before data has loaded.
        tracker.track("Click", "watch_share_click");
        ViewAnimator.playButtonAnimation(view);
        if (checkinResult == null) {
            return;
        }
        // With no stored user, getUser yields a new User whose id is null.
        User user = UserInfoStore.getUser(this);
        // With 12 days, finishCount 340 and learningTimeSec 90, the JSON is
        // {"days":12,"words":340,"time":90000}, since time is seconds times 1000. Uri.encode
        // percent-encodes the whole JSON so it fits into the link as one query value.
        String path = Uri.encode(String.format(
                "{\"days\":%d,\"words\":%d,\"time\":%d}",
                checkinResult.daysNum.checkinDaysTotal,
                checkinResult.userBook.finishCount,
                1000L * checkinResult.learningStatus.learningTimeSec
        ));

        // The channel string resource is percent-encoded the same way before going into the share
        // link.
        String channel = Uri.encode(getString(R.string.ae));

        startActivity(ShareActivity.newIntent(
                this,
                String.format("https://web.words.example/words/watch/checkin/share?userId=%s&date=%s&checkin=%s&channel=%s", user.id, checkinResult.log.date, path, channel)
        ));
    }

    private void onContinueClick(View view) {
        ViewAnimator.playButtonAnimation(view);
        if (checkinResult == null) {
            return;
        }
        // When every word of the book is finished, for example 500 of 500, the completed view
        // replaces the check-in panel instead of opening the main screen.
        if (checkinResult.userBook.finishCount == checkinResult.userBook.totalCount) {
            showCompleted();
            return;
        }
        openMain(checkinResult.userBook);
    }

    private void loadStatus() {
        // Relies on the failure listener set in onCreate, whose retry calls this method again.
        loadingController.showLoading();
        addSubscription(CheckinManager
                .createApi(this)
                .getStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<CheckinStatus>() {
                    @Override
                    public void onSuccess(CheckinStatus status) {
                        handleStatus(status);
                    }

                    @Override
                    public void onRespError(RespException error) {
                        showToast(error.getMessage());
                        loadingController.showFailure();
                    }
                }));
    }

    private void checkin() {
        // Retry repeats the whole token, sign and post sequence.
        loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                checkin();
            }
        });
        loadingController.showLoading();
        // Kept because inside the anonymous subscriber, this refers to the subscriber, not the
        // activity.
        final Activity activity = this;
        addSubscription(CheckinManager
                .createApi(this)
                .checkin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<CheckinLog>() {
                    @Override
                    public void onSuccess(CheckinLog data) {
                        // After a successful post the returned log is not shown; the data is
                        // loaded again, and the date comes from getLog.
                        loadCheckinData(activity);
                    }

                    @Override
                    public void onRespError(RespException error) {
                        showToast(error.getMessage());
                        loadingController.showFailure();
                    }
                }));
    }

    private void handleStatus(CheckinStatus status) {
        // A null status and both FORBIDDEN values end in the toast and the failure view, whose
        // retry loads the status again.
        if (TextUtils.equals(status.status, CheckinStatus.HAVE_CHECKIN)) {
            loadCheckinData(this);
        } else if (TextUtils.equals(status.status, CheckinStatus.NOT_YET_CHECKIN)) {
            checkin();
        } else {
            showToast("如果你在示例学堂参加了其它学习计划，产生了打卡任务限制，需要完成参与计划的所有任务才可以打卡哦~");
            loadingController.showFailure();
        }
    }

    private void showResult() {
        // Both counters come from checkinResult, which doOnNext has set before onSuccess calls
        // this.
        imageLoader.loadResource(R.drawable.cy).into(doneIcon);
        imageLoader.loadResource(R.drawable.cv).into(pendingIcon);
        daysNumView.setText(String.valueOf(checkinResult.daysNum.checkinDaysTotal));
        finishCountView.setText(String.valueOf(checkinResult.userBook.finishCount));
    }

    private void showCompleted() {
        imageLoader.loadResource(R.drawable.cu).into(completeIcon);
        // The success view takes the place of the check-in panel, and nothing here switches them
        // back.
        checkinPanel.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);

        Intent intent = getIntent();
        // Each early finish returns, so no views, listeners or requests are set up for a screen
        // that is closing.
        if (intent == null) {
            finish();
            return;
        }
        bookId = intent.getStringExtra(KEY_BOOK);
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        // The first retry listener re-runs the status check. checkin and loadCheckinData replace
        // it when they start.
        loadingController = SwipeBackHelper.wrapActivity(this);
        loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadStatus();
            }
        });
        daysNumView = findViewById(R.id.an);
        finishCountView = findViewById(R.id.c5);
        continueButton = findViewById(R.id.bm);
        shareButton = findViewById(R.id.dv);
        successView = findViewById(R.id.az);
        resetButton = findViewById(R.id.d8);
        gradeButton = findViewById(R.id.ed);
        checkinPanel = findViewById(R.id.aw);
        pendingIcon = findViewById(R.id.bn);
        doneIcon = findViewById(R.id.co);
        completeIcon = findViewById(R.id.ab);
        imageLoader = new ImageLoader(this);
        // All four buttons share this activity as their listener and are routed by onClick.
        continueButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        gradeButton.setOnClickListener(this);

        tracker = new TrackClient(this);

        // Starts the flow; everything else follows from the status response.
        loadStatus();
    }

    @Override
    protected void onDestroy() {
        // tracker is null when onCreate finished early, before it was created.
        if (tracker != null) {
            tracker.release();
        }
        super.onDestroy();
    }

    /**
     * Plain holder for the four responses of one data load. The zip function fills every field at
     * once.
     */
    private static class CheckinResult {
        public CheckinDaysNum daysNum;
        public UserBook userBook;
        public LearningStatus learningStatus;
        public CheckinLog log;
    }
}
