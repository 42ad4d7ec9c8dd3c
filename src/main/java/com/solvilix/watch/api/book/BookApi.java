package com.solvilix.watch.api.book;

import com.google.renamedgson.k;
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

import retrofit2.a.a;
import retrofit2.a.f;
import retrofit2.a.n;
import retrofit2.a.o;
import retrofit2.a.r;
import retrofit2.a.s;

import rx.b_2;

/**
 * Paths, query names and body keys here must match the server; BookRepository calls these with ids
 * pulled out of model objects.
 */
public interface BookApi {

    /**
     * 获取词书类型
     */
    @f(a = "/wordsapp/tags?tag_type=1")
    b_2<Objects<Tag>> fetchTags();

    /**
     * 获取词书
     */
    @f(a = "/wordsapp/material_books?book_type=0")
    b_2<Objects<Book>> fetchBooks(@s(a = "tag_names") String type,
            @s(a = "page") int page,
            @s(a = "ipp") int ipp);

    /**
     * 获取词书信息
     */
    @f(a = "/wordsapp/user_material_books/{id}")
    b_2<UserBook> fetchUserBook(@r(a = "id") String userBookId);

    /**
     * 获取当前进行中的词书
     */
    @f(a = "/wordsapp/user_material_books/current")
    b_2<UserBook> fetchCurrentUserBook();

    /**
     * 设置当前词书
     */
    @o(a = "/wordsapp/user_material_books/current")
    b_2<k> setCurrentUserBook(@a Map<String, String> params);

    /**
     * 获取当前词书相关词汇学习进度
     */
    @f(a = "/wordsapp/user_material_books/{book_id}/learning/statuses")
    b_2<LearningStatus> fetchLearningStatus(@r(a = "book_id") String userBookId);

    /**
     * 获取当前词书学习任务
     */
    @f(a = "/wordsapp/material_book_learning_tasks")
    b_2<Objects<Task>> fetchLearningTasks(@s(a = "materialbook_id") String wordId);

    /**
     * 更新用户词书学习任务
     */
    @o(a = "/wordsapp/user_material_books/{book_id}")
    b_2<UserBook> updateUserBook(@r(a = "book_id") String userBookId,
            @a Map<String, String> params);

    /**
     * 添加用户词书
     */
    @n(a = "/wordsapp/user_material_books")
    b_2<UserBook> createUserBook(@a Map<String, String> params);

    /**
     * 上传当前轮单词学习状态
     */
    @o(a = "/wordsapp/user_material_books/{book_id}/learning/items/sync")
    b_2<k> syncLearningItems(@r(a = "book_id") String wordBookId,
            @a ReviewRecord record);

    /**
     * 获取当前词书未完成的单词学习任务
     */
    @f(a = "/wordsapp/user_material_books/{book_id}/learning/items/sync")
    b_2<WordTask> fetchWordTask(@r(a = "book_id") String wordBookId);

    /**
     * 当前词书初始化下一轮单词学习
     */
    @n(a = "/wordsapp/user_material_books/{book_id}/learning/next_turn")
    b_2<k> initNextTurn(@r(a = "book_id") String wordBookId);

    /**
     * 获取单词例句(加密数据)
     *
     * @param wordIds 单词id列表
     */
    @f(a = "/wordsapp/words/vocab_examples?x=x")
    b_2<EncryptedBody> fetchVocabExamples(@s(a = "vocab_ids") String wordIds,
            @s(a = "dict_id") String dicId);

    /**
     * 获取单词释义及发音(加密数据)
     */
    @f(a = "/wordsapp/words/vocab_senses?x=x")
    b_2<EncryptedBody> fetchVocabSenses(@s(a = "vocab_ids") String wordIds,
            @s(a = "dict_id") String dicId);

    /**
     * 重新初始化用户词书
     */
    @n(a = "/wordsapp/user_material_books/{book_id}/reinit")
    b_2<UserBook> reinitUserBook(@r(a = "book_id") String wordBookId);
}
