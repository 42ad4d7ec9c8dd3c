/*
 * Plain holder with one string field, token1, kept from shrinking for JSON mapping.
 */
package com.solvilix.watch.biz.account.model;

import android.support.annotation.Keep;

@Keep
public class Token {

    public String token1;
}
