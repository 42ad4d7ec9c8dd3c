/*
 * Follows the grade list from splash into book settings. Grade icons load, and a grade's books
 * arrive page by page. A failed second page turns into the failure view, whose tap reloads from
 * the first page with a new adapter. Tapping a book creates a user book that DailySettingsActivity
 * receives. Book rows are read from BookSettingsAdapter's items, not from the visible views.
 */
package com.solvilix.watch.biz.settings.learning.grade;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsAdapter;
import com.solvilix.watch.biz.splash.SplashActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GradeSettingsActivityTest extends HostTest {
    /**
     * A row shows its icon only when its view holder is laid out and R.id.b2 holds a drawable; a
     * row not laid out gives false.
     */
    private static boolean iconShown(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row != null && ((ImageView) row.itemView.findViewById(R.id.b2)).getDrawable() != null;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BookSettingsAdapter) list.getAdapter()).getItems()) {
            names.add(((BookSettingsAdapter.BookItem) item).name);
        }
        return names;
    }

    /** Online grades with icons; a grade's free, online books page by page; the pick is created. */
    @Test
    public void gradesWithIconsThenPagedFreeBooksThenThePickedBookIsCreatedAndHandedBack() throws Exception {
        host = new AppHost().grantInstallPermissions();
        RecyclerView grades = (RecyclerView) SplashActivityTest.startToGrades(host).findViewById(R.id.dd);
        host.until("icons", () -> iconShown(grades, 0) && iconShown(grades, 1));
        assertEquals(Arrays.asList("一年级", "二年级"), host.texts());

        host.tapRow(R.id.dd, 0);
        RecyclerView books = (RecyclerView) host.until(BookSettingsActivity.class).findViewById(R.id.book_list);
        host.until("first page", () -> books.getAdapter() != null);
        // The first row's name is followed by its word count.
        assertEquals(Arrays.asList("一年级 上册", "12词"), host.texts().subList(0, 2));
        // The first page holds 8 books.
        assertEquals(8, names(books).size());
        host.server.failNext("wordsapp/material_books", 500);  // the second page fails; retry starts at page one
        // Scrolling to the last loaded row asks for the next page.
        books.smoothScrollToPosition(7);
        host.until("failure", () -> host.current().findViewById(R.id.failure).isShown());
        // Kept so the retry can be seen swapping in a new adapter.
        RecyclerView.Adapter<?> failed = books.getAdapter();
        host.tap(R.id.failure);
        host.until("first page again", () -> books.getAdapter() != failed);
        books.smoothScrollToPosition(7);
        host.until("second page", () -> names(books).size() > 8);
        // Eleven books over two pages, with 练习3, 练习6 and 练习9 absent from the list.
        assertEquals(Arrays.asList("一年级 上册", "一年级 下册", "一年级 练习1", "一年级 练习2", "一年级 练习4",
                "一年级 练习5", "一年级 练习7", "一年级 练习8", "一年级 练习10", "一年级 练习11", "一年级 练习12"),
                names(books));

        // Row 10 is scrolled into view first so tapRow finds its view holder.
        books.scrollToPosition(10);
        host.tapRow(R.id.book_list, 10);
        UserBook picked = DailySettingsActivity.getBookFromIntent(
                host.until(DailySettingsActivity.class).getIntent());
        // The created user book carries book b114, its task t114 and the id ub1.
        assertEquals("b114", picked.book.id);
        assertEquals("t114", picked.learningTaskId);
        assertEquals("ub1", picked.id);
    }
}
