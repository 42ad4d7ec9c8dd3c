/*
 * Encodes a string into a QR code bitmap on a new background thread and reports start, success or
 * error through a single callback. onStart runs on the calling thread; results are posted back
 * through a Handler on the looper of the thread that built the generator. cancel clears the
 * callback, so results posted afterwards find no listener and are dropped, and it interrupts the
 * latest thread. A listener must be set before generating, otherwise nothing happens.
 */
package com.solvilix.watch.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码异步生成工具
 */
public class QrCodeGenerator {

    public interface ResultCallback {
        void onStart();
        void onSuccess(Bitmap bitmap);
        void onError(Throwable throwable);
    }

    private ResultCallback listener;

    public QrCodeGenerator() {

    }

    /**
     * Holds only the most recently started thread; each generateAsync call replaces it.
     */
    private Thread thread;

    /**
     * Bound to the constructing thread's looper, so the generator should be created on a thread
     * that has one, such as the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper());


    /**
     * 取消生成
     */
    public void cancel() {
        listener = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * 设置回调
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 生成二维码
     */
    public void generate(final String content) {
        // Default size 300 by 300 pixels with no logo.
        this.generateAsync(content, 300, 300, null);
    }

    /**
     * 生成二维码
     */
    public void generateAsync(final String content,
                              final int width,
                              final int height,
                              final Bitmap logo) {
        if (this.listener == null) {
            return;
        }

        this.listener.onStart();
        this.thread = new Thread(new Runnable() {
            @Override public void run() {
                final Hashtable<EncodeHintType, Object> hints =
                        new Hashtable<EncodeHintType, Object>();
                // Level H lets about 30 percent of the code be restored, which leaves room for the
                // logo drawn over the centre.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 边界距离
                hints.put(EncodeHintType.MARGIN, 1);

                try {
                    BitMatrix matrix =
                            new MultiFormatWriter()
                                    .encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                    // Sized from the matrix rather than from width and height.
                    final Bitmap bitmap = Bitmap.createBitmap(
                            matrix.getWidth(),
                            matrix.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );

                    for (int x = 0; x < matrix.getWidth(); x++) {
                        for (int y = 0; y < matrix.getHeight(); y++) {
                            bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    if (logo != null) {
                        // Scales the logo to one fifth of the requested size: width 300 and a
                        // 100-pixel logo give scaleX 0.6, a 60-pixel wide logo.
                        float scaleX = width / 5.0f / logo.getWidth();
                        float scaleY = height / 5.0f / logo.getHeight();
                        Matrix m = new Matrix();
                        m.postScale(scaleX, scaleY);
                        Bitmap logoScale =
                                Bitmap.createBitmap(
                                        logo, 0, 0,
                                        logo.getWidth(), logo.getHeight(),
                                        m, true
                                );

                        // Centres the logo on the matrix: a 300-pixel code and a 60-pixel logo
                        // give startX 120.
                        int startX = (matrix.getWidth() - logoScale.getWidth()) / 2;
                        int startY = (matrix.getHeight() - logoScale.getHeight()) / 2;

                        for (int x = 0; x < logoScale.getWidth(); x++) {
                            for (int y = 0; y < logoScale.getHeight(); y++) {
                                bitmap.setPixel(startX + x, startY + y, logoScale.getPixel(x, y));
                            }
                        }

                        logoScale.recycle();
                    }

                    handler.post(new Runnable() {
                        @Override public void run() {
                            // Checked on the handler thread at run time, so a cancel before this
                            // point drops the result.
                            if (listener != null) {
                                listener.onSuccess(bitmap);
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        });
        this.thread.start();
    }
}
