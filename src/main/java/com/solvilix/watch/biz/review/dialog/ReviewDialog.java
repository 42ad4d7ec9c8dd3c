/*
 * Shows layout ac with the window background made transparent, so only the layout's own content is
 * drawn, and closes itself when the view d1 is clicked; newIntent builds the intent that launches
 * it.
 */
package com.solvilix.watch.biz.review.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;

public class ReviewDialog extends BaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, ReviewDialog.class);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Any click on d1 goes to onClick, which simply finishes the activity.
        findViewById(R.id.d1).setOnClickListener(this);
    }
}
