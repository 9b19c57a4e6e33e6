package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

/**
 * View that displays web content.
 */
public interface WebContentView {

    /**
     * Gets whether the web content of this view is currently scrollable.
     * 
     * @return {@code true}, if the web content is scrollable.
     */
    boolean isWebContentScrollable();

    /**
     * Registers the listener told when the result of isWebContentScrollable() changes.
     */
    void setWebContentViewListener(WebContentViewListener listener);
}
