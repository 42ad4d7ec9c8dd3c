/*
 * Settings menu that opens account, grade and daily settings screens and a logout screen, keeping
 * the current book it was given as JSON. Each child settings screen is started with its own
 * request code. onActivityResult refreshes the avatar after account settings. After grade or daily
 * settings return RESULT_OK with a book, it stores that book and sets it as this activity's own
 * result under the "book" key, which parseBook reads back. A click less than about 500 ms after
 * the previous one is ignored.
 */
package com.solvilix.watch.biz.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solvilix.watch.R;
import com.solvilix.watch.api.book.model.UserBook;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.biz.logout.LogoutActivity;
import com.solvilix.watch.biz.settings.account.AccountSettingsActivity;
import com.solvilix.watch.biz.settings.account.AvatarSettings;
import com.solvilix.watch.biz.settings.learning.daily.DailySettingsActivity;
import com.solvilix.watch.biz.settings.learning.grade.GradeSettingsActivity;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.http.BaseModel;
import com.solvilix.watch.log.AppLogger;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded in onCreate from UserInfoStore; its id selects the avatar drawable.
     */
    private User user;
    /**
     * Current book; replaced whenever grade or daily settings return one, and passed on to daily
     * settings.
     */
    private UserBook book;

    private View accountView;
    private View gradeView;
    private View dailyView;
    private View logoutView;
    private ImageView avatarView;

    /**
     * Time of the last click, accepted or not; it starts at 0, so the first click always passes
     * the 500 ms check.
     */
    private long lastClickTime = 0L;

    /**
     * Serializes the book to JSON under the same "book" key that onCreate reads and that results
     * are returned under.
     */
    public static Intent newIntent(Context context, UserBook book) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("book", BaseModel.toJson(book));
        return intent;
    }

    /**
     * Reads a book from an intent's "book" extra, such as this activity's result intent; returns
     * null when the extra is missing or empty.
     */
    public static UserBook parseBook(Intent intent) {
        String json = intent.getStringExtra("book");
        if (TextUtils.isEmpty(json)) return null;
        return BaseModel.fromJson(json, UserBook.class);
    }

    /**
     * Only an OK result carrying a book changes anything. Each accepted result replaces both the
     * stored book and the activity's result, so the caller sees the latest book from either daily
     * or grade settings.
     */
    private void onDailySettingsResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        UserBook book = DailySettingsActivity.getBookFromIntent(data);
        if (book == null) return;
        this.book = book;
        logDebug("daily book: " + this.book.book.name);
        Intent intent = new Intent();
        intent.putExtra("book", BaseModel.toJson(book));
        setResult(RESULT_OK, intent);
    }

    /**
     * Same handling as the daily settings result, reading the book through GradeSettingsActivity.
     */
    private void onGradeSettingsResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        UserBook book = GradeSettingsActivity.getBookFromIntent(data);
        if (book == null) return;
        this.book = book;
        logDebug("book book: " + this.book.book.name);
        Intent intent = new Intent();
        intent.putExtra("book", BaseModel.toJson(book));
        setResult(RESULT_OK, intent);
    }

    private static void logDebug(String message) {
        AppLogger.log("WatchSettings", message);
    }

    private void openAccountSettings() {
        // The request codes 1313, 1317 and 4626 must match those checked in onActivityResult.
        startActivityForResult(AccountSettingsActivity.newIntent(this), 1313);
    }

    private void openGradeSettings() {
        startActivityForResult(GradeSettingsActivity.newIntent(this), 1317);
    }

    private void openDailySettings() {
        startActivityForResult(DailySettingsActivity.newIntent(this, book), 4626);
    }

    private void logout() {
        startActivity(LogoutActivity.newIntent(this));
    }

    /**
     * Rereads the current user's avatar after account settings closes, whatever its result code.
     */
    private void refreshAvatar() {
        AvatarSettings avatarSettings = AvatarSettings.getInstance(this);
        Drawable drawable = avatarSettings.getAvatarDrawable(user.id);
        avatarView.setImageDrawable(drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1313) {
            refreshAvatar();
        } else if (requestCode == 4626) {
            onDailySettingsResult(resultCode, data);
        } else if (requestCode == 1317) {
            onGradeSettingsResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: clicks at 10,000 ms and 10,300 ms are 300 ms apart, not over 500, so the second
        // is ignored. lastClickTime is updated even for ignored clicks, so tapping every 400 ms
        // ignores every tap after the first.
        if (currentTime - lastClickTime > 500) {
            if (v == accountView) {
                openAccountSettings();
            } else if (v == gradeView) {
                openGradeSettings();
            } else if (v == dailyView) {
                openDailySettings();
            } else if (v == logoutView) {
                logout();
            }
        }
        lastClickTime = currentTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing or empty book extra closes the screen.
        String json = intent.getStringExtra("book");
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        book = BaseModel.fromJson(json, UserBook.class);
        logDebug("current book: " + book.book.name);

        accountView = findViewById(R.id.g);
        gradeView = findViewById(R.id.ei);
        dailyView = findViewById(R.id.ej);
        logoutView = findViewById(R.id.ca);
        avatarView = findViewById(R.id.a7);

        accountView.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        dailyView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // Fills the avatar the same way refreshAvatar does.
        user = UserInfoStore.getUser(this);
        AvatarSettings avatarSettings = AvatarSettings.getInstance(this);
        Drawable drawable = avatarSettings.getAvatarDrawable(user.id);
        avatarView.setImageDrawable(drawable);
    }
}
