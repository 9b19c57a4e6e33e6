/*
 * Full-screen pager activity that shows either every image of a gallery teaser or one single
 * image, both passed as serializable intent extras. onCreate reads the extras first, then looks up
 * the views and sets up the pager and description. It then binds the title, page counter and
 * description for the start page, and each later page change binds them again. Tapping an image
 * toggles the toolbar, title and description; landscape starts with them hidden and the window
 * full screen. Sharing sends the gallery title and sharing URL as plain text through a chooser.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.view.BaseDetailActivity;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class ImageGalleryActivity extends BaseDetailActivity {

    /**
     * Extra keys for the starting intent. When both a gallery and a single image are given,
     * getCount and getImageTeaser check the gallery first, so the gallery wins.
     */
    public class IntentParams {
        public static final String GALLERY_TEASER = "galleryTeaser";
        public static final String START_INDEX = "startIndex";
        public static final String SINGLE_IMAGE = "singleImage";
    }

    private GalleryTeaser galleryTeaser;

    private int startIndex;

    private ViewPager viewPager;

    private ImageGalleryPagerAdapter pagerAdapter;

    private TextView imageDescription;

    private View imageDescriptionContainer;

    private Toolbar toolbar;

    private TextView title;

    private TextView currentPageIndicator;

    /**
     * Records whether the toolbar, title and description are shown, so toggleMetadataVisibility
     * can invert it. It starts true and is set false at startup in landscape.
     */
    private boolean metadataVisibility = true;

    private ImageTeaser singleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because the page count, start page and bindings all read
        // galleryTeaser, singleImage and startIndex.
        extractIntentParams();
        init();
    }

    private void extractIntentParams() {
        Bundle extras = getIntent().getExtras();
        if (extras.getSerializable(IntentParams.GALLERY_TEASER) != null) {
            this.galleryTeaser = (GalleryTeaser) extras.getSerializable(IntentParams.GALLERY_TEASER);
            
            // START_INDEX is tested through getSerializable because an int extra is stored boxed
            // as a Serializable Integer; without it the first image is shown. The index is read
            // only when a gallery is given.
            if (extras.getSerializable(IntentParams.START_INDEX) != null) {
                this.startIndex = extras.getInt(IntentParams.START_INDEX);
            } else {
                this.startIndex = 0;
            }
        } 
        
        if (extras.getSerializable(IntentParams.SINGLE_IMAGE) != null) {
            this.singleImage = (ImageTeaser) extras.getSerializable(IntentParams.SINGLE_IMAGE);
        }
    }

    protected Integer getLayoutRessourceId() {
        return R.layout.activity_image_gallery;
    }

    /**
     * The share menu is inflated only in gallery mode. The share item, and with it sendShareIntent
     * (which dereferences galleryTeaser), therefore exists only when a gallery was passed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.galleryTeaser != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_image_gallery_activity, menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            sendShareIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        setTitle("");
        // initLayout has to come first, because every later step uses the views it looks up.
        initLayout();
        initViewPager();
        initStatusBar();
        initImageDescription();
        // The page listener is added only after setCurrentItem in initViewPager, so it never fires
        // for the start page; that page is bound here instead.
        bindData(startIndex);
        // Landscape starts with metadata hidden and a transparent toolbar, matching the
        // full-screen flags set by initStatusBar.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setMetadataVisibility(false);
            toolbar.setBackgroundResource(android.R.color.transparent);
        }
    }

    private void initLayout() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewPager);
        imageDescriptionContainer = findViewById(R.id.imageDescriptionContainer);
        imageDescription = findViewById(R.id.imageDescription);
        currentPageIndicator = findViewById(R.id.currentPositionIndicator);
    }

    private void initViewPager() {
        this.pagerAdapter = new ImageGalleryPagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setCurrentItem(startIndex);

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

    /**
     * Each branch clears the opposite flag before adding its own, so the window never carries both
     * full-screen flags at once.
     */
    private void initStatusBar() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void initImageDescription() {
        this.imageDescription.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                BrowserUtil.openInBrowser(ImageGalleryActivity.this, url);
            }
        });
    }

    /**
     * In gallery mode this sets the title and a 1-based counter, so position 2 in a 12-image
     * gallery shows "3/12". In single-image mode the title is cleared and the counter hidden.
     */
    private void bindData(int position) {
        if (galleryTeaser != null) {
            title.setText(galleryTeaser.getCombinedTitle());
            this.currentPageIndicator.setText(position + 1 + "/" + galleryTeaser.getImages().size());
            this.currentPageIndicator.setVisibility(View.VISIBLE);
        } else {
            this.title.setText(null);
            this.currentPageIndicator.setVisibility(View.GONE);
        }

        bindImageDescription(position);
    }

    private void bindImageDescription(int position) {
        ImageTeaser imageTeaser = getImageTeaser(position);
        String titleHtml = "";
        String captionHtml = "";
        String copyrightHtml = "";

        // An empty title is treated like a missing one, so no lone line break is added in front of
        // the caption.
        if (imageTeaser.getTitle() != null && !imageTeaser.getTitle().isEmpty()) {
            titleHtml = imageTeaser.getTitle() + "<br>";
        }

        if (imageTeaser.getCaptionHtml() != null) {
            captionHtml = imageTeaser.getCaptionHtml();
        }

        if (imageTeaser.getCopyright() != null) {
            copyrightHtml = "&nbsp;&nbsp;&nbsp;Bild © " + imageTeaser.getCopyright();
        }
        
        Spanned titleSpan = HtmlUtil.fromHtml(titleHtml);
        Spanned captionSpan = HtmlUtil.fromHtml(captionHtml);
        Spanned copyrightSpan = HtmlUtil.fromHtml(copyrightHtml);

        SpannableString spannable = new SpannableString(HtmlUtil.fromHtml(titleHtml + captionHtml + copyrightHtml));

        spannable.setSpan(new TextAppearanceSpan(this, R.style.ImageGallery_ImageTitle), 0, titleSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")),
                0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndex = titleSpan.length();
        int endIndex = startIndex + captionSpan.length();
        spannable.setSpan(new TextAppearanceSpan(this, R.style.ImageGallery_ImageDescription), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf")),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = endIndex;
        endIndex = endIndex + copyrightSpan.length();
        spannable.setSpan(new TextAppearanceSpan(this, R.style.ImageGallery_ImageSource), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf")),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.imageDescription.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds one page per image from the shared item layout. Tapping an image toggles the metadata
     * overlay, and a failed load shows the failure text.
     */
    private class ImageGalleryPagerAdapter extends ExtendedPagerAdapter<View> {

        protected View createView(int position, ViewGroup parentView) {
            final ImageTeaser imageTeaser = getImageTeaser(position);
            LayoutInflater inflater = LayoutInflater.from(ImageGalleryActivity.this);
            View view = inflater.inflate(R.layout.view_image_gallery_item, parentView, false);
            ImageView imageView = view.findViewById(R.id.imageView);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar);
            final TextView failureInfo = view.findViewById(R.id.failureInfo);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleMetadataVisibility();
                }
            });

            loadImage(imageTeaser, imageView, progressBar, failureInfo);
            return view;
        }

        private void loadImage(ImageTeaser teaser, ImageView imageView, final ProgressBar progressBar,
                final TextView failureInfo) {
            // With no teaser or no image, nothing is loaded and the page keeps the state the
            // inflated layout gives it.
            if (teaser == null || !teaser.hasImage()) {
                return;
            }
            String imageUrl = teaser.getGalleryImageUrl();
            ImageLoader.load(ImageGalleryActivity.this, imageUrl, imageView, new ImageLoadCallback() {

                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                public void onError() {
                    failureInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Gallery mode gives one page per image, single-image mode gives one page, and with
         * neither extra there are no pages.
         */
        public int getCount() {
            if (ImageGalleryActivity.this.galleryTeaser != null) {
                return ImageGalleryActivity.this.galleryTeaser.getImages().size();
            } else if (ImageGalleryActivity.this.singleImage != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * In single-image mode the position is ignored and the one image is returned. In gallery mode
     * the position must be a valid index into the image list.
     */
    private ImageTeaser getImageTeaser(int position) {
        if (this.galleryTeaser != null) {
            return this.galleryTeaser.getImages().get(position);
        } else {
            return this.singleImage;
        }
    }

    private void toggleMetadataVisibility() {
        setMetadataVisibility(!metadataVisibility);
    }

    /**
     * In landscape the title stays hidden even when metadata is shown, so only the action bar and
     * description come back.
     */
    private void setMetadataVisibility(boolean metadataVisibility) {
        this.metadataVisibility = metadataVisibility;

        if (metadataVisibility) {
            getSupportActionBar().show();
            this.title.setVisibility(View.VISIBLE);
            this.imageDescriptionContainer.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();
            this.title.setVisibility(View.GONE);
            this.imageDescriptionContainer.setVisibility(View.GONE);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.title.setVisibility(View.GONE);
        }
    }

    /**
     * Calls the inherited showShareProgress before opening the chooser. The shared text is the
     * gallery title, a line pointing to more content, and the sharing URL.
     */
    private void sendShareIntent() {
        showShareProgress();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, galleryTeaser.getTitle() + "\nMehr unter:\n"
                + galleryTeaser.getSharingUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }
}
