/*
 * Shows the permissions the app will use and reports the user's choice to the caller through the
 * activity result. onCreate fills the message with a single network-access item and wires both
 * buttons to onClick. onClick sets RESULT_OK or RESULT_CANCELED and closes the screen.
 */
package com.solvilix.watch.genius.splash.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.genius.R;

public class PermissionPreviewActivity extends BaseActivity implements View.OnClickListener {

    private View positiveButton;
    private View negativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_preview);

        StringBuilder builder = new StringBuilder();
        builder.append("▪ 访问网络\n");
        ((TextView) findViewById(R.id.msg)).setText(builder.toString());
        negativeButton = findViewById(R.id.negative);
        positiveButton = findViewById(R.id.positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (positiveButton == v) {
            setResult(RESULT_OK);
        } else if (negativeButton == v) {
            setResult(RESULT_CANCELED);
        }
        // Runs for every click. Closing with the back key leaves the activity's default canceled
        // result.
        finish();
    }
}
