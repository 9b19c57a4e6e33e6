package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.hr.appcommonslibrary.networking.view.InjectableView;

/**
 * FrameLayout that inflates its layout resource into itself on construction, so subclasses can
 * look up their views right after calling super.
 */
public abstract class LayoutRessourceView extends FrameLayout implements InjectableView {

    public LayoutRessourceView(Context context) {
        super(context);
        // getLayoutRessource runs inside the constructor, before subclass fields are initialised,
        // so it must return a constant and not read a field.
        inflateLayout();
    }

    public LayoutRessourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor inflates, so views created from XML get their layout too.
        inflateLayout();
    }

    public LayoutRessourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        // Attached to this view, so the layout's root gets FrameLayout params.
        LayoutInflater.from(getContext()).inflate(getLayoutRessource(), this, true);
    }

    protected abstract int getLayoutRessource();

    /**
     * Loading and error views are injected into the view itself unless a subclass names another
     * container.
     */
    @Override
    public FrameLayout getContentView() {
        return this;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return null;
    }
}
