/*
 * Drives the app through a study round and a check-in, opens the share screen, and checks the QR
 * code it shows. The test reads the image's pixels, decodes them with ZXing's QRCodeReader, and
 * checks the decoded link's path and query parameters: the user id, today's date, the check-in
 * JSON and the channel string from resources.
 */
package com.solvilix.watch.biz.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends HostTest {
    @Test
    public void shareShowsTheQrCodeOfTheShareLink() throws Exception {
        host = new AppHost();
        host.home(1, 0, 0);
        host.checkInAfterRound("开始学习");
        host.tap(R.id.dv);

        ShareActivity share = host.until(ShareActivity.class);
        ImageView image = share.findViewById(R.id.share_image);
        // The QR image is set after the screen opens, so the test waits for a drawable before
        // casting it to BitmapDrawable.
        host.until("QR code", () -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width;
        // RGBLuminanceSource needs exactly this layout.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The PURE_BARCODE hint tells the reader the bitmap holds only a generated code, so it
        // skips searching for the code in a photo-like image.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();

        Uri uri = Uri.parse(link);
        // The substring keeps only the part before the query. If the link had no '?', indexOf
        // would give -1 and substring would throw, which fails the test.
        assertEquals("https://web.words.example/words/watch/checkin/share", link.substring(0, link.indexOf('?')));
        assertEquals("1001", uri.getQueryParameter("userId"));
        assertEquals(LocalDate.now().toString(), uri.getQueryParameter("date"));
        // The time must be 0 or a whole number of thousands. For example, 0 and 12000 match, but
        // 12500 does not. The link is the failure message, so a mismatch shows the full URL.
        assertTrue(link, uri.getQueryParameter("checkin").matches("\\{\"days\":1,\"words\":3,\"time\":(0|\\d+000)}"));
        assertEquals(share.getString(R.string.ae), uri.getQueryParameter("channel"));
    }
}
