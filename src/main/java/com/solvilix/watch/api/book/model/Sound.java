/*
 * US pronunciation data: IPA text plus the audio name and URLs.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Sound {

    public String audioUsName;

    public String ipaUs;

    public List<String> audioUsUrls;
}
