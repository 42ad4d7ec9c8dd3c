/*
 * JSON-mapped word book with a price in coins, plus the checks that decide whether it is free and
 * usable.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class Book {

    private static final int TYPE_WORD = 0;

    private static final int STATUS_ONLINE = 1;

    public String id;

    public String name;

    public String dictionaryId;

    public int bookType;

    public int totalCount;

    public int coins;

    public int status;

    public boolean isFree() {
        return coins == 0;
    }

    /**
     * Only online books (status 1) of the word type (bookType 0) pass.
     */
    public boolean isValid() {
        return status == STATUS_ONLINE && bookType == TYPE_WORD;
    }
}
