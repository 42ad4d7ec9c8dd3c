/*
 * Declares the word-book HTTP endpoints as Retrofit calls that each return an RxJava Observable,
 * so a request is sent only when something subscribes. The calls cover browsing tags and books,
 * reading and choosing the user's current book, and picking a learning task. They also sync one
 * turn's word progress, start the next turn, and fetch word senses and examples whose bodies
 * arrive as a single encoded data string. BookRepository builds the ids and request maps for these
 * calls and decodes the vocabulary responses before parsing them.
 */
package com.solvilix.watch.api.book;

import com.google.gson.JsonElement;
import com.solvilix.watch.api.book.model.Book;
import com.solvilix.watch.api.book.model.EncryptedBody;
import com.solvilix.watch.api.book.model.LearningStatus;
import com.solvilix.watch.api.book.model.ReviewRecord;
import com.solvilix.watch.api.book.model.Tag;
import com.solvilix.watch.api.book.model.Task;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.api.book.model.WordTask;
import com.solvilix.watch.http.model.Objects;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Several calls share the user_material_books/{book_id} path family, keyed by whatever id the
 * caller passes in. Some URLs carry fixed query values, such as tag_type=1 and book_type=0, that
 * callers cannot change, while page and ipp on fetchBooks are passed through unchanged for paging.
 * setCurrentUserBook, syncLearningItems and initNextTurn return a raw JsonElement, so their
 * response bodies are not mapped to a model class.
 */
public interface BookApi {

    /**
     * 获取词书类型
     */
    @GET("/wordsapp/tags?tag_type=1")
    Observable<Objects<Tag>> fetchTags();

    /**
     * 获取词书
     */
    @GET("/wordsapp/material_books?book_type=0")
    Observable<Objects<Book>> fetchBooks(@Query("tag_names") String type,
            @Query("page") int page,
            @Query("ipp") int ipp);

    /**
     * 获取词书信息
     */
    @GET("/wordsapp/user_material_books/{id}")
    Observable<UserBook> fetchUserBook(@Path("id") String userBookId);

    /**
     * 获取当前进行中的词书
     */
    @GET("/wordsapp/user_material_books/current")
    Observable<UserBook> fetchCurrentUserBook();

    /**
     * 设置当前词书
     */
    @PUT("/wordsapp/user_material_books/current")
    Observable<JsonElement> setCurrentUserBook(@Body Map<String, String> params);

    /**
     * 获取当前词书相关词汇学习进度
     */
    @GET("/wordsapp/user_material_books/{book_id}/learning/statuses")
    Observable<LearningStatus> fetchLearningStatus(@Path("book_id") String userBookId);

    /**
     * 获取当前词书学习任务
     */
    @GET("/wordsapp/material_book_learning_tasks")
    Observable<Objects<Task>> fetchLearningTasks(@Query("materialbook_id") String bookId);

    /**
     * 更新用户词书学习任务
     */
    @PUT("/wordsapp/user_material_books/{book_id}")
    Observable<UserBook> updateUserBook(@Path("book_id") String userBookId,
            @Body Map<String, String> params);

    /**
     * 添加用户词书
     */
    @POST("/wordsapp/user_material_books")
    Observable<UserBook> createUserBook(@Body Map<String, String> params);

    /**
     * 上传当前轮单词学习状态
     */
    @PUT("/wordsapp/user_material_books/{book_id}/learning/items/sync")
    Observable<JsonElement> syncLearningItems(@Path("book_id") String wordBookId,
            @Body ReviewRecord record);

    /**
     * 获取当前词书未完成的单词学习任务
     */
    @GET("/wordsapp/user_material_books/{book_id}/learning/items/sync")
    Observable<WordTask> fetchWordTask(@Path("book_id") String wordBookId);

    /**
     * 当前词书初始化下一轮单词学习
     */
    @POST("/wordsapp/user_material_books/{book_id}/learning/next_turn")
    Observable<JsonElement> initNextTurn(@Path("book_id") String wordBookId);

    /**
     * 获取单词例句(加密数据)
     *
     * @param wordIds 单词id列表
     */
    @GET("/wordsapp/words/vocab_examples?x=x")
    Observable<EncryptedBody> fetchVocabExamples(@Query("vocab_ids") String wordIds,
            @Query("dict_id") String dicId);

    /**
     * 获取单词释义及发音(加密数据)
     */
    @GET("/wordsapp/words/vocab_senses?x=x")
    Observable<EncryptedBody> fetchVocabSenses(@Query("vocab_ids") String wordIds,
            @Query("dict_id") String dicId);

    /**
     * 重新初始化用户词书
     */
    @POST("/wordsapp/user_material_books/{book_id}/reinit")
    Observable<UserBook> reinitUserBook(@Path("book_id") String wordBookId);
}
