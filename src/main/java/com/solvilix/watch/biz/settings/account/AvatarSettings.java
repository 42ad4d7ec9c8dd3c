/*
 * Stores each user's avatar level as an int in a private preferences file and maps that level to a
 * drawable. Callers reach the single shared instance through getInstance, and saveAvatarLevel and
 * getAvatarLevel read and write one key per user id.
 */
package com.solvilix.watch.biz.settings.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.solvilix.watch.R;

public class AvatarSettings {

    private static AvatarSettings instance;
    private Context context;
    private SharedPreferences preferences;

    private AvatarSettings(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("watch_account_settings", 0);
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance. It holds the
     * application context, which keeps the singleton from holding an activity.
     */
    public static synchronized AvatarSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * User id "42" gives the key "avatar_v1_42", and a null id gives "avatar_v1_null".
     */
    private static String avatarKey(String userId) {
        return String.format("avatar_v1_%s", userId);
    }

    /**
     * Levels 1 to 5 each pick their own drawable. Level 0, which is also the default for an
     * unsaved user, and any other value such as 7 fall through to R.drawable.co.
     */
    public Drawable getAvatarDrawable(String userId) {
        int level = getAvatarLevel(userId);

        int drawableId;
        switch(level) {
            case 1:
                drawableId = R.drawable.cp;
                break;
            case 2:
                drawableId = R.drawable.cq;
                break;
            case 3:
                drawableId = R.drawable.cr;
                break;
            case 4:
                drawableId = R.drawable.cs;
                break;
            case 5:
                drawableId = R.drawable.ct;
                break;
            default:
                drawableId = R.drawable.co;
        }

        return ContextCompat.getDrawable(context, drawableId);
    }

    public boolean saveAvatarLevel(String userId, int level) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(avatarKey(userId), level);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public int getAvatarLevel(String userId) {
        return preferences.getInt(avatarKey(userId), 0);
    }
}
