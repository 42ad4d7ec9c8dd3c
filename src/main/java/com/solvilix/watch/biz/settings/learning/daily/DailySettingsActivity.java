/*
 * Loads the task options for the book passed in the intent, shows them in a number picker with the
 * current task preselected, and saves the chosen task back to the server. onCreate parses the
 * book, sets up the loader and the save button, and starts loadTasks. loadTasks fills the tasks
 * field only on success, and saveSelection reads that field. On a successful save the updated book
 * is returned as the activity result under "book", which is the same key newIntent and
 * getBookFromIntent use.
 */
package com.solvilix.watch.biz.settings.learning.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.Task;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.animation.ViewAnimator;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.np.NumberItem;
import com.solvilix.watch.cview.np.NumberPicker;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.model.Objects;
import com.solvilix.watch.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 设置选择当前学习书单的每日任务量
 */
public class DailySettingsActivity extends BaseActivity {

    /**
     * Wraps the activity to show loading, dimmed loading and failure states. Its retry action
     * calls loadTasks again.
     */
    private SwipeBackHelper loader;
    private NumberPicker numberPicker;
    /**
     * Stays null until a load succeeds. After that, index i matches picker item i.
     */
    private List<Task> tasks;
    private UserBook userBook;

    /**
     * The book travels as JSON under "book", which onCreate parses back.
     */
    public static Intent newIntent(Context context, UserBook userBook) {
        Intent intent = new Intent(context, DailySettingsActivity.class);
        intent.putExtra("book", BaseModel.toJson(userBook));
        return intent;
    }

    /**
     * Returns null when the extra is missing or empty, instead of parsing it.
     */
    public static UserBook getBookFromIntent(Intent intent) {
        String json = intent.getStringExtra("book");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return BaseModel.fromJson(json, UserBook.class);
    }

    /**
     * The button animation plays even when nothing is saved. Without loaded tasks, or with an
     * index outside the list, the method returns before any request.
     */
    private void saveSelection(View btn) {
        ViewAnimator.playButtonAnimation(btn);

        int selectedIndex = numberPicker.getSelectedIndex();
        if (tasks == null) {
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= tasks.size()) {
            return;
        }

        // The dimmed loading is hidden again in both the success and the error callback.
        loader.showDimmedLoading();
        Task task = tasks.get(selectedIndex);
        log("select: " + task.newCount);
        // The request runs on the io scheduler, and its callbacks run on the main thread so they
        // can touch views and finish the activity.
        addSubscription(BookRepository.createApi(this).updateUserBook(userBook.book, task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UserBook>() {

                    @Override
                    public void onSuccess(UserBook userBook) {
                        // This userBook is the server's response, not the field, and it becomes
                        // the result handed back to the caller.
                        loader.hideLoading();
                        Intent data = new Intent();
                        data.putExtra("book", BaseModel.toJson(userBook));
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onRespError(RespException error) {
                        // The screen stays open after a failure, so the user can press save again.
                        loader.hideLoading();
                        showToast("设置失败，请重试");
                    }
                })
        );
    }

    /**
     * The numbers are set before the index, so the index refers to the new list.
     */
    private void showPickerState(PickerState state) {
        numberPicker.setNumbers(state.numbers);
        numberPicker.setSelectedIndex(state.selectedIndex);
    }

    private static void log(String message) {
        AppLogger.log("DailySetting", message);
    }

    private static class PickerState {
        public List<NumberItem> numbers = new ArrayList<>();
        /**
         * Stays -1 when no task id matches the book's learningTaskId.
         */
        public int selectedIndex = -1;
    }

    /**
     * The map and doOnNext steps run on the io thread. They collect the raw tasks into taskList,
     * which is a new list on every call, and build the picker items. A failed load leaves the
     * tasks field unchanged.
     */
    private void loadTasks() {
        loader.showLoading();
        final List<Task> taskList = new ArrayList<>();
        addSubscription(
                BookRepository.createApi(this).getLearningTasks(userBook.book)
                        .map(new Func1<Objects<Task>, List<Task>>() {
                            @Override
                            public List<Task> call(Objects<Task> objects) {
                                return objects.objects;
                            }
                        })
                        .doOnNext(new Action1<List<Task>>() {
                            @Override
                            public void call(List<Task> tasks) {
                                taskList.addAll(tasks);
                            }
                        })
                        .map(new Func1<List<Task>, PickerState>() {
                            @Override
                            public PickerState call(List<Task> tasks) {
                                PickerState state = new PickerState();
                                // For tasks (id "a", 10 new, 20 review) and (id "b", 20 new, 40
                                // review) with learningTaskId "b", the items are "10"/"20" and
                                // "20"/"40", and selectedIndex becomes 1. If several ids match,
                                // the last one wins.
                                for (int i = 0; i < tasks.size(); i++) {
                                    Task task = tasks.get(i);

                                    NumberItem item = new NumberItem();
                                    item.title = String.valueOf(task.newCount);
                                    item.subtitle = String.valueOf(task.reviewCount);
                                    state.numbers.add(item);

                                    // TextUtils.equals handles a null id on either side.
                                    if (TextUtils.equals(userBook.learningTaskId, task.id)) {
                                        state.selectedIndex = i;
                                    }
                                }
                                return state;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<PickerState>() {
                            @Override
                            public void onRespError(RespException error) {
                                // The failure view's retry calls loadTasks, which starts a new
                                // request.
                                loader.showFailure();
                            }

                            @Override
                            public void onSuccess(PickerState state) {
                                loader.hideLoading();
                                // taskList is published only here, on the main thread, so the
                                // tasks field and the picker items always come from the same
                                // response.
                                tasks = taskList;
                                showPickerState(state);
                            }
                        })
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);

        // A missing intent or an empty "book" extra finishes the activity. The returns stop the
        // setup, so nothing below runs without a userBook.
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }
        String bookJson = data.getStringExtra("book");
        if (TextUtils.isEmpty(bookJson)) {
            finish();
            return;
        }
        userBook = BaseModel.fromJson(bookJson, UserBook.class);
        log("set book: " + userBook.book.name);

        // The loader must exist before loadTasks runs, because loadTasks calls showLoading on it.
        loader = SwipeBackHelper.wrapActivity(this);
        loader.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadTasks();
            }
        });

        numberPicker = findViewById(R.id.cq);

        View saveView = findViewById(R.id.eb);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(v);
            }
        });

        // The load starts last, after numberPicker is found, because the success callback fills
        // the picker.
        loadTasks();
    }
}
