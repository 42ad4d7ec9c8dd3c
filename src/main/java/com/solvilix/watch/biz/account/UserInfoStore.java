/*
 * Persists one User as JSON under a single key in the private watch_user_info preferences file.
 * saveUser writes the key, hasUser checks for it, getUser reads and parses it, and clearUser
 * removes it. Every write uses commit, so it runs synchronously and its boolean result reports
 * whether the write succeeded.
 */
package com.solvilix.watch.biz.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvilix.watch.http.BaseModel;

public class UserInfoStore {

    /**
     * <p>清除本地的用户信息</p>
     */
    public static boolean clearUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("watch_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("user_info_v2");
        return editor.commit();
    }

    /**
     * <p>将用户信息保存到本地</p>
     */
    public static boolean saveUser(Context context, User user) {
        // A null user writes nothing and returns false, leaving any stored user in place.
        if (user != null) {
            String userJson = BaseModel.toJson(user);
            SharedPreferences preferences = context.getSharedPreferences("watch_user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_info_v2", userJson);

            return editor.commit();
        }

        return false;
    }


    /**
     * <p>检测是否已存储了用户信息</p>
     */
    public static boolean hasUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("watch_user_info", Context.MODE_PRIVATE);
        // Only checks that the key is present; the stored JSON is not parsed here.
        String userJson = preferences.getString("user_info_v2", null);
        return userJson != null;
    }

    /**
     * <p>从本地获取用户信息</p>
     */
    public static User getUser(Context context) {
        // With nothing stored, the result is a new User whose fields are null, not null itself.
        User user = new User();
        if (hasUser(context)) {
            SharedPreferences preferences = context.getSharedPreferences("watch_user_info", Context.MODE_PRIVATE);
            String userJson = preferences.getString("user_info_v2", null);
            user = BaseModel.fromJson(userJson, User.class);
        }

        return user;
    }

}
