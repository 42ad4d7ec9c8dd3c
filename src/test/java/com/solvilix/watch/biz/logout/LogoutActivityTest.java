/*
 * Checks logout against the test server. Cancel returns to settings with the user kept. A
 * confirmed logout posts to /bayuser/logout, removes the stored user and the server's cookies, and
 * restarts into a fresh sign-in. A failed request leaves the screen open and the user and cookie
 * in place.
 */
package com.solvilix.watch.biz.logout;

import android.os.Looper;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.main.MainActivity;
import com.solvilix.watch.biz.settings.SettingsActivity;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest extends HostTest {
    /**
     * Counts the persistent store's cookies for the test server's base URL, the figure both tests
     * compare after logout.
     */
    private int cookies() {
        return PersistentCookieStore.getInstance(host.app).get(HttpUrl.parse(host.server.baseUrl())).size();
    }

    @Test
    public void logoutClearsTheSessionAndStartsOverWhileCancelOnlyCloses() throws Exception {
        host = new AppHost();
        MainActivity home = host.home(0, 0, 0);
        host.tap(R.id.du);
        host.until(SettingsActivity.class);
        host.tap(R.id.ca);
        host.until(LogoutActivity.class);
        host.tap(R.id.cancel);
        host.until(SettingsActivity.class);
        assertTrue(UserInfoStore.hasUser(host.app));

        // Waiting 600 ms clears the settings screen's 500 ms double-tap guard described in
        // SettingsActivityTest, so this second tap on R.id.ca is not dropped.
        host.settle(600);
        host.tap(R.id.ca);
        LogoutActivity logout = host.until(LogoutActivity.class);
        // Clicked directly, because the loop below drives the main looper itself instead of
        // leaving it to host.
        logout.findViewById(R.id.logout).performClick();
        // Only the main looper runs here, so start-up does not sign in again before the checks.
        for (long end = System.currentTimeMillis() + 20000; !logout.isFinishing() && System.currentTimeMillis() < end; ) {
            // Each pass advances the looper 20 ms of scheduled time and sleeps 20 ms of real time
            // for background work. The loop gives up after 20 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertFalse(UserInfoStore.hasUser(host.app));
        assertEquals(0, cookies());
        // The server's request log proves the logout call was made, not only the local clearing.
        assertTrue(host.server.requests().stream().anyMatch(r -> r.get("request").equals("POST /bayuser/logout")));

        // Start-up in a cleared task: the old home is gone, and the user signs in again.
        host.until("signed in again", () -> host.current() instanceof MainActivity
                && host.opened().lastIndexOf(".biz.login.wechat.LoginWechatActivity") > host.opened().lastIndexOf(".biz.logout.LogoutActivity"));
        assertTrue(home.isDestroyed());
    }

    @Test
    public void aFailedLogoutKeepsTheUserSignedIn() throws Exception {
        host = new AppHost();
        // A signed-in state is built by hand: a saved user 1001 and one session cookie for the
        // server URL.
        User user = new User();
        user.id = "1001";
        UserInfoStore.saveUser(host.app, user);
        PersistentCookieStore.getInstance(host.app).add(HttpUrl.parse(host.server.baseUrl()),
                okhttp3.Cookie.parse(HttpUrl.parse(host.server.baseUrl()), "sessionid=s1; Path=/"));
        // With the server stopped, the logout request fails.
        host.server.stop();

        LogoutActivity logout = (LogoutActivity) host.open(LogoutActivity.newIntent(host.app), null, -1);
        host.tap(R.id.logout);
        host.until("toast", () -> "网络错误请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the 网络错误请重试 toast, the screen stays open and the user and its single cookie
        // remain.
        assertFalse(logout.isFinishing());
        assertTrue(UserInfoStore.hasUser(host.app));
        assertEquals(1, cookies());
    }
}
