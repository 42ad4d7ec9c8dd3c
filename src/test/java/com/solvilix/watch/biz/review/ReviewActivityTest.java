/*
 * Plays review rounds in ReviewActivity through AppHost. One round includes a word marked not
 * known and queued again, and a summary upload that fails offline and succeeds on retry. It then
 * reaches the finish page, after which home has no words left. Another round checks that the
 * custom ViewPager lifts its touch mask once a page change settles.
 */
package com.solvilix.watch.biz.review;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.cview.vp.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest extends HostTest {
    /** A round with a relearned word, a failed then repeated summary upload, and the finish page. */
    @Test
    public void roundRelearnsAWordUploadsEachSummaryAndFinishes() throws Exception {
        host = new AppHost();
        ReviewActivity review = host.startRound();
        ProgressBar progress = review.findViewById(R.id.progress_bar);

        host.tapOnPage("apple", R.id.c4);                     // known
        host.tapOnPage("banana", R.id.ew);                    // not known: definitions, queued again
        // The not-known view lists the word, its pronunciation, its definition ending in a
        // newline, then 例句 and 继续.
        assertEquals(Arrays.asList("banana", "bəˈnænə", "n. 香蕉\n", "例句", "继续"), host.pageTexts());
        host.tapOnPage("banana", R.id.ci);
        host.tapOnPage("cat", R.id.c4);
        host.until("summary", () -> host.pageTexts().contains("下一组"));
        // Progress is 2 of 3, since banana still has to come round again.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(progress.getProgress(), progress.getMax()));

        host.offline(true);
        host.tapOnPage("下一组", R.id.ci);
        // A failed upload keeps the summary page, so the same 下一组 page is tapped again once
        // online.
        host.until("toast", () -> "上传数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        host.offline(false);
        host.tapOnPage("下一组", R.id.ci);
        host.tapOnPage("banana", R.id.c4);                    // the relearned word, then a new summary
        // Answering the relearned banana brings progress to 3 of 3.
        assertEquals(Arrays.asList(3, 3), Arrays.asList(progress.getProgress(), progress.getMax()));
        host.tapOnPage("完成", R.id.ci);
        host.until("finish page", () -> review.findViewById(R.id.checkin_button).isShown());
        // The finish page hides the pager rather than adding a page to it.
        assertFalse(review.findViewById(R.id.view_pager).isShown());
        // The background drawable arrives later than the page itself, so it is polled for.
        host.until("background", () -> ((ImageView) review.findViewById(R.id.background_image)).getDrawable() != null);

        host.back();                                          // RESULT_OK: home reloads, no words left
        host.until("hint", () -> host.current() instanceof MainActivity && host.texts().contains("今天没有更多单词了"));
        // The hint takes the place of 开始学习.
        assertFalse(host.texts().contains("开始学习"));
    }

    /** The touch mask of a page change asked for with scrolling off lifts once it settles, though scrolling came back on. */
    @Test
    public void pageChangeMaskLiftsWhenScrollingIsBackOnBeforeItSettles() throws Exception {
        host = new AppHost();
        ReviewActivity review = host.startRound();
        ViewPager pager = review.findViewById(R.id.view_pager);
        // Asking for page 1 in code raises a mask, the pager's second child.
        pager.setCurrentItem(1);
        View mask = pager.getChildAt(1);
        assertTrue(mask.isShown());
        // Scrolling is switched back on before the change settles. The mask must still drop once
        // banana's page shows.
        pager.setScrollEnable(true);
        host.until("banana", () -> host.pageTexts().contains("banana"));
        assertFalse(mask.isShown());
    }
}
