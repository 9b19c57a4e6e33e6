package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

/**
 * Listener for {@link WebContentView} events.
 */
public interface WebContentViewListener {

    /**
     * Is called when the results of {@link WebContentView#isWebContentScrollable()} changes.
     * 
     * @param webContentView the instance having changed.
     */
    void scrollableContentStateChanged(WebContentView webContentView);
}
