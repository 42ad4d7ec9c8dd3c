/*
 * Checks the avatar picker. Tapping one of its six images saves that index as user 1001's level
 * and puts a border on that image alone. It also shows the matching drawable in the header and
 * again in settings. The first avatar is redrawn in rounded form at its laid-out size.
 */
package com.solvilix.watch.biz.settings.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;
import com.solvilix.watch.biz.settings.SettingsActivity;
import com.solvilix.watch.cview.iv.WatchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest extends HostTest {
    /**
     * Resource id of an image view's drawable, read through Robolectric's shadow.
     */
    private static int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTappedAvatarIsSavedHighlightedAndShownInSettings() throws Exception {
        host = new AppHost();
        host.home(0, 0, 0);
        host.tap(R.id.du);
        host.until(SettingsActivity.class);
        host.tap(R.id.g);

        AccountSettingsActivity account = host.until(AccountSettingsActivity.class);
        ViewGroup avatars = account.findViewById(R.id.av);
        // The picker has exactly six avatar images.
        assertEquals(6, avatars.getChildCount());
        avatars.getChildAt(4).performClick();
        host.step();
        assertEquals(4, AvatarSettings.getInstance(host.app).getAvatarLevel("1001"));
        for (int i = 0; i < 6; i++) {
            // circleBorderEnabled is read by reflection for each image, and only index 4 may have
            // it set.
            boolean border = ReflectionHelpers.getField(avatars.getChildAt(i), "circleBorderEnabled");
            assertEquals("avatar " + i, i == 4, border);
        }
        // Level 4 shows R.drawable.cs, where level 2 in SettingsActivityTest shows cq.
        assertEquals(R.drawable.cs, shownRes(account.findViewById(R.id.a7)));
        WatchImageView first = (WatchImageView) avatars.getChildAt(0);   // a circle made rounded at the same size
        // An EXACTLY spec at the current width keeps the image's laid-out size after setType(1).
        int size = View.MeasureSpec.makeMeasureSpec(first.getWidth(), View.MeasureSpec.EXACTLY);
        first.setType(1);
        first.measure(size, size);
        first.layout(first.getLeft(), first.getTop(), first.getRight(), first.getBottom());
        // Drawing into an ARGB_8888 bitmap of that size runs the rounded draw. Nothing is asserted
        // on the pixels; it only has to draw without failing.
        first.draw(new Canvas(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));

        host.back();
        SettingsActivity settings = host.until(SettingsActivity.class);
        // Settings reads the saved level again and shows the same drawable.
        assertEquals(R.drawable.cs, shownRes(settings.findViewById(R.id.a7)));
    }
}
