/*
 * Base activity that shows centred short toasts and collects Rx subscriptions so they are all
 * unsubscribed together when the activity is destroyed. The subscription list is only created in
 * onCreate, so addSubscription must not be called before super.onCreate has run.
 */
package com.solvilix.watch.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public class BaseActivity extends FragmentActivity {

    private SubscriptionList subscriptions;

    public void showToast(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any earlier list that is still subscribed is ended before a fresh list replaces it.
        if (subscriptions != null && !subscriptions.isUnsubscribed())
            subscriptions.unsubscribe();
        subscriptions = new SubscriptionList();
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

}
