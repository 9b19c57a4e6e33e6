package de.hr.appcommonslibrary.view;

/**
 * A view whose images are loaded on demand, e.g. once it becomes visible.
 */
public interface ImageContainer {

    /**
     * Starts loading the images this view shows; called by its owner.
     */
    void loadImages();
}
