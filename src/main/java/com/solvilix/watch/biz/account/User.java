/*
 * Gson model of a user's id and nickname, which UserInfoStore stores locally.
 */
package com.solvilix.watch.biz.account;

import android.support.annotation.Keep;

@Keep
public class User {

    public String id;

    public String nickname;

}
