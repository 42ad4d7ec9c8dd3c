/*
 * Exercises the home screen through AppHost and the test server. It covers the texts shown for the
 * chosen book, and a reload with a book handed back from settings that goes through an offline
 * failure and a retry. It also covers starting a review whose GroupAdapter splits the day's words
 * into pages, and the hint shown when the server has no words left for the turn.
 */
package com.solvilix.watch.biz.main;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.BookRepository;
import com.solvilix.watch.api.book.model.ReviewRecord;
import com.solvilix.watch.api.book.model.WordRecord;
import com.solvilix.watch.api.checkin.CheckinManager;
import com.solvilix.watch.biz.review.ReviewActivity;
import com.solvilix.watch.biz.review.adapter.GroupAdapter;
import com.solvilix.watch.biz.review.adapter.group.GroupItem;
import com.solvilix.watch.biz.review.adapter.word.WordItem;
import com.solvilix.watch.biz.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HostTest {
    /**
     * Builds the expected finish text from today plus days, with month and day unpadded. The first
     * test passes 3 for a book of 12 words at 5 a day.
     */
    private static String finishIn(int days) {
        LocalDate d = LocalDate.now().plusDays(days);
        return "预计完成：" + d.getYear() + "." + d.getMonthValue() + "." + d.getDayOfMonth();
    }

    /** Home of the chosen book; a book handed back by settings reloads it, through a failure and retry. */
    @Test
    public void homeShowsTheBookAndReloadsWithTheBookFromSettings() throws Exception {
        host = new AppHost();
        MainActivity home = host.home(0, 0, 0);              // 一年级 上册: 12 words, 5 a day
        host.until("home", () -> host.texts().contains("一年级 上册"));
        // The whole visible text list, in order, with the 0 in the fourth place.
        assertEquals(Arrays.asList("一年级 上册", "设置", "打卡", "0", "天", finishIn(3), "开始学习"), host.texts());
        CheckinManager.createApi(home).checkin().toBlocking().first();   // checked in meanwhile

        host.tap(R.id.du);
        host.until(SettingsActivity.class);
        host.tap(R.id.ei);
        host.pickBook(1, 0);                                  // 二年级 → 三个词
        host.until(SettingsActivity.class);
        // Going offline before leaving settings makes home's reload with the new book end in the
        // failure view. Back online, tapping that view retries.
        host.offline(true);
        host.back();
        host.until("failure view", () -> home.findViewById(R.id.failure).isShown());
        host.offline(false);
        host.tap(R.id.failure);
        host.until("reload", () -> host.texts().contains("三个词"));
        // After the check-in made through the API, the reload shows 1 and 今日已打卡 where the finish
        // text stood.
        assertEquals(Arrays.asList("三个词", "设置", "打卡", "1", "天", "今日已打卡", "开始学习"), host.texts());
    }

    /** The home button fetches the word task and opens the review in groups of up to 7; "再来一组" starts the next turn. */
    @Test
    public void startButtonOpensTheReviewAndOnceMoreStartsTheNextTurn() throws Exception {
        host = new AppHost();
        host.home(0, 0, 1);                                   // 一年级 上册, 10 a day
        host.until("home", () -> host.texts().contains("一年级 上册"));
        host.tap(R.id.e_);
        ReviewActivity review = host.until(ReviewActivity.class);
        // The review is handed the path of a file under the user's data directory, not the words
        // themselves.
        assertTrue(review.getIntent().getStringExtra("review").contains("/user_1001/data/review_"));
        host.until("apple", () -> host.pageTexts().contains("apple"));
        StringBuilder pages = new StringBuilder();
        // Each adapter item is a WordItem for a word page or a GroupItem for a summary page, whose
        // title is collected instead.
        for (Object item : adapter(review).getItems()) {
            pages.append(item instanceof WordItem ? ((WordItem) item).word.content : ((GroupItem) item).title).append(' ');
        }
        // Eleven words split into pages of seven and four. Each group is closed by a summary page,
        // 下一组 after the first and 完成 after the last.
        assertEquals("apple banana cat dog egg fish girl 下一组 hand ice juice 完成 ", pages.toString());
        assertEquals("ˈæpəl", ((WordItem) adapter(review).getItem(0)).word.pronunciation);

        // split drops the trailing empty string, so every page is tapped once in order. Lower-case
        // words get R.id.c4 and summary titles get R.id.ci.
        for (String word : pages.toString().split(" ")) {
            host.tapOnPage(word, word.matches("[a-z]+") ? R.id.c4 : R.id.ci);
        }
        host.until("finish page", () -> review.findViewById(R.id.checkin_button).isShown());
        host.back();
        // With the turn done, home shows 再来一组. Tapping it again opens the next turn, whose pages
        // include kite.
        host.until("再来一组", () -> host.current() instanceof MainActivity && host.texts().contains("再来一组"));
        host.tap(R.id.e_);
        host.until(ReviewActivity.class);
        host.until("kite", () -> host.pageTexts().contains("kite"));
    }

    /** When no words are left by the time the button is tapped, the hint shows instead of a review. */
    @Test
    public void noMoreWordsShowsTheHint() throws Exception {
        host = new AppHost();
        MainActivity home = host.home(1, 0, 0);
        host.until("home", () -> host.texts().contains("三个词"));
        ReviewRecord done = new ReviewRecord();                // the turn finished elsewhere meanwhile
        done.key = LocalDate.now().toString();
        // All three words of b201 are marked known under today's key, so the server has none left
        // for the turn.
        for (String id : new String[]{"v01", "v02", "v03"}) {
            WordRecord record = new WordRecord();
            record.wordId = id;
            done.typeAKnownRecord.add(record);
        }
        // Synced through the API directly, so home still shows what it loaded before.
        BookRepository.createApi(home).syncLearningItems("b201", done).toBlocking().first();

        host.tap(R.id.e_);
        host.until("hint", () -> host.texts().contains("今天没有更多单词了"));
        // The extra 300 ms lets a late start of ReviewActivity show up in host.opened() before it
        // is checked.
        host.settle(300);
        assertFalse(host.opened().contains(".biz.review.ReviewActivity"));
        assertFalse(home.findViewById(R.id.view_indicator_loading).isShown());
    }

    /**
     * Reaches the adapter through the pager's first child, which the cast takes to be a
     * RecyclerView.
     */
    private static GroupAdapter adapter(ReviewActivity review) {
        return (GroupAdapter) ((RecyclerView) review.<ViewGroup>findViewById(R.id.view_pager).getChildAt(0)).getAdapter();
    }
}
