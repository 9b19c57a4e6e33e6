package de.hr.hrradio.traffic.view.favorites;

/**
 * Es wird zwischen Überschriften ({@link GroupHeaderItem}) und Strecken unterschieden,
 * da diese unterschiedliche Ansichten liefern.
 */
interface ListItem {
    /**
     * View-type ids for the adapter. Values must stay distinct.
     */
    int TYPE_HEADER = 0;
    int TYPE_ROUTE = 1;

    int getType();
}
