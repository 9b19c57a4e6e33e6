/*
 * Embedded gallery paragraph: a paged strip of medium-size images with the gallery title, a
 * 1-based page counter, the current image's caption and a share button. Pages stay empty until
 * loadImages is called, because the adapter reports zero pages while lazyLoading is true. The
 * nested pager is handed the outer pager it sits in, and each page change binds the caption and
 * counter again. Tapping an image opens ImageGalleryActivity at that position.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.paging.NestedViewPager;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.view.label.LabelView;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.ShareProgressDisplayable;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import java.io.Serializable;

/**
 * Shows a paging view of images for the given {@link GalleryTeaser}.
 */
public class ImagePagerView extends LayoutRessourceView implements ImageContainer {

    private NestedViewPager viewPager;

    private ImagePagerAdapter pagerAdapter;

    private TextView title;

    private TextView currentPageIndicator;

    private TextView imageDescription;

    private View shareIconContainer;

    private GalleryTeaser galleryTeaser;

    private final ShareProgressDisplayable shareProgressDisplayable;

    private LabelView label;

    // While true, the adapter shows no pages until loadImages() is called.
    private boolean lazyLoading = true;

    /**
     * Height in pixels written into the image container's layout params during construction.
     */
    private int imageHeightInPix;

    private RelativeLayout imagePagerContainer;

    /**
     * Outer pager handed to the nested pager through setParentViewPager.
     */
    private DisableableViewPager parentViewPager;

    /**
     * Creates a new view for the given {@link GalleryTeaser}; the image area gets the given height in pixels.
     */
    public ImagePagerView(Context context, DisableableViewPager parentViewPager,
            ShareProgressDisplayable shareProgressDisplayable, GalleryTeaser galleryTeaser, int imageHeightInPix) {
        super(context);
        this.parentViewPager = parentViewPager;
        this.shareProgressDisplayable = shareProgressDisplayable;
        this.galleryTeaser = galleryTeaser;
        this.imageHeightInPix = imageHeightInPix;
        // init needs the fields above set first, because binding reads galleryTeaser and
        // adjustHeight reads imageHeightInPix.
        init();
    }

    private void init() {
        initLayout();
        initViewPager();
        initLabel();
        initImageDescription();
        initShareButton();
        // Binds page 0 before any page exists, so the gallery must hold at least one image or
        // get(0) fails.
        bindData(0);
        adjustHeight(imageHeightInPix);
    }

    private void initLayout() {
        this.viewPager = findViewById(R.id.viewPager);
        this.label = findViewById(R.id.label);
        imagePagerContainer = findViewById(R.id.imagePagerContainer);
        title = findViewById(R.id.title);
        imageDescription = findViewById(R.id.imageDescription);
        currentPageIndicator = findViewById(R.id.currentPositionIndicator);
        shareIconContainer = findViewById(R.id.shareIconContainer);
    }

    private void initViewPager() {
        this.pagerAdapter = new ImagePagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setParentViewPager(parentViewPager);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                bindData(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // not used
            }

            public void onPageScrollStateChanged(int state) {
                // not used
            }
        });
    }

    private void initLabel() {
        label.setBackgroundColor(getResources().getColor(R.color.primary2));
    }

    private void initImageDescription() {
        imageDescription.setLinkTextColor(getContext().getResources().getColor(R.color.htmlLinkColor));
        imageDescription.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                BrowserUtil.openInBrowser(getContext(), url);
            }
        });
    }

    private void initShareButton() {
        shareIconContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendShareIntent();
            }
        });
    }

    /**
     * The title is bound again on every page change, although it depends only on the gallery.
     */
    private void bindData(int position) {
        bindTitle(galleryTeaser);
        bindCaption(position);
        bindCurrentPageIndicator(position);
    }

    private void bindTitle(GalleryTeaser galleryTeaser) {
        title.setText(galleryTeaser.getCombinedTitle());
    }

    /**
     * A missing caption clears the text, so the previous page's caption does not stay visible.
     */
    private void bindCaption(int position) {
        ImageTeaser imageTeaser = this.galleryTeaser.getImages().get(position);

        if (imageTeaser.getCaptionHtml() != null) {
            imageDescription.setText(HtmlUtil.fromHtml(imageTeaser.getCaptionHtml()));
        } else {
            imageDescription.setText("");
        }
    }

    private void bindCurrentPageIndicator(int position) {
        // The counter is 1-based: position 0 in a 5-image gallery shows "1/5".
        currentPageIndicator.setText(position + 1 + "/" + galleryTeaser.getImages().size());
    }

    private class ImagePagerAdapter extends ExtendedPagerAdapter<View> {

        protected View createView(final int position, ViewGroup parentView) {
            final ImageTeaser imageTeaser = galleryTeaser.getImages().get(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.view_image_gallery_item, parentView, false);
            ImageView imageView = view.findViewById(R.id.imageView);
            // Unlike the full-screen gallery, images here are cropped to fill the fixed-height
            // container.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startGalleryActivity(position);
                }
            });

            // The progress bar is hidden on success, on error and when there is nothing to load.
            // This view shows no failure text.
            if (imageTeaser != null && imageTeaser.hasImage()) {
                String imageUrl = imageTeaser.getMediumImageUrl();
                ImageLoader.load(getContext(), imageUrl, imageView, new ImageLoadCallback() {

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Returns zero until loadImages clears lazyLoading, which defers creating pages and
         * starting image loads.
         */
        public int getCount() {
            if (lazyLoading) {
                return 0;
            }
            return galleryTeaser.getImages().size();
        }
    }

    /**
     * Changes the height on the existing params object. The cast requires the container's parent
     * to be a LinearLayout.
     */
    private void adjustHeight(int maxHeightInPix) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imagePagerContainer.getLayoutParams();
        layoutParams.height = maxHeightInPix;
    }

    /**
     * notifyDataSetChanged makes the pager read getCount again, now the image count, and create
     * its pages.
     */
    public void loadImages() {
        lazyLoading = false;
        pagerAdapter.notifyDataSetChanged();
    }

    private void sendShareIntent() {
        // The progress callback is optional; with a null displayable this step is skipped.
        if (shareProgressDisplayable != null) {
            shareProgressDisplayable.showShareProgress();
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, galleryTeaser.getTitle() + "\nMehr unter:\n"
                + galleryTeaser.getSharingUrl());
        sendIntent.setType("text/plain");
        getContext().startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    private void startGalleryActivity(int position) {
        Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
        // The cast requires the concrete GalleryTeaser to be Serializable, because the activity
        // reads it back with getSerializable.
        intent.putExtra(ImageGalleryActivity.IntentParams.GALLERY_TEASER, (Serializable) galleryTeaser);
        intent.putExtra(ImageGalleryActivity.IntentParams.START_INDEX, position);
        getContext().startActivity(intent);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_image_pager;
    }
}
