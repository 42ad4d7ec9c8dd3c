/*
 * Checks that analytics events from the home screen, a round, the check-in and sharing are
 * uploaded to the tracking endpoint in batches of five. Four events send nothing. The fifth sends
 * one POST with all five. When the next upload fails with HTTP 500, the following batch is sent
 * again until the server holds ten events.
 */
package com.solvilix.watch.track;


import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.checkin.CheckinActivity;
import com.solvilix.watch.biz.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest extends HostTest {
    /**
     * Opens the share screen and returns to the check-in screen. Each call adds one share event.
     */
    private void share() {
        host.tap(R.id.dv);
        host.until(ShareActivity.class);
        host.back();
        host.until(CheckinActivity.class);
    }

    @Test
    public void eventsOfHomeRoundAndCheckinAreUploadedInABatchOfFive() throws Exception {
        host = new AppHost();
        host.home(1, 0, 0);
        host.checkInAfterRound("开始学习");
        share();
        host.settle(300);
        // After the home view, start, check-in and one share, only four events exist, which is
        // below the batch size, so nothing has been sent.
        assertTrue(host.server.events().isEmpty());

        share();
        host.until("uploaded events", () -> host.server.events().size() == 5);
        List<String> codes = host.server.events().stream()
                .map(e -> e.get("event_code").getAsString() + " " + e.getAsJsonObject("event_value").get("action").getAsString())
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("watch_homepage_view View", "watch_start_click Click", "watch_checkin_click Click",
                "watch_share_click Click", "watch_share_click Click"), codes);
        // The five events arrive in a single POST, not one request per event.
        assertEquals(1, host.server.requests().stream()
                .filter(r -> r.get("request").equals("POST /words-common/words-databeats")).count());

        host.server.failNext("words-common/words-databeats", 500);  // an HTTP error: the batch is sent again
        for (int i = 0; i < 5; i++) {
            share();
        }
        // Five more shares fill the second batch. Its first upload gets the 500, so the server
        // reaches ten events only if the batch is sent again.
        host.until("retried batch", () -> host.server.events().size() == 10);
    }
}
