/*
 * Runs a QR-code login through the WeChat SDK's diff-device OAuth. onCreate calls requestToken,
 * which fetches the signed SDK config from the server and keeps it in token, and requestWechatAuth
 * passes that config to wechatAuthApi.auth. The SDK then calls authListener back, first with a QR
 * image and later with the outcome; on success, loginWithCode exchanges the auth code for a User,
 * saves it and finishes with RESULT_OK. loadingDialog is shared by every step: it shows loading
 * during each request, and each error path sets the retry listener of its failure view. The screen
 * is kept on while the activity is resumed, but only for 30 seconds after each resume.
 */
package com.solvilix.watch.biz.login.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.login.wechat.api.WechatApiClient;
import com.solvilix.watch.biz.login.wechat.api.model.OAuthCode;
import com.solvilix.watch.biz.login.wechat.api.model.Token;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.cview.swipeback.OnHandleFailureListener;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.exception.NetworkRespException;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.log.AppLogger;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginWechatActivity extends BaseActivity {

    /**
     * Created in onCreate, it holds authListener from addListener until onDestroy removes all
     * listeners.
     */
    private IDiffDevOAuth wechatAuthApi;
    /**
     * Holds the last SDK config from requestToken; the network-error retry reuses it, so a new QR
     * is requested without fetching the config again.
     */
    private Token token;
    /**
     * Wraps the activity in onCreate: it shows loading, hides it once a QR is shown, and shows the
     * failure view whose retry listener each error path sets.
     */
    private SwipeBackHelper loadingDialog;
    private ImageView qrImageView;

    /**
     * SDK callbacks: a QR image arrives first, then one onAuthFinish with the outcome; a scan
     * alone needs no action.
     */
    private OAuthListener authListener = new OAuthListener() {
        @Override
        public void onQrcodeScanned() {
            // ignore
        }

        @Override
        public void onAuthFinish(OAuthErrCode code, String authCode) {
            log("onAuthFinish, token: " + authCode + " code: " + code);
            // An SDK network error retries auth with the stored token, while any other non-OK code
            // goes back to requestToken and starts over with a fresh config.
            if (code == OAuthErrCode.WechatAuth_Err_NetworkErr) {
                showErrorWithRetry("网络连接错误", new OnHandleFailureListener() {
                    @Override
                    public void onRetry() {
                        requestWechatAuth(token);
                    }
                });
            } else if (code != OAuthErrCode.WechatAuth_Err_OK) {
                showErrorWithRetry("认证失败", retryAction);
            } else {
                // Only the OK code carries an auth code worth exchanging with the server.
                loginWithCode(authCode);
            }
        }

        @Override
        public void onAuthGotQrcode(String qrUrl, byte[] qrBytes) {
            log("onAuthGotQrcode");
            showQrcode(qrUrl, qrBytes);
        }
    };

    /**
     * Only the bytes are displayed, so they must decode to an image. Hiding loading here is what
     * reveals the QR after requestToken.
     */
    public void showQrcode(String url, byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        qrImageView.setImageBitmap(bitmap);
        loadingDialog.hideLoading();
    }

    /**
     * Shared retry for failures that need a full restart: it fetches the SDK config again, which
     * leads to a new QR.
     */
    private OnHandleFailureListener retryAction = new OnHandleFailureListener() {
        @Override
        public void onRetry() {
            requestToken();
        }
    };

    private void requestWechatAuth(Token token) {
        // timestamp is a long in Token but is passed to the SDK as a string; the log records the
        // value that auth returns.
        log("call auth: " + wechatAuthApi.auth(token.appid, token.scope, token.noncestr, String.valueOf(token.timestamp),
            token.signature, authListener));
    }

    private void showRequestError(RespException e, OnHandleFailureListener retryAction) {
        // Network failures get a fixed message, and other errors show the exception's own message.
        showErrorWithRetry(e instanceof NetworkRespException ? "网络连接错误" : e.getMessage(), retryAction);
    }

    private void showErrorWithRetry(String errMsg, OnHandleFailureListener retryAction) {
        // The listener set here decides which step the retry in the failure view runs.
        showToast(errMsg);
        loadingDialog.setFailureListener(retryAction);
        loadingDialog.showFailure();
    }

    private static void log(String content) {
        AppLogger.debug("Wechat", content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat);

        qrImageView = findViewById(R.id.qr);

        wechatAuthApi = DiffDevOAuthFactory.getDiffDevOAuth();
        // The listener is registered here and also passed to each auth call; onDestroy removes it.
        wechatAuthApi.addListener(authListener);

        loadingDialog = SwipeBackHelper.wrapActivity(this);
        // Login starts at once, and nothing else triggers the first token fetch.
        requestToken();
    }

    private void requestToken() {
        loadingDialog.showLoading();
        // loginWithCode sends the same app name. The request runs on the io scheduler and its
        // result arrives on the main thread, where views are touched.
        addSubscription(WechatApiClient.createApi(this).fetchSdkConfig("watchapp_word_child")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseSubscriber<Token>() {
                @Override
                protected void onSuccess(Token data) {
                    token = data;
                    log("fetch token success");
                    requestWechatAuth(data);
                }

                @Override
                protected void onRespError(RespException error) {
                    showRequestError(error, retryAction);
                }
            }));
    }

    @Override
    protected void onDestroy() {
        // Stops any pending SDK auth first, then drops the listeners registered in onCreate.
        wechatAuthApi.stopAuth();
        wechatAuthApi.removeAllListeners();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Window window = getWindow();
        if (window != null) {
            // Clears keep-screen-on whenever the activity leaves the foreground.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // onResume sets keep-screen-on and the timer clears it 30 seconds later; each resume
        // starts a new timer.
        scheduleScreenOff();
    }

    // Lets the screen turn off again 30 seconds after resuming.
    private void scheduleScreenOff() {
        // Observable.timer emits once after the delay and lands in onSuccess; it is registered
        // through addSubscription like the network calls.
        addSubscription(Observable.timer(30L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseSubscriber<Long>() {
                @Override
                protected void onRespError(RespException error) {
                    super.onRespError(error);
                }

                @Override
                protected void onSuccess(Long object) {
                    Window window = getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }));
    }

    /**
     * Exchanges the SDK auth code for a User; oauthCode is final so that the network retry can
     * resend the same code.
     */
    public void loginWithCode(final String oauthCode) {
        loadingDialog.showLoading();
        final OAuthCode code = new OAuthCode();
        code.appName = "watchapp_word_child";
        code.oauthCode = oauthCode;
        addSubscription(WechatApiClient.createApi(this).loginWithOAuthCode(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseSubscriber<User>() {
                @Override
                protected void onSuccess(User data) {
                    // Clears any stored user before saving the new one, then returns RESULT_OK to
                    // the caller.
                    UserInfoStore.clearUser(LoginWechatActivity.this);
                    UserInfoStore.saveUser(LoginWechatActivity.this, data);
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                protected void onUnauthorized(RespException error) {
                    // An unauthorized response restarts from the token fetch instead of resending
                    // the code.
                    showErrorWithRetry("认证失败", retryAction);
                }

                @Override
                protected void onRespError(RespException error) {
                    // Only network failures resend the same code; any other error restarts with a
                    // fresh token and QR.
                    if (error instanceof NetworkRespException) {
                        showRequestError(error, new OnHandleFailureListener() {
                            @Override
                            public void onRetry() {
                                loginWithCode(oauthCode);
                            }
                        });
                    } else {
                        showErrorWithRetry("认证失败", retryAction);
                    }
                }
            }));
    }


}
