/*
 * Book category returned by fetchTags; isValid accepts only online tags, where status equals 1.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class Tag {
    private static final int STATUS_ONLINE = 1;

    public String id;

    public String name;

    public String iconUrl;

    public int status;

    public boolean isValid() {
        return status == STATUS_ONLINE;
    }
}
