/*
 * Wraps Glide behind single-use requests. The loader binds one RequestManager to the given
 * Context. Each load method builds a Drawable request and wraps it in an ImageRequest, which
 * applies its options and loads into an ImageView.
 */
package com.solvilix.watch.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

  private RequestManager glide;

  public ImageLoader(Context context) {
    glide = Glide.with(context);
  }

  public ImageRequest loadResource(int resId) {
    RequestBuilder<Drawable> request = glide.load(Integer.valueOf(resId));
    return new ImageRequest(request);
  }

  public ImageRequest loadUri(Uri uri) {
    RequestBuilder<Drawable> request = glide.load(uri);
    return new ImageRequest(request);
  }

  public ImageRequest loadUrl(String url) {
    // The string is parsed into a Uri and then takes the same path as loadUri.
    return loadUri(Uri.parse(url));
  }

  public class ImageRequest {

    private RequestBuilder<Drawable> request;
    private boolean started = false;
    private RequestOptions options;

    private ImageRequest(RequestBuilder<Drawable> request) {
      this.request = request;
      this.options = new RequestOptions();
    }

    /**
     * Single-use: a second call throws IllegalStateException. Clearing the view first cancels any
     * earlier load aimed at it before the new one starts.
     */
    public void into(ImageView imageView) {
      if (started) {
        throw new IllegalStateException("call one request twice");
      }
      started = true;

      glide.clear(imageView);
      request.apply(options);
      request.into(imageView);
    }
  }
}
