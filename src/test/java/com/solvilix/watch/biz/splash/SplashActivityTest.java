/*
 * Runs the splash screen's first-run and later-start flows through the shared host against its
 * test server. The flows cover the permission preview, the account check, sign-in by QR code, and
 * the grade, book and daily-amount choices, ending on the main screen. Some tests make the next
 * server call fail once to check the failure view and retry. The checks read stored state such as
 * the agreement flag, the user and the session cookie, the activities opened in order, and the
 * book passed to the main screen. The two static helpers replay the common opening steps for other
 * tests.
 */
package com.solvilix.watch.biz.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.login.wechat.LoginWechatActivity;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.preferences.WatchPreferences;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.biz.splash.dialog.PermissionsDeniedDialog;
import com.solvilix.watch.genius.splash.dialog.PermissionPreviewActivity;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends HostTest {
    /** A first run up to the sign-in screen: launch, accept the preview, account check 401. */
    public static LoginWechatActivity startToSignIn(AppHost host) {
        // Accepting the preview leads to the account check, and the test server answers it with
        // 401, which is what sends the app to the sign-in screen.
        host.launch();
        host.until(PermissionPreviewActivity.class);
        host.tap(com.solvilix.watch.genius.R.id.positive);
        host.until("sign-in", () -> host.opened(LoginWechatActivity.class) != null);
        return host.opened(LoginWechatActivity.class);
    }

    /** A first run up to the grade screen: signed in, no current book yet. */
    public static GradeSettingsActivity startToGrades(AppHost host) {
        // After sign-in, the flow continues by itself to the grade screen because the account has
        // no current book.
        startToSignIn(host);
        return host.until(GradeSettingsActivity.class);
    }

    /**
     * Parses the JSON in the "book" extra of the activity's start intent. This shows which book
     * the screen was opened with.
     */
    private static UserBook book(Activity activity) {
        return BaseModel.fromJson(activity.getIntent().getStringExtra("book"), UserBook.class);
    }

    @Test
    public void firstRunAsksForThePermissionPreview() {
        // The launcher intent is resolved from the package manager, so this checks the manifest's
        // launcher entry rather than the class itself.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solvilix.watch");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so by now the splash has already started its next
        // screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertNotNull(splash.findViewById(com.solvilix.watch.R.id.splash_backdrop));
        // The preview is started for a result, by action, so its answer returns to the splash.
        // Only the action and request code are compared here.
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("com.solvilix.watch.intent.action.PERMISSION_PREVIEW", next.intent.getAction());
        assertEquals(4660, next.requestCode);
    }

    /** No book yet, so grade, book and daily amount are chosen; the next start opens main. */
    @Test
    public void startUpWithoutABookPicksOneThenOpensMainAndLaterGoesStraightThere() throws Exception {
        // The grant is needed here. The declined test below runs without it, and accepting the
        // preview there leads to PermissionsDeniedDialog instead.
        host = new AppHost().grantInstallPermissions();
        startToGrades(host);
        // Choose row 1 of the first list, then row 0 of book_list. The later checks expect the
        // book named "三个词" from this choice.
        host.tapRow(R.id.dd, 1);
        host.tapRow(R.id.book_list, 0);
        DailySettingsActivity daily = host.until(DailySettingsActivity.class);
        // The task list fills in after the screen opens. Tapping before it has children would act
        // on an empty screen.
        host.until("tasks", () -> ((ViewGroup) daily.findViewById(R.id.cq)).getChildCount() > 0);
        host.tap(R.id.eb);
        MainActivity main = host.until(MainActivity.class);
        assertEquals("三个词", book(main).book.name);
        // host.opened() gives every started activity in start order, by class name relative to the
        // package. That is seven entries here, at indices 0 to 6.
        assertEquals(Arrays.asList(".biz.splash.SplashActivity", ".genius.splash.dialog.PermissionPreviewActivity",
                ".biz.login.wechat.LoginWechatActivity", ".biz.settings.learning.grade.GradeSettingsActivity",
                ".biz.settings.learning.grade.book.BookSettingsActivity",
                ".biz.settings.learning.daily.DailySettingsActivity", ".biz.main.MainActivity"), host.opened());

        // The stored user is cleared, so the second start has to ask the server for the account
        // again.
        UserInfoStore.clearUser(host.app);
        host.launch();
        host.until("main again", () -> host.current() instanceof MainActivity && host.current() != main);
        // subList(7, 9) holds only what the second launch opened: the splash, then main, with no
        // preview, sign-in or settings this time.
        assertEquals(Arrays.asList(".biz.splash.SplashActivity", ".biz.main.MainActivity"),
                host.opened().subList(7, 9));
        // The book now comes from the server's current book, not from the intent built during the
        // first run.
        assertEquals("b201", book(host.current()).book.id);
        // The user id is stored again, which shows the second start reloaded the account.
        assertEquals("1001", UserInfoStore.getUser(host.app).id);
    }

    @Test
    public void declinedPreviewOrDeniedPermissionsEndTheApp() throws Exception {
        host = new AppHost();
        host.launch();
        host.until(PermissionPreviewActivity.class);
        host.tap(com.solvilix.watch.genius.R.id.negative);
        // current() being null means no activity is left, so declining the preview closes the app.
        host.until("the app ends", () -> host.current() == null);
        // Declining does not record the agreement, so the next launch shows the preview again, as
        // the lines below rely on.
        assertFalse(WatchPreferences.getInstance(host.app).isAgreementAccepted());

        host.launch();
        host.until(PermissionPreviewActivity.class);
        host.tap(com.solvilix.watch.genius.R.id.positive);
        host.until(PermissionsDeniedDialog.class);
        host.tap(R.id.d1);
        host.until("the app ends", () -> host.current() == null);
        // Accepting records the agreement, even though the permissions are then denied and the app
        // ends.
        assertTrue(WatchPreferences.getInstance(host.app).isAgreementAccepted());
    }

    @Test
    public void failedAccountCheckRetriesAndCancelledDailyStillOpensMain() throws Exception {
        host = new AppHost().grantInstallPermissions();
        // Only the next account-check call answers 500; the calls after it get the normal answers.
        host.server.failNext("bayuser/user_detail", 500);
        Activity splash = host.launch();
        host.until(PermissionPreviewActivity.class);
        host.tap(com.solvilix.watch.genius.R.id.positive);
        // The failure view sits on the splash itself, so it is looked up there rather than on a
        // new screen.
        View failure = splash.findViewById(R.id.failure);
        host.until("failure view", failure::isShown);
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());

        // The retry repeats the account check. This time it passes through sign-in to the grade
        // screen, as on a first run.
        host.tap(R.id.failure);
        host.until(GradeSettingsActivity.class);
        host.tapRow(R.id.dd, 1);
        host.tapRow(R.id.book_list, 0);
        host.until(DailySettingsActivity.class);
        // Leaving the daily screen with back still opens main, with the book chosen a step
        // earlier.
        host.back();
        assertEquals("三个词", book(host.until(MainActivity.class)).book.name);
    }

    /** The account check answers 401, so the app signs in with the WeChat QR code. */
    @Test
    public void acceptedPreviewChecksTheAccountAndSignsIn() throws Exception {
        host = new AppHost().grantInstallPermissions();
        LoginWechatActivity login = startToSignIn(host);

        host.until(GradeSettingsActivity.class);
        assertNotNull(((ImageView) login.findViewById(R.id.qr)).getDrawable());
        assertEquals("1001", UserInfoStore.getUser(host.app).id);
        // The session cookie set at sign-in is stored for the API host, so a later user_detail
        // call would send it.
        assertEquals("sessionid", PersistentCookieStore.getInstance(host.app)
                .get(HttpUrl.parse(host.server.baseUrl() + "bayuser/user_detail")).get(0).name());
    }

    @Test
    public void refusedCodeShowsAuthFailureAndRetryStartsAgainFromTheSdkConfig() throws Exception {
        host = new AppHost().grantInstallPermissions();
        // Only the first code-for-session exchange is refused with 401, so the retry can succeed.
        host.server.failNext("bayuser/auth/wechat/callback", 401);
        LoginWechatActivity login = startToSignIn(host);
        ImageView qr = (ImageView) login.findViewById(R.id.qr);
        View failure = login.findViewById(R.id.failure);
        host.until("failure view", failure::isShown);
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        // The refused attempt's QR drawable is kept to compare against the one shown after the
        // retry.
        Drawable refusedQr = qr.getDrawable();

        host.tap(R.id.failure);
        host.until(GradeSettingsActivity.class);
        // assertNotSame compares object identity only, so this shows a new QR image was set, not
        // that its content differs.
        assertNotSame(refusedQr, qr.getDrawable());
    }
}
