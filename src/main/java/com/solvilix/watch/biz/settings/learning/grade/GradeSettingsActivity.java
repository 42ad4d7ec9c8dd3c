/*
 * Lists grades from the server's tags and, when one is tapped, opens BookSettingsActivity for that
 * tag and waits for its result. loadGrades drops tags that are not valid and keeps the valid ones
 * in the tags field, in the same order as the adapter rows, so a tapped position maps to its tag.
 * When the book screen returns RESULT_OK with a parsable UserBook, this activity passes it on as
 * its own result under "book" and finishes.
 */
package com.solvilix.watch.biz.settings.learning.grade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.Tag;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsActivity;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;
import com.solvilix.watch.cview.recycler.common.SpaceItemDecoration;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.model.Objects;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 设置选择年级
 */
public class GradeSettingsActivity extends BaseActivity {

    private SwipeBackHelper loader;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful load. Row i of the adapter shows tags.get(i).
     */
    private List<Tag> tags;

    /**
     * No extras are needed, because the grades are always fetched fresh.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GradeSettingsActivity.class);
    }

    /**
     * Parses the "book" extra that onActivityResult writes into this activity's result, and
     * returns null when it is empty.
     */
    public static UserBook getBookFromIntent(Intent intent) {
        String json = intent.getStringExtra("book");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return BaseModel.fromJson(json, UserBook.class);
    }

    private void openBookSettings(Tag tag) {
        Intent intent = BookSettingsActivity.newIntent(this, tag);
        // onActivityResult does not check this request code. Any RESULT_OK reply with a parsable
        // book is passed on.
        startActivityForResult(intent, 1313);
    }

    /**
     * A new adapter is built on each call. Its click handler ignores taps before the tags are set
     * or with a position outside them.
     */
    private void showGrades(List<GradeAdapter.GradeItem> items) {
        GradeAdapter gradeAdapter = new GradeAdapter(this);
        gradeAdapter.setItems(items);
        gradeAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (tags == null) {
                    return;
                }
                if (position >= 0 && position < tags.size()) {
                    Tag tag = tags.get(position);
                    openBookSettings(tag);
                }
            }
        });
        recyclerView.setAdapter(gradeAdapter);
    }

    /**
     * Each emitted tag is stored in tagList before it is mapped to a row, so the two lists keep
     * the same order. For example, with tags [A, B, C] where B is not valid, tagList is [A, C],
     * the rows are [A, C], and tapping row 1 opens C.
     */
    private void loadGrades() {
        loader.showLoading();
        final List<Tag> tagList = new ArrayList<>();
        addSubscription(
                BookRepository.createApi(this).getTags()
                        .map(new Func1<Objects<Tag>, List<Tag>>() {
                            @Override
                            public List<Tag> call(Objects<Tag> objects) {
                                return objects.objects;
                            }
                        })
                        .flatMap(new Func1<List<Tag>, Observable<Tag>>() {
                            @Override
                            public Observable<Tag> call(List<Tag> tags) {
                                // Observable.from emits the list one tag at a time, so the filter
                                // and map steps work on single tags.
                                return Observable.from(tags);
                            }
                        })
                        .filter(new Func1<Tag, Boolean>() {
                            @Override
                            public Boolean call(Tag tag) {
                                return tag.isValid();
                            }
                        })
                        .doOnNext(new Action1<Tag>() {
                            @Override
                            public void call(Tag tag) {
                                tagList.add(tag);
                            }
                        })
                        .map(new Func1<Tag, GradeAdapter.GradeItem>() {
                            @Override
                            public GradeAdapter.GradeItem call(Tag tag) {
                                GradeAdapter.GradeItem item = new GradeAdapter.GradeItem();
                                item.iconUrl = tag.iconUrl;
                                item.name = tag.name;
                                return item;
                            }
                        })
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseSubscriber<List<GradeAdapter.GradeItem>>() {
                            @Override
                            public void onRespError(RespException error) {
                                // The failure view's retry calls loadGrades again, with a fresh
                                // tagList.
                                showToast("获取年级信息失败");
                                loader.showFailure();
                            }

                            @Override
                            public void onSuccess(List<GradeAdapter.GradeItem> gradeItems) {
                                loader.hideLoading();
                                // tags is set on the main thread together with the adapter, so
                                // clicks never see a list that does not match the rows.
                                tags = tagList;
                                showGrades(gradeItems);
                            }
                        })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, and results without a parsable book, leave this screen
        // open.
        if (resultCode != RESULT_OK) {
            return;
        }
        UserBook userBook = BookSettingsActivity.parseUserBook(data);
        if (userBook == null) {
            return;
        }
        // The book goes out under the same "book" key that getBookFromIntent reads.
        Intent resultData = new Intent();
        resultData.putExtra("book", BaseModel.toJson(userBook));
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        recyclerView = findViewById(R.id.dd);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        // The loader is created before loadGrades, which calls showLoading on it.
        loader = SwipeBackHelper.wrapActivity(this);
        loader.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                loadGrades();
            }
        });

        loadGrades();
    }
}
