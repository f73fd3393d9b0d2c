/*
 * Declares an empty class with no fields or methods.
 */
package com.elmerex.watch.ui.custom;

public class SalesStackedBarChart {
}
