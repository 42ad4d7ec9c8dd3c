/*
 * One example sentence with English and Chinese text plus its US audio name and URLs.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Example {

    public String contentEn;

    public String contentCn;

    public String audioUsName;

    public List<String> audioUsUrls;
}
