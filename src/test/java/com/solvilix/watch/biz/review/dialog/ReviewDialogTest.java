/*
 * Checks that tapping R.id.checkin_button at the end of a round covering only part of the turn
 * brings up ReviewDialog, and that R.id.d1 there ends the round back on home. The round is fed a
 * hand-written review file, serialized by BaseModel.toJson, instead of the server's task.
 */
package com.solvilix.watch.biz.review.dialog;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.review.ReviewActivity;
import com.solvilix.watch.biz.review.model.Group;
import com.solvilix.watch.biz.review.model.Review;
import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.http.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest extends HostTest {
    @Test
    public void checkinWhileTheTurnIsUnfinishedShowsTheDialogThatEndsTheRound() throws Exception {
        host = new AppHost();
        MainActivity home = host.home(0, 0, 0);
        // Waiting for the 预计完成 text makes sure home has loaded before the review is opened over
        // it.
        host.until("home loaded", () -> host.texts().stream().anyMatch(text -> text.startsWith("预计完成")));

        // A review file with 2 of the turn's 5 words.
        Review review = new Review();
        review.bookId = "b101";
        // Keyed by today's date, so the file belongs to the current turn.
        review.key = LocalDate.now().toString();
        Group group = new Group();
        group.type = Group.TYPE_A;
        group.words = new ArrayList<>();
        for (String id : new String[]{"v01", "v02"}) {
            Word word = new Word();
            word.id = id;
            word.content = id;
            group.words.add(word);
        }
        review.groups = new ArrayList<>();
        review.groups.add(group);
        // Written to the app's files directory, because ReviewActivity takes a file path, as
        // MainActivityTest shows for home's review files.
        File file = new File(home.getFilesDir(), "review_part");
        Files.write(file.toPath(), BaseModel.toJson(review).getBytes(StandardCharsets.UTF_8));
        host.open(ReviewActivity.newIntent(home, file.getPath()), null, -1);

        ReviewActivity round = host.playRound();
        host.tap(R.id.checkin_button);
        host.until(ReviewDialog.class);
        host.tap(R.id.d1);
        host.until(MainActivity.class);
        // The round's activity is destroyed, not merely hidden behind home.
        assertTrue(round.isDestroyed());
    }
}
