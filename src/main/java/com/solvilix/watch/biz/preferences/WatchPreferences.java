/*
 * Keeps one shared handle on the private watch_preferences file and reads and writes the
 * agreement-accepted flag in it.
 */
package com.solvilix.watch.biz.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class WatchPreferences {

    private SharedPreferences preferences;

    private static WatchPreferences instance;

    private WatchPreferences(Context context) {
        preferences = context.getSharedPreferences("watch_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy init: only the first Context opens the file, and contexts passed later are
     * ignored.
     */
    public synchronized static WatchPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new WatchPreferences(context);
        }
        return instance;
    }

    /**
     * <p>用户是否已经同意协议</p>
     */
    public boolean isAgreementAccepted() {
        // Returns false until setAgreementAccepted has committed a value.
        return preferences.getBoolean("accept_agreement", false);
    }

    /**
     * <p>设置用户是否已经同意协议</p>
     */
    public boolean setAgreementAccepted(boolean isAccept) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("accept_agreement", isAccept);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
