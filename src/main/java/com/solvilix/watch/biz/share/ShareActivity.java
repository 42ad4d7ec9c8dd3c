/*
 * Shows a QR code image generated from a URL passed in through newIntent. onCreate reads the "url"
 * extra and connects QrCodeGenerator's start, success and error callbacks to the SwipeBackHelper
 * loading and failure views and to the image view. It then calls loadImage, and retrying from the
 * failure view runs loadImage again with the same URL. The generator is cancelled in onDestroy.
 */
package com.solvilix.watch.biz.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.qrcode.QrCodeGenerator;

public class ShareActivity extends BaseActivity {

    private SwipeBackHelper loadingController;
    private ImageView imageView;

    private QrCodeGenerator shareLoader;

    public static Intent newIntent(Context context, String url) {
        final Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    private void loadImage(String url) {
        shareLoader.generate(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        final String url = intent.getStringExtra("url");
        // A missing or empty url closes the screen before the generator is created.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        imageView = findViewById(R.id.share_image);
        shareLoader = new QrCodeGenerator();
        shareLoader.setListener(new QrCodeGenerator.ResultCallback() {

            @Override
            public void onStart() {
                loadingController.showLoading();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                loadingController.hideLoading();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                loadingController.showFailure();
            }
        });


        // The callbacks registered above use loadingController, so it must be assigned before the
        // first loadImage call below.
        loadingController = SwipeBackHelper.wrapActivity(this);
        loadingController.setFailureListener(new OnHandleFailureListener() {
            @Override
            public void onRetry() {
                // The url captured from onCreate is reused, so a retry regenerates exactly the
                // same code.
                loadImage(url);
            }
        });

        loadImage(url);
    }

    @Override
    protected void onDestroy() {
        // shareLoader is still null when onCreate finished early because the intent or url was
        // missing.
        if (shareLoader != null) shareLoader.cancel();
        super.onDestroy();
    }
}
