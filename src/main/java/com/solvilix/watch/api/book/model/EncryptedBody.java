/*
 * Response wrapper whose data string holds the encoded payload that BookRepository decodes.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class EncryptedBody {

    public String data;
}
