/*
 * Drives the check-in screen through AppHost and the test server. A round started from home
 * reaches the screen, whose taps lead back home or through grade and book settings to a newly
 * chosen book. A status that refuses check-in must end in the failure view with a toast and no
 * loading indicator.
 */
package com.solvilix.watch.biz.checkin;

import android.widget.TextView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.book.BookSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest extends HostTest {
    /** From home: a round, then its check-in button; returns the check-in screen once its totals show. */
    @Test
    public void checkInThenResetAndChangeGradeWhenTheBookIsDone() throws Exception {
        host = new AppHost();
        // The same arguments give the 三个词 book in MainActivityTest.
        host.home(1, 0, 0);

        CheckinActivity checkin = host.checkInAfterRound("开始学习");
        // The screen's figures are read as plain text views once the round is checked in.
        assertEquals("1", ((TextView) checkin.findViewById(R.id.an)).getText().toString());
        assertEquals("3", ((TextView) checkin.findViewById(R.id.c5)).getText().toString());
        host.tap(R.id.bm);
        // Passing host.texts() as the message shows every visible text when 本书已学完 is absent.
        assertTrue(host.texts().toString(), host.texts().contains("本书已学完"));
        host.tap(R.id.d8);
        host.until(MainActivity.class);
        // Going home must destroy the check-in screen, not just cover it.
        assertTrue(checkin.isDestroyed());

        // Once a turn is done, home offers 再来一组, so the second round starts from that label.
        checkin = host.checkInAfterRound("再来一组");
        assertEquals("1", ((TextView) checkin.findViewById(R.id.an)).getText().toString());
        host.tap(R.id.bm);
        host.tap(R.id.ed);
        host.until(GradeSettingsActivity.class);
        // The first grade's first book is handed back to home, whose title then reads 一年级 上册.
        host.tapRow(R.id.dd, 0);
        host.until(BookSettingsActivity.class);
        host.tapRow(R.id.book_list, 0);
        host.until(MainActivity.class);
        host.until("chosen book", () -> host.texts().contains("一年级 上册"));
    }

    /** A status that forbids checking in (today's turn unfinished) gives its toast and the retry view. */
    @Test
    public void forbiddenStatusEndsTheLoadingInTheRetryView() throws Exception {
        host = new AppHost();
        host.startRound();
        // The screen is opened straight from an intent for b101 right after startRound, with no
        // round played.
        CheckinActivity checkin = (CheckinActivity) host.open(CheckinActivity.newIntent(host.app, "b101"), null, -1);
        host.until("failure", () -> checkin.findViewById(R.id.failure).isShown());
        // Only the toast's opening is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("如果你在示例学堂"));
        // The loading indicator has to be gone once the failure view is up.
        assertFalse(checkin.findViewById(R.id.view_indicator_loading).isShown());
    }
}
