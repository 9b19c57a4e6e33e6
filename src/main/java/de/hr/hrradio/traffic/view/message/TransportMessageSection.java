/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package de.hr.hrradio.traffic.view.message;

public class TransportMessageSection {
}
