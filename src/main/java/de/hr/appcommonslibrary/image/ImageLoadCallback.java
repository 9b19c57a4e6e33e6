package de.hr.appcommonslibrary.image;

/**
 * Callback to be used after an image has been loaded or if any error occurs. Use it with {@link ImageLoader#load(android.content.Context, String, android.widget.ImageView, ImageLoadCallback)}
 *
 * Optimal for showing a progress bar till the image is loaded and set.
 */
public interface ImageLoadCallback {
  /**
   * Called by the four-argument ImageLoader.load when Glide reports the resource ready, before the
   * image is set into the view.
   */
  void onSuccess();
  void onError();
}
