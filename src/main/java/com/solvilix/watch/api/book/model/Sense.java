/*
 * One part of speech with its Chinese definition.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class Sense {

    public String pos;

    public String definitionCn;

}
