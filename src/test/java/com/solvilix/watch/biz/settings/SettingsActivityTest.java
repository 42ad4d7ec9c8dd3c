/*
 * Walks the settings rows to the screens they open and checks the avatar image for a saved level.
 * It also confirms that a book picked through grade and book settings comes back to settings, then
 * reloads home once settings is left.
 */
package com.solvilix.watch.biz.settings;

import android.widget.ImageView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.logout.LogoutActivity;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.settings.account.AccountSettingsActivity;
import com.solvilix.watch.biz.settings.account.AvatarSettings;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends HostTest {
    /** Taps a settings row after the screen's 500 ms guard against double taps. */
    private void tapRow(int id, Class<?> opens) {
        // 600 ms leaves margin past the 500 ms guard.
        host.settle(600);
        host.tap(id);
        // Waits on the current activity's class rather than any instance, so each row is checked
        // for the screen it leads to.
        host.until(opens.getSimpleName(), () -> opens.isInstance(host.current()));
    }

    @Test
    public void settingsOpenTheirScreensAndAChangedBookReloadsHome() throws Exception {
        host = new AppHost();
        host.home(0, 0, 0);
        // Level 2 is saved for user 1001 before settings opens, so R.id.a7 must show
        // R.drawable.cq.
        AvatarSettings.getInstance(host.app).saveAvatarLevel("1001", 2);
        host.until("home loaded", () -> host.texts().contains("一年级 上册"));
        host.tap(R.id.du);

        SettingsActivity settings = host.until(SettingsActivity.class);
        // getCreatedFromResId gives the resource the shown drawable was loaded from.
        assertEquals(R.drawable.cq, shadowOf(((ImageView) settings.findViewById(R.id.a7)).getDrawable()).getCreatedFromResId());
        tapRow(R.id.g, AccountSettingsActivity.class);
        host.back();
        tapRow(R.id.ej, DailySettingsActivity.class);
        host.back();
        tapRow(R.id.ca, LogoutActivity.class);
        // Cancel on the logout screen returns to settings, so the next row can be tapped.
        host.tap(R.id.cancel);
        tapRow(R.id.ei, GradeSettingsActivity.class);
        // The second grade's first book is the one whose 三个词 title home shows at the end.
        host.tapRow(R.id.dd, 1);
        host.until(BookSettingsActivity.class);
        host.tapRow(R.id.book_list, 0);
        // The pick lands back in settings, and home reloads only after settings is left.
        host.until(SettingsActivity.class);
        host.back();
        host.until(MainActivity.class);
        host.until("home of the changed book", () -> host.texts().contains("三个词"));
    }
}
