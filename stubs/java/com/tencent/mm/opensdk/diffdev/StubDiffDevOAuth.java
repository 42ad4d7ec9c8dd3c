// Stand-in for the WeChat OpenSDK's QR sign-in (IDiffDevOAuth): no WeChat server here. auth posts to
// the main thread a PNG QR code (ZXing) of the auth request, then "scanned", then the auth code
// "code-" + nonceStr, as if the user had scanned and confirmed it.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class StubDiffDevOAuth implements IDiffDevOAuth {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OAuthListener> listeners = new ArrayList<>();

    /**
     * The listener joins the added ones (once); each gets every callback once.
     */
    @Override
    public boolean auth(String appId, String scope, String nonceStr, String timeStamp,
                        String signature, OAuthListener listener) {
        addListener(listener);
        final String url = "wechat-qrconnect://auth?appid=" + appId + "&scope=" + scope
                + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp + "&signature=" + signature;
        final byte[] png;
        try {
            png = qrPng(url);
        } catch (WriterException e) {
            return false;
        }
        final String authCode = "code-" + nonceStr;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OAuthListener l : new ArrayList<>(listeners)) {
                    l.onAuthGotQrcode(url, png);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OAuthListener l : new ArrayList<>(listeners)) {
                    l.onQrcodeScanned();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OAuthListener l : new ArrayList<>(listeners)) {
                    l.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, authCode);
                }
            }
        });
        return true;
    }

    private static byte[] qrPng(String content) throws WriterException {
        // The QR image is drawn locally here at a fixed 240 by 240, encoding this request link.
        // The real SDK instead gets its QR image from WeChat's server, and gives the auth code
        // only after a phone scans and confirms.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void addListener(OAuthListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops the callbacks not yet delivered.
     */
    @Override
    public void stopAuth() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
    }
}
