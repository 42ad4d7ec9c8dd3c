package com.solvilix.watch.base;

import android.os.Bundle;
import android.support.v4.app.d;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import rx.i;
import rx.internal.util.f;

public class BaseActivity extends d {

    private f subscriptions;

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void addSubscription(i subscription) {
        if (subscription != null) {
            subscriptions.a(subscription);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (subscriptions != null && !subscriptions.isUnsubscribed())
            subscriptions.unsubscribe();
        subscriptions = new f();
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

}
