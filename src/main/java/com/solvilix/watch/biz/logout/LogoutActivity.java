/*
 * Shows a cancel/logout prompt over a transparent window. Cancel just finishes; logout calls the
 * account logout API behind a dimmed loading view. On success it wipes the stored cookies and the
 * saved user, then restarts at the splash screen in a new task. On failure it hides loading and
 * shows a toast, leaving the prompt open for another try.
 */
package com.solvilix.watch.biz.logout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.gson.JsonElement;
import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.biz.account.AccountManager;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.splash.SplashActivity;
import com.solvilix.watch.cview.swipeback.SwipeBackHelper;
import com.solvilix.watch.http.ResponseSubscriber;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;
import com.solvilix.watch.http.exception.RespException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wraps content_area in onCreate, so loading covers only the prompt area.
     */
    private SwipeBackHelper loadingDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, LogoutActivity.class);
    }

    private View cancelButton, logoutButton;

    private void closeActivity() {
        finish();
    }

    private void logout() {
        loadingDialog.showDimmedLoading();
        addSubscription(AccountManager.createApi(this).logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        Context context = LogoutActivity.this;
                        // Local session state is cleared only after the logout call succeeds.
                        PersistentCookieStore.getInstance(context).removeAll();
                        UserInfoStore.clearUser(context);
                        Intent intent = SplashActivity.newIntent(context);
                        // NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back
                        // cannot return to screens from the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onRespError(RespException error) {
                        // Hides loading so the buttons can be used again to retry.
                        loadingDialog.hideLoading();
                        showToast("网络错误请重试");
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the two buttons wired in onCreate; clicks from any other
        // view are ignored.
        if (cancelButton == v) {
            closeActivity();
        } else if (logoutButton == v) {
            logout();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        Window window = getWindow();
        if (window != null) {
            // Transparent window background, so only the layout itself paints over whatever lies
            // behind it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        cancelButton = findViewById(R.id.cancel);
        logoutButton = findViewById(R.id.logout);
        cancelButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loadingDialog = SwipeBackHelper.wrapView(findViewById(R.id.content_area));
    }
}
