/*
 * Process-wide wrapper over BookApi that turns model objects into the ids and request bodies the
 * endpoints expect. Most methods just forward to the api field inherited from BaseApi, and those
 * that need a body put ids into a fresh HashMap. The two vocabulary methods join the id list into
 * one query value, decode the response's data string with Bays4Handler, and parse the result with
 * BaseModel.fromJson. Every method returns the Observable unsubscribed, so no request runs until
 * the caller subscribes.
 */
package com.solvilix.watch.api.book;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solvilix.bays4.Bays4Handler;
import com.solvilix.watch.api.book.model.Book;
import com.solvilix.watch.api.book.model.EncryptedBody;
import com.solvilix.watch.api.book.model.LearningStatus;
import com.solvilix.watch.api.book.model.ReviewRecord;
import com.solvilix.watch.api.book.model.Tag;
import com.solvilix.watch.api.book.model.Task;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.api.book.model.VocabExample;
import com.solvilix.watch.api.book.model.VocabSense;
import com.solvilix.watch.api.book.model.WordTask;
import com.solvilix.watch.util.ListUtils;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.model.Objects;
import com.solvilix.watch.http.service.base.BaseApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;

public class BookRepository extends BaseApi<BookApi> {

    /**
     * Lazily created single instance shared by every caller of createApi; Context arguments passed
     * after the first call are ignored.
     */
    private static BookRepository instance;

    private BookRepository(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances;
     * only the first call's context reaches the constructor.
     */
    public synchronized static BookRepository createApi(Context context) {
        if (instance == null) {
            instance = new BookRepository(context);
        }
        return instance;
    }

    public Observable<Objects<Book>> getBooks(Tag tag, int page, int ipp) {
        // Books are filtered by the tag's name, not its id.
        return api.fetchBooks(tag.name, page, ipp);
    }

    public Observable<Objects<Tag>> getTags() {
        return api.fetchTags();
    }

    public Observable<UserBook> getUserBook(String id) {
        return api.fetchUserBook(id);
    }

    public Observable<LearningStatus> getLearningStatus(String bookId) {
        return api.fetchLearningStatus(bookId);
    }

    /**
     * Uses the book id as the path value for the user book, exactly as getUserBook(String) does.
     */
    public Observable<UserBook> getUserBook(Book book) {
        return getUserBook(book.id);
    }

    public Observable<Objects<Task>> getLearningTasks(Book book) {
        return api.fetchLearningTasks(book.id);
    }

    /**
     * Sends only learning_task_id in the body; the book is identified by its id in the path.
     */
    public Observable<UserBook> updateUserBook(Book book, Task task) {
        Map<String, String> map = new HashMap<>();
        map.put("learning_task_id", task.id);
        return api.updateUserBook(book.id, map);
    }

    /**
     * Creates the user book from both ids, e.g. book id b1 and task id t3 send {materialbook_id:
     * b1, learning_task_id: t3}.
     */
    public Observable<UserBook> createUserBook(Book book, Task task) {
        Map<String, String> map = new HashMap<>();
        map.put("materialbook_id", book.id);
        map.put("learning_task_id", task.id);
        return api.createUserBook(map);
    }

    public Observable<UserBook> getCurrentUserBook() {
        return api.fetchCurrentUserBook();
    }

    public Observable<WordTask> getWordTask(Book book) {
        return api.fetchWordTask(book.id);
    }

    /**
     * All ids travel in one query value; the decoded text is parsed as Objects<VocabExample>.
     */
    public Observable<Objects<VocabExample>> getVocabExamples(List<String> idList, Book book) {
        // The book's dictionaryId selects which dictionary the examples come from.
        return api.fetchVocabExamples(ListUtils.join(idList), book.dictionaryId)
                .map(new Func1<EncryptedBody, Objects<VocabExample>>() {
                    // Runs once per emitted body; an exception from decoding or parsing here
                    // reaches the subscriber as onError instead of being thrown.
                    @Override public Objects<VocabExample> call(EncryptedBody encryptedBody) {
                        // 解密响应数据后再解析
                        return BaseModel.fromJson(Bays4Handler.convert(encryptedBody.data),
                                new TypeToken<Objects<VocabExample>>() {
                                }.getType());
                    }
                });
    }

    public Observable<JsonElement> syncLearningItems(String bookId, ReviewRecord reviewRecord) {
        return api.syncLearningItems(bookId, reviewRecord);
    }

    public Observable<JsonElement> initNextTurn(Book book) {
        return api.initNextTurn(book.id);
    }

    /**
     * Mirrors getVocabExamples with the same id joining and decoding, but parses into
     * Objects<VocabSense>.
     */
    public Observable<Objects<VocabSense>> getVocabSenses(List<String> idList, Book book) {
        return api.fetchVocabSenses(ListUtils.join(idList), book.dictionaryId)
                .map(new Func1<EncryptedBody, Objects<VocabSense>>() {
                    @Override public Objects<VocabSense> call(EncryptedBody encryptedBody) {
                        // 解密响应数据后再解析
                        return BaseModel.fromJson(Bays4Handler.convert(encryptedBody.data),
                                new TypeToken<Objects<VocabSense>>() {
                                }.getType());
                    }
                });
    }

    /**
     * Takes a material book id, which is sent as materialbook_id in the PUT body.
     */
    public Observable<JsonElement> setCurrentBook(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("materialbook_id", id);
        return api.setCurrentUserBook(map);
    }

    /**
     * Asks the server to reinitialise the user book keyed by this book's id and emits the returned
     * UserBook.
     */
    public Observable<UserBook> reinitUserBook(Book book) {
        return api.reinitUserBook(book.id);
    }
}
