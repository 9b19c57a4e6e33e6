package de.hr.appcommonslibrary.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image loader based on glide-library. Allows easy loading and setting of an image by providing an url as string.
 */
public class ImageLoader {

  /**
   * Load an image from the given url string and set it into your given image view.
   *
   * (image is cross faded and auto transformed/resized to image view size by default)
   *
   * @param context Application Context.
   * @param url String url to image.
   * @param imageView Target image view.
   *
   */
  public static void load(Context context, String url, ImageView imageView) {
    // Defaults to cross fading and auto transforming, matching the five-argument overload with
    // both flags true.
    load(context, url, imageView, true, true);
  }

  /**
   * Load an image from the given url string and set it into your given image view.
   *
   * (image is auto transformed/resized to image view size by default)
   *
   * @param context Application Context.
   * @param url String url to image.
   * @param imageView Target image view.
   * @param crossfade Enable or disable cross fading for loaded image.
   */
  public static void load(Context context, String url, ImageView imageView, boolean crossfade) {
    load(context, url, imageView, crossfade, true);
  }

  /**
   * Load an image from the given url string and set it into your given image view.
   * @param context Application Context.
   * @param url String url to image.
   * @param imageView Target image view.
   * @param crossfade Enable or disable cross fading for loaded image.
   * @param transform Enable or disable auto resizing/transforming image to fit image view.
   */
  public static void load(Context context, String url, ImageView imageView, boolean crossfade, boolean transform) {
    // A null url returns silently: nothing is loaded, the view keeps its current image and no
    // error is raised.
    if (url == null) return;

    RequestBuilder<Drawable> requestBuilder = Glide.with(context)
      .load(url);

    // Without this transition the drawable replaces the view content immediately instead of fading
    // in.
    if(crossfade) requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

    // dontTransform skips Glide's default fitting to the view size, so the image keeps its decoded
    // dimensions.
    if(!transform) requestBuilder = requestBuilder.dontTransform();


    // The request is asynchronous; this only starts it and binds it to the view.
    requestBuilder.into(imageView);
  }


  /**
   * Load an image from the given url string and set it into your given image view. The callback is notified
   * when loading succeeded or failed.
   *
   * (image is auto transformed/resized to image view size by default)
   *
   * @param context Application Context.
   * @param url String url to image.
   * @param imageView Target image view.
   * @param callback Callback to be notified about success or failure.
   */
  public static void load(Context context, String url, ImageView imageView, final ImageLoadCallback callback) {
    // On null url the callback is never invoked, so a caller waiting on it (e.g. to hide a
    // progress bar) must handle null itself.
    if (url == null) return;

    Glide.with(context)
      .load(url)
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          callback.onError();
          // Returning true would tell Glide the failure was handled and suppress its default error
          // handling on the target.
          return false; // let glide perform default behavior
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          callback.onSuccess();
          // Returning false lets Glide still set the drawable into the view after the callback
          // runs.
          return false; // let glide perform default behavior
        }
      })
      .into(imageView);
  }

}
