/*
 * Mutable pair of color ints for a progress bar and its background.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb

data class AppearanceSettings (var progressBarColor: Int, var backgroundBarColor: Int)
