/*
 * Lets the user pick a book from a paged list of valid, free books for one tag, and hands the
 * chosen book back to the caller as a UserBook. newIntent passes the tag as JSON, and onCreate
 * decodes it and calls reload. loadBooks then fetches pages of ten and appends each page to both
 * the books field and the adapter, so list positions stay aligned. Scrolling to the bottom loads
 * the next page until page * 10 reaches the server total. A tap runs selectBook, which finishes
 * with a result that parseUserBook decodes.
 */
package com.solvilix.watch.biz.settings.learning.grade.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.Book;
import com.solvilix.watch.api.book.model.Tag;
import com.solvilix.watch.api.book.model.Task;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;
import com.solvilix.watch.cview.recycler.common.SpaceItemDecoration;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.model.Objects;
import com.solvilix.watch.http.rx.ErrorResumeFunc;
import com.solvilix.watch.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookSettingsActivity extends BaseActivity {

    private Tag tag;

    /**
     * Books shown so far, in the same order as the adapter's items. onItemClick indexes this list
     * with the adapter position, so both must grow together.
     */
    private List<Book> books = new ArrayList<>();
    /**
     * Number of the last page that loaded successfully, or 0 before the first load. Pages are
     * one-based, so the next request is always for page + 1.
     */
    private int page = 0;
    /**
     * Total reported by the server before the valid/free filter is applied. It stays -1 until the
     * first response, which keeps the scroll check page * 10 < totalCount false.
     */
    private int totalCount = -1;
    /**
     * Set while a next-page request is in flight, so repeated scroll events don't start a second
     * request. It is cleared on success and by reload.
     */
    private boolean loadingMore = false;

    private SwipeBackHelper loadingController;
    private RecyclerView recyclerView;
    private BookSettingsAdapter adapter;

    /**
     * create an intent
     *
     * @param context context
     * @param tag     tag
     * @return intent
     */
    public static Intent newIntent(Context context, Tag tag) {
        final Intent intent = new Intent(context, BookSettingsActivity.class);
        // The tag travels as JSON under the "tag" key, which onCreate reads back. A missing or
        // empty value makes the activity finish at once.
        intent.putExtra("tag", BaseModel.toJson(tag));
        return intent;
    }

    /**
     * parse UserBook from result intent
     *
     * @param intent result intent
     * @return {@code UserBook}
     */
    public static UserBook parseUserBook(Intent intent) {
        // Reads the "book" extra written by selectBook's success handler. It returns null when the
        // activity ended without setting that extra.
        final String json = intent.getStringExtra("book");
        if (TextUtils.isEmpty(json))
            return null;
        return BaseModel.fromJson(json, UserBook.class);
    }

    /**
     * Emits the user's existing UserBook for this book, or creates one tied to the given task. The
     * lookup passes through ErrorResumeFunc before flatMap, and only a null result leads to
     * createUserBook.
     */
    private Observable<UserBook> createUserBook(final Book book, Task task) {
        return BookRepository.createApi(this)
                .getUserBook(book)
                .onErrorResumeNext(new ErrorResumeFunc())
                .flatMap(new Func1<UserBook, Observable<UserBook>>() {
                    @Override
                    public Observable<UserBook> call(UserBook userBook) {
                        if (userBook != null)
                            return Observable.just(userBook);

                        logMessage("create user book");
                        return BookRepository.createApi(BookSettingsActivity.this)
                                .createUserBook(book, task);
                    }
                });
    }

    /**
     * Turns a tapped Book into the current UserBook. It loads the book's learning tasks, keeps the
     * first one and gets or creates the user's copy for that task. It then calls setCurrentBook
     * with the book id and passes the same UserBook on, because the response body is not used.
     */
    private void selectBook(final Book book) {

        loadingController.showDimmedLoading();

        addSubscription(BookRepository.createApi(this)
                .getLearningTasks(book)
                .map(new Func1<Objects<Task>, List<Task>>() {
                    @Override
                    public List<Task> call(Objects<Task> taskObjects) {
                        return taskObjects.objects;
                    }
                })
                .flatMap(new Func1<List<Task>, Observable<Task>>() {
                    @Override
                    public Observable<Task> call(List<Task> tasks) {
                        return Observable.from(tasks);
                    }
                })
                .first()
                .flatMap(new Func1<Task, Observable<UserBook>>() {
                    @Override
                    public Observable<UserBook> call(Task task) {
                        return createUserBook(book, task);
                    }
                })
                .flatMap(new Func1<UserBook, Observable<UserBook>>() {
                    @Override
                    public Observable<UserBook> call(final UserBook userBook) {
                        return BookRepository.createApi(BookSettingsActivity.this).setCurrentBook(userBook.book.id)
                                .map(new Func1<JsonElement, UserBook>() {
                                    @Override
                                    public UserBook call(JsonElement response) {
                                        return userBook;
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<UserBook>() {
                    @Override
                    public void onSuccess(UserBook book) {
                        // The launching activity receives this result and can decode it with
                        // parseUserBook.
                        final Intent intent = new Intent();
                        intent.putExtra("book", BaseModel.toJson(book));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onRespError(RespException e) {
                        // Falls back to a fixed message when no exception is given. Hiding the
                        // loading view lets the user tap another book.
                        if (e != null) showToast(e.getMessage());
                        else showToast("网络错误请重试");
                        loadingController.hideLoading();
                    }
                })
        );
    }

    /**
     * Runs only after onSuccess has incremented page, so page == 1 means the first page and a
     * fresh adapter is built with its click listener. Later pages, such as page 2 after the second
     * response, are appended to the existing items, and the whole list is refreshed.
     */
    private void showBooks(List<BookSettingsAdapter.BookItem> books) {
        if (page == 1) {
            adapter = new BookSettingsAdapter(this);
            adapter.setItems(books);
            adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The adapter position indexes the activity's books list, which loadBooks
                    // fills in the same order as the rows. The bounds check ignores positions
                    // outside that list.
                    if (BookSettingsActivity.this.books == null) return;
                    if (position < 0 || position >= BookSettingsActivity.this.books.size())
                        return;
                    selectBook(BookSettingsActivity.this.books.get(position));
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.getItems().addAll(books);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page of ten books for the tag and drops any that are not both valid and free. It
     * collects the Book objects in a local list and the BookItem rows through toList. Both reach
     * the activity state only in onSuccess, so a failed page leaves the books list and the adapter
     * untouched. The parameter shadows the page field, and the field advances by one on each
     * success.
     */
    private void loadBooks(int page) {
        final List<Book> books = new ArrayList<>();

        addSubscription(BookRepository.createApi(this)
                .getBooks(tag, page, 10)
                .map(new Func1<Objects<Book>, List<Book>>() {
                    @Override
                    public List<Book> call(Objects<Book> bookObjects) {
                        // The total counts every book for the tag on the server, so it governs
                        // paging even when the filter shrinks a page. For example, a total of 25
                        // allows pages 1 to 3.
                        totalCount = bookObjects.total;
                        return bookObjects.objects;
                    }
                })
                .flatMap(new Func1<List<Book>, Observable<Book>>() {
                    @Override
                    public Observable<Book> call(List<Book> books) {
                        return Observable.from(books);
                    }
                })
                .filter(new Func1<Book, Boolean>() {
                    @Override
                    public Boolean call(Book book) {
                        return book.isValid() && book.isFree();
                    }
                })
                .doOnNext(new Action1<Book>() {
                    @Override
                    public void call(Book book) {
                        // Collected as a side effect in emission order, which matches the order of
                        // the mapped rows and keeps positions aligned.
                        books.add(book);
                    }
                })
                .map(new Func1<Book, BookSettingsAdapter.BookItem>() {
                    @Override
                    public BookSettingsAdapter.BookItem call(Book book) {
                        BookSettingsAdapter.BookItem item = new BookSettingsAdapter.BookItem();
                        item.count = book.totalCount;
                        item.name = book.name;
                        return item;
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<List<BookSettingsAdapter.BookItem>>() {
                    @Override
                    public void onRespError(RespException e) {
                        // Retrying from the failure view calls reload, which starts again from
                        // page 1.
                        loadingController.showFailure();
                    }

                    @Override
                    public void onSuccess(List<BookSettingsAdapter.BookItem> bookItems) {
                        BookSettingsActivity.this.page++;
                        BookSettingsActivity.this.loadingMore = false;
                        loadingController.hideLoading();
                        // The Book list grows before showBooks, so a tap on a newly shown row
                        // already finds its Book.
                        BookSettingsActivity.this.books.addAll(books);
                        showBooks(bookItems);
                    }
                }));
    }


    private static void logMessage(String message) {
        AppLogger.log("BookSettings", message);
    }

    /**
     * Resets all paging state and requests page 1 under the full loading view. It also serves as
     * the retry action after a failed load.
     */
    private void reload() {
        loadingController.showLoading();
        page = 0;
        books.clear();
        totalCount = -1;
        loadingMore = false;
        loadBooks(page + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_settings);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final String tagJson = intent.getStringExtra("tag");
        if (TextUtils.isEmpty(tagJson)) {
            finish();
            return;
        }

        this.tag = BaseModel.fromJson(tagJson, Tag.class);
        // loadBooks and selectBook use this helper for the loading, dimmed-loading and failure
        // views, so it must exist before reload runs.
        this.loadingController = SwipeBackHelper.wrapActivity(this);
        this.loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                BookSettingsActivity.this.reload();
            }
        });

        recyclerView = findViewById(R.id.book_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1) && !loadingMore) {
                    // Loads the next page only while the pages so far cover less than the total.
                    // With page 2 and a total of 25, 20 < 25 loads page 3; after page 3, 30 < 25
                    // is false and paging stops.
                    if (BookSettingsActivity.this.page * 10 < totalCount) {
                        loadingMore = true;
                        loadBooks(page + 1);
                    }
                }
            }
        });
        reload();
    }
}
