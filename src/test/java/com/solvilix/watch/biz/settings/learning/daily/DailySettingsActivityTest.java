/*
 * Checks the daily task picker. Reached through splash and the grade and book rows, it lists the
 * book's tasks as NumberPicker rows. A row reached by scrolling is saved and handed to
 * MainActivity as the updated UserBook. Reopening with that book centres on its task, and a picker
 * given rows and an index before attaching centres the same way. A failed save keeps the screen
 * with its toast.
 */
package com.solvilix.watch.biz.settings.learning.daily;

import android.view.ViewGroup;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.splash.SplashActivityTest;
import com.solvilix.watch.cview.np.NumberPicker;
import com.solvilix.watch.cview.recycler.common.BaseRecyclerAdapter;
import com.solvilix.watch.http.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DailySettingsActivityTest extends HostTest {
    /**
     * The picker gets children only once the tasks arrive, so callers wait here before reading
     * rows or the index.
     */
    private NumberPicker loadedPicker(DailySettingsActivity daily) {
        NumberPicker picker = (NumberPicker) daily.findViewById(R.id.cq);
        host.until("tasks", () -> picker.getChildCount() > 0);
        return picker;
    }

    /** The book's tasks as picker rows; the chosen one is saved and the updated book returned. */
    @Test
    public void pickerShowsTheTasksCentredOnTheBooksOneAndSaveReturnsTheUpdatedBook() throws Exception {
        host = new AppHost().grantInstallPermissions();
        SplashActivityTest.startToGrades(host);
        host.tapRow(R.id.dd, 0);
        host.tapRow(R.id.book_list, 0);
        NumberPicker picker = loadedPicker(host.until(DailySettingsActivity.class));
        // Four task rows in server order, with 10 listed twice, followed by the 保存 text.
        assertEquals(Arrays.asList("5", "10", "10", "20", "保存"), host.texts());
        assertEquals(0, picker.getSelectedIndex());
        // Scrolling by the gap between the tops of the first two rows moves exactly one row, so
        // the selection becomes 1.
        picker.scrollBy(0, picker.getChildAt(1).getTop() - picker.getChildAt(0).getTop());
        host.step();
        assertEquals(1, picker.getSelectedIndex());

        host.tap(R.id.eb);
        MainActivity main = host.until(MainActivity.class);
        UserBook saved = DailySettingsActivity.getBookFromIntent(main.getIntent());
        // Row 1 belongs to task t101b, which the saved book now carries.
        assertEquals("t101b", saved.learningTaskId);

        // Reopened with the saved book, the picker has to settle on that task's row, 1.
        DailySettingsActivity again = (DailySettingsActivity) host.open(
                DailySettingsActivity.newIntent(host.app, saved), null, -1);
        NumberPicker centred = loadedPicker(again);
        host.until("centred", () -> centred.getSelectedIndex() == 1);

        NumberPicker early = new NumberPicker(again, null);   // rows and index given before it is attached
        // Same items as the loaded picker, taken from its adapter.
        early.setNumbers(((BaseRecyclerAdapter) centred.getAdapter()).getItems());
        early.setSelectedIndex(1);
        ((ViewGroup) centred.getParent()).addView(early, new ViewGroup.LayoutParams(centred.getWidth(), centred.getHeight()));
        host.until("centred before attach", () -> early.getSelectedIndex() == 1);
    }

    @Test
    public void failedSaveKeepsTheScreenWithItsToast() throws Exception {
        host = new AppHost();
        // Built from JSON so the screen opens without the splash path, on book b101 with task
        // t101a.
        UserBook book = BaseModel.fromJson("{\"id\":\"ub1\",\"learning_task_id\":\"t101a\","
                + "\"materialbook\":{\"id\":\"b101\",\"name\":\"一年级 上册\"}}", UserBook.class);
        DailySettingsActivity daily = (DailySettingsActivity) host.open(
                DailySettingsActivity.newIntent(host.app, book), null, -1);
        loadedPicker(daily);
        // The next request to this path, the save, answers 500.
        host.server.failNext("wordsapp/user_material_books/b101", 500);
        host.tap(R.id.eb);
        host.until("toast", () -> "设置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 200 ms lets a late finish or screen change show before the checks.
        host.settle(200);
        assertSame(daily, host.current());
        assertFalse(daily.isFinishing());
    }
}
