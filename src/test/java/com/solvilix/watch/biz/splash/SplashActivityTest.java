package com.solvilix.watch.biz.splash;

import android.app.Activity;
import android.content.Intent;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.genius.splash.dialog.PermissionPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void firstRunAsksForThePermissionPreview() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solvilix.watch");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertNotNull(splash.findViewById(com.solvilix.watch.R.id.splash_backdrop));
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("com.solvilix.watch.intent.action.PERMISSION_PREVIEW", next.intent.getAction());
        assertEquals(4660, next.requestCode);
    }

    @Test
    public void acceptedPreviewChecksTheAccountAndSignsIn() throws Exception {
        host = new AppHost().grantInstallPermissions();
        host.launch();
        host.until(PermissionPreviewActivity.class);
        host.tap(com.solvilix.watch.genius.R.id.positive);

        host.until(GradeSettingsActivity.class);
        assertTrue(host.opened().toString(), host.opened().contains(".biz.login.wechat.LoginWechatActivity"));
    }
}
