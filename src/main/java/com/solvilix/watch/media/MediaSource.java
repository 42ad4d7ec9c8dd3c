/*
 * Pairs a Context with an ordered list of URIs to play. build passes the builder's own list, not a
 * copy, so a later addUri on the same builder also changes sources already built.
 */
package com.solvilix.watch.media;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaSource {

  private final Context context;
  private final List<Uri> uris;

  public MediaSource(Context context, List<Uri> uris) {
    this.context = context;
    this.uris = uris;
  }

  public Context getContext() {
    return context;
  }

  public List<Uri> getUris() {
    return uris;
  }

  public static class Builder {

    private List<Uri> uris;

    private Context context;

    public Builder(Context context) {
      this.context = context;
      this.uris = new ArrayList<>();
    }

    public Builder addUri(Uri uri) {
      this.uris.add(uri);
      return this;
    }

    public Builder addUri(String uri) {
      return addUri(Uri.parse(uri));
    }

    public MediaSource build() {
      return new MediaSource(context, uris);
    }
  }
}
