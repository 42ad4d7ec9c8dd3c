/*
 * An activity that callers start through the intent from createIntent; onCreate inflates its
 * layout, clears the window background and registers a click listener on one view, and any click
 * on that view finishes the activity.
 */
package com.solvilix.watch.biz.splash.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;

/**
 * Displays a permission denied alert dialog; clicking the button closes it.
 */
public class PermissionsDeniedDialog extends BaseActivity implements View.OnClickListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, PermissionsDeniedDialog.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        Window window = getWindow();
        if (window != null) {
            // Replaces the window's default background, so only the inflated layout draws one.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.d1).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        finish();
    }
}
