/*
 * Kinds of row in the traffic message list, used directly as RecyclerView view types.
 */
package de.hr.hrradio.traffic.view.message;

interface ListItem {

    int TYPE_HEADER = 0;
    int TYPE_MESSAGE = 1;
    int TYPE_OVERVIEW = 2;
    int TYPE_FOOTER = 3;

    int getType();
}
